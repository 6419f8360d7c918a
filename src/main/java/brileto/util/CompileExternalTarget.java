package brileto.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import brileto.sys.CodePath;
import brileto.sys.SourceFileManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

/**
 * Builds the file list and class path for one external compiler run from the current code path of
 * its Compile.
 */
public class CompileExternalTarget implements CompileTarget
{
	// ### Instance inner

	// Members:
	private Compile compile;
	private final Vector items = new Vector();
	private String classPath;

	// ### Accessor

	// CompileExternalTarget:
	public CompileExternalTarget(Compile compile)
	{
		this.compile = compile;
	}

	// Compile:
	public Compile getCompile()
	{
		return compile;
	}

	// CodePath:
	public CodePath getCodePath()
	{
		return getCompile().getCodePath();
	}

	/**
	 * True when the Compile targets only sources changed since the last compilation.
	 */
	public boolean isUpdatedItems()
	{
		return getCompile().isUpdatedTarget();
	}

	// ### Service

	// CompileTarget:
	public void update()
	{
		// Items are cleared first, so the system and user default compiles return with an empty
		// item list.
		clearItems();
		if (getCompile().isSystemDefault() || getCompile().isUserDefault()) return;
		CodePath codePath = getCodePath();
		// A selected source file compiles alone, a selected package compiles its sources, and a
		// bare project compiles nothing.
		if (codePath.sourceFileManager() != null) {
			classPath =
			codePath.sourceFileManager().getClassPath();
			addItem(codePath.sourceFileManager().absolutePath());

		} else if (codePath.packageManager() != null) {
			classPath = codePath.projectManager().absolutePath();
			for (Enumeration sources =
			codePath.packageManager().sources();
			sources.hasMoreElements(); ) {
				SourceFileManager source =
				(SourceFileManager)sources.nextElement();
				// When only updated sources are wanted, unchanged files are skipped, so the list
				// may end up empty.
				if (isUpdatedItems()
				&& !source.isUpdatedAfterLastCompilation())
					continue;
				addItem(source.absolutePath());
			}
		} else {
			classPath = codePath.projectManager().absolutePath();
		}
		setClassPath(classPath);
		// The limit is only nonzero with more than one item, and that only happens in the package
		// branch, so packageManager() is set when the wildcard is used.
		limitItemsLength(getItemsLimitLength());
	}


	/**
	 * Clears compile items.
	 *
	 * @see #addItem(String)
	 * @see #getItems()
	 * @see #getItemsCount()
	 * @see #getItemAt(int)
	 */
	protected void clearItems()
	{
		items.setSize(0);
	}

	/**
	 * Adds item.
	 *
	 * @param item the item absolute filename
	 *
	 * @see #clearItems()
	 * @see #getItems()
	 * @see #getItemsCount()
	 * @see #getItemAt(int)
	 */
	protected void addItem(String item)
	{
		items.addElement(item);
	}

	/**
	 * Returns the target items.
	 *
	 * @see #clearItems()
	 * @see #addItem(String)
	 * @see #getItemsCount()
	 * @see #getItemAt(int)
	 */
	public Enumeration getItems()
	{
		return items.elements();
	}

	/**
	 * Returns the items count.
	 *
	 * @see #clearItems()
	 * @see #addItem(String)
	 * @see #getItems()
	 * @see #getItemAt(int)
	 */
	public int getItemsCount()
	{
		return items.size();
	}

	/**
	 * Returns the target item at the index.
	 *
	 * @see #clearItems()
	 * @see #addItem(String)
	 * @see #getItems()
	 * @see #getItemsCount()
	 */
	public String getItemAt(int index)
	{
		return (String) items.elementAt(index);
	}

	/**
	 * Sets the classpath for the items.
	 *
	 * @param classPath the classpath
	 *
	 * @see #getClassPath()
	 */
	protected void setClassPath(String classPath)
	{
		this.classPath = classPath;
	}

	/**
	 * Returns the classpath for the items.
	 *
	 * @see #setClassPath(String)
	 */
	public String getClassPath()
	{
		return classPath;
	}

	/**
	 * Limit the target items for the limited command length.
	 */
	protected void limitItemsLength(int lengthLimit)
	{
		// A limit of zero or less never truncates. Past the limit, all items are replaced by one
		// "*.java" wildcard for the package, which also compiles unchanged sources.
		if (lengthLimit > 0 && getItemsLength() > lengthLimit) {
			clearItems();
			addItem(
			getCodePath().packageManager().absolutePath() + File.separator + "*.java");
			getCompile().result(CompileResult.createMessage(
			(getCompile().isUpdatedTarget())?
				"Sorry, compile all sources using a wildcard character.\n":
				"Sorry, use a wildcard character for compile\n"));
		}
	}

	/**
	 * Returns the command line length limit on Win32 without the Brileto
	 * shell, taken from "command.limit.length" or 255 by default;
	 * 0 means no limit.
	 */
	protected int getItemsLimitLength()
	{
		// A single item is never limited.
		if (SystemManager.onWin32 && !CommandExternal.useBriletoShell &&
		1 < getItemsCount()) {
			String value =
			BriletoProperties.getString("command.limit.length");
			if (value != null) {
				// A value that fails to parse falls back to 255.
				try {
					return Integer.parseInt(value);
				} catch (Exception e) {
				}
			}
			return 255;
		}
		return 0;
	}

	/**
	 * Returns the total length of the target items.
	 */
	protected int getItemsLength()
	{
		int length = 0;
		for (int i = 0, n = getItemsCount(); i < n; i++) {
			length += getItemAt(i).length() + 1;
		}
		return length;
	}
}
