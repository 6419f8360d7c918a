/*
 * Base for searches over source files that run on a background thread and report matches and
 * messages to a GrepListener. getInstance chooses the implementation: when internal grep is on,
 * the class named in "grep.internal.class" (GrepInternalExpression by default); otherwise
 * GrepExternal. Callers set the code path, pattern and listener, then call execute, which aborts
 * any running search and starts a thread that calls run. Subclasses gather files with getSources
 * and report through addResult, addMessage, finished and aborted.
 */
package brileto.util;

import java.util.Enumeration;
import java.util.Vector;

import brileto.sys.CodePath;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

/**
 * Base of the egrep commands over sources.
 */
public abstract class Grep implements Command, Runnable
{
	static public final String USE_INTERNAL = "grep.internal";
	static public final String INTERNAL_CLASS_NAME = "grep.internal.class";

	/**
	 * On Win32 and OS/2, internal grep is on unless the property is "false"; on other systems it
	 * is off unless the property is "true".
	 */
	static public boolean useInternalGrep =
	(!SystemManager.onWin32 && !SystemManager.onOS2)?
	"true".equals(BriletoProperties.getString(USE_INTERNAL)):
	!"false".equals(BriletoProperties.getString(USE_INTERNAL));
	static public boolean canExecute = true;

	// Members:
	private Thread thread;
	private CodePath codePath;
	private String pattern;
	private GrepListener listener;

	// Default Grep:
	static {
		// Sets the default class name, so the property lookup returns it when the user has not set
		// one.
		BriletoProperties.setDefault(
		INTERNAL_CLASS_NAME, "brileto.util.GrepInternalExpression");
	}

	// ### Accessor

	// Grep:
	public static boolean canExecute()
	{
		return canExecute;
	}

	// Grep:
	static public Grep getInstance(
	CodePath codePath, String pattern, GrepListener listener)
	{
		Grep grep = getInstance();
		grep.setCodePath(codePath);
		grep.setPattern(pattern);
		grep.setGrepListener(listener);
		return grep;
	}

	static public Grep getInstance()
	{
		if (useInternalGrep) {
			String className =
			BriletoProperties.getString(INTERNAL_CLASS_NAME);
			// A missing or empty class name, or any failure to load it, falls through to
			// GrepInternalExpression.
			if (className != null && className.length() > 0) {
				try {
					return (Grep)
					Class.forName(className).newInstance();
				} catch (ClassCastException e) {
					SystemManager.information(
					"grep: the class " + className
					+ " is not subclass of brileto.util.Grep"
					+ "\nin the properties for grep."
					+ "\nUse default class for grep");
				} catch (Exception e) {
					SystemManager.information(
					"grep: fail to instanciate the class " + className
					+ e.getClass().getName()
					+ "\nin the properties for grep."
					+ "\nUse default class for grep");
				}
			}
			return new GrepInternalExpression();
		}
		return new GrepExternal();
	}

	// ### Instance inner

	// Grep:
	public void setCodePath(CodePath codePath)
	{
		this.codePath = codePath;
	}

	public CodePath getCodePath()
	{
		return codePath;
	}

	public void setGrepListener(GrepListener listener)
	{
		this.listener = listener;
	}

	public void setPattern(String pattern)
	{
		this.pattern = pattern;
	}

	public String getPattern()
	{
		return pattern;
	}

	public String getPatternLabel()
	{
		return "egrep pattern:";
	}

	// Command:
	public void execute()
	{
		// One search thread at a time per instance: the earlier thread is interrupted and dropped,
		// and run must notice the interrupt for it to actually stop.
		abort();
		thread = new Thread(this, getClass().getName());
		thread.start();
	}

	public void abort()
	{
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	// runnable:
	abstract public void run();

	// listener:
	public void executing()
	{
		listener.executing(this);
	}

	public void finished(int exit)
	{
		// Clearing the thread here means a later abort will not interrupt a search that has
		// already ended.
		thread = null;
		listener.finished(this, exit);
	}

	public void aborted(Exception exception)
	{
		thread = null;
		listener.aborted(this, exception);
	}

	// Location:
	public void addResult(CodeLocation location)
	{
		listener.result(this, location);
	}

	// Message:
	public void addMessage(String message)
	{
		listener.message(this, message);
	}

	// File:
	protected Vector getSources(CodePath codePath)
	{
		Vector files = new Vector();
		ProjectManager projectManager;
		// These labeled blocks act as a branch. A class scope adds its source file, and a package
		// scope adds that package's sources. A project scope jumps to the loop over that project's
		// packages, and no scope falls through to the loop over all projects.
		PackageManager_dummy: {
			ProjectManager_dummy: {
				AllProject_dummy: {
					PackageManager packageManager;
					if (codePath.classManager() != null) {
						files.addElement(
						codePath.sourceFileManager());
					} else if ((packageManager =
					codePath.packageManager()) != null) {
						addFiles(files, packageManager);
					} else {
						if ((projectManager =
						codePath.projectManager()) != null) {
							// This exits only the inner two blocks, so control goes to the loop
							// over this project's packages.
							break ProjectManager_dummy;
						}
						break AllProject_dummy;
					}
					// The class and package cases are finished here, so both loops are skipped.
					break PackageManager_dummy;
				}
				for (Enumeration allProjects = SystemManager.allProjects();
				allProjects.hasMoreElements(); ) {
					ProjectManager project =
					(ProjectManager)allProjects.nextElement();
					for (Enumeration packages =
					project.packages();
					packages.hasMoreElements(); ) {
						addFiles(
						files, (PackageManager)packages.nextElement());
					}
				}
				break PackageManager_dummy;
			}
			for (Enumeration packages = projectManager.packages();
			packages.hasMoreElements(); ) {
				addFiles(files, (PackageManager)packages.nextElement());
			}
		}
		return files;
	}

	static protected void addFiles(Vector v, PackageManager manager)
	{
		// The entries added are the source objects the package enumerates, not path strings.
		for (Enumeration e = manager.sources(); e.hasMoreElements(); ) {
			v.addElement(e.nextElement());
		}
	}
}
