package brileto.sys;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import brileto.gui.Browser;
import brileto.gui.Transcript;
import brileto.gui.dialog.BriletoDialog;
import brileto.gui.dialog.BriletoFileDialog;
import brileto.util.ChangeList;
import brileto.util.CodeConverter;

/**
 * This class controls the entire system: startup, system
 * variables, properties, the list of projects, the change list
 * and messages to the user.
 *
 */
public final class SystemManager {
	
	/**
	 * Profile directory name, created under USERHOME unless brileto.profdir is set; createProject
	 * also uses it for a per-project directory.
	 */
	static final String PROFDIRNAME = ".brileto";
	/**
	 * Old projects-file name; readProjects renames it to PROJECTS only when the user agrees.
	 */
	static final String BEFORE_14 = ",projects";
	static final String PROJECTS = ".projects";

	// if true, the system is running Solaris.
	public static  boolean onSolaris = false;
	// if true, the system is running NT or higher.
	public static  boolean onWinNT = false;
	// if true, the system is running Win32.
	public static  boolean onWin32 = false;
	// if true, the system is running OS/2
	public static  boolean onOS2 = false;
	// if true, you got Java 1.1 or higher to run brileto.
	public static  boolean onJDK1_1 = false;
	// if true, you got Java 1.2 or higher to run brileto.
	public static  boolean onJDK1_2 = false;
	// if true, your win32 JVM should prepare waitProceeder
	// when recreate TextArea
	public static  boolean needWin32TextComponentPatch = false;
	// Java version used by brileto.
	public static  String javaVersion;
	// User Home directory
	public static  String USERHOME = System.getProperty("user.home").trim();
	// OS Name brileto is now running on.
	public static  String OSNAME = 	System.getProperty("os.name");
	// Java version brileto is now running on.
	public static  String JAVAVERSION = 	System.getProperty("java.version");
	// class path Java currently uses.
	public static  String CLASSPATH = 	System.getProperty("java.class.path").trim();
	// path separator.
	public static  String PATHSEPARATOR =
		System.getProperty("path.separator");
	// the bin directory which contains OS specific executable files,
	// detected from the class path.
	public static  String TEIKADEBIN;
	// Profile Directory for brileto
	private static  BriletoFile profdir;
	// property file.
	private static final String PROPERTIES = ".properties";
	// list of changed modules
	private static ChangeList changes;
	// transcript window
	private static Transcript transcript;

	// list of projects
	static ProjectManager projects;

	// debugging level.
	private static int debugLevel=0;

	static {
               // make sure the USERHOME string ends with e.g. /
               if (! USERHOME.endsWith(File.separator))
                       USERHOME+= File.separator;

               // BriletoFile copies onSolaris once when it is loaded, so the flags must already be
               // set by this static initializer.
               initVariables();
   }

   /**
	 * Initializes some variables which indicate
	 * things brileto runs on. Those variable relies on
	 * initialization before everything starts.
	 */
	public static void initVariables() {
		// Where java.specification.version exists, it replaces java.version in all the comparisons
		// below.
		String jv = System.getProperty("java.specification.version");
		if (jv != null)
			JAVAVERSION = jv;
		// Linux and UXP/DS also set onSolaris, so the flag covers this whole Unix-like group.
		if (OSNAME.equals("Solaris"))
			onSolaris = true;
		else if (OSNAME.equals("SunOS"))
			onSolaris = true;
		else if (OSNAME.equals("Linux"))
			onSolaris = true;
		else if (OSNAME.equals("UXP/DS"))
			onSolaris = true;
		else if (OSNAME.startsWith("Windows ")) {
			onWin32 = true;
			// Any Windows name other than 95, 98 and Me counts as NT-based.
			if (! (OSNAME.equals("Windows 95")) &&
			    ! (OSNAME.equals("Windows 98")) &&
			    ! (OSNAME.equals("Windows Me")))
				onWinNT = true;
		} else if (OSNAME.equals("OS/2"))
			onOS2 = true;
		// A version not starting with a digit is checked
		// against known JVM prefixes.
		if (Character.isDigit(JAVAVERSION.charAt(0))) {
			// This is a string comparison, not a numeric one: "1.3" and "1.4.2" both pass.
			// Anything at 1.2 or above also implies 1.1.
			if (JAVAVERSION.compareTo("1.2") >= 0) {
				onJDK1_2 = true;
				onJDK1_1 = true;
			} else if (JAVAVERSION.compareTo("1.1") >= 0) {
				onJDK1_1 = true;
			}
		} else {
			// A version without a leading digit counts as 1.1 only with one of these prefixes;
			// onJDK1_2 then stays false.
			if (JAVAVERSION.startsWith("jvm11_"))
				onJDK1_1 = true;
			else
				if (JAVAVERSION.startsWith("sbb:"))
					onJDK1_1 = true;
		}

		// win32 JVMs after 1.1 up to 1.1.5 need the text component patch.
		if (onWin32 && JAVAVERSION.compareTo("1.1") > 0
		    && JAVAVERSION.compareTo("1.1.5") <=  0) {
			// String range: "1.1.3" falls inside it, while "1.1" itself and "1.1.6" do not.
			needWin32TextComponentPatch = true;
		}
	}

	/**
	 * Must run after loadProperties. Properties can only turn flags on. initVariables never clears
	 * a flag, so running it again keeps earlier results.
	 */
	private static void updateVariables() {
		String str = BriletoProperties.getString("os.name");
		// An os.name from the properties wins over the JVM value and also picks the bin
		// subdirectory below.
		if (str != null) OSNAME = str;
		// initVariables again prefers java.specification.version, so this value only remains where
		// that property is missing.
		str = System.getProperty("java.version");
		if (str != null) JAVAVERSION = str;
		initVariables();
		if ("true".equals(BriletoProperties.getString("system.onSolaris")))
			onSolaris=true;
		if ("true".equals(BriletoProperties.getString("system.onWin32")))
			onWin32=true;
		// NT implies Win32.
		if ("true".equals(BriletoProperties.getString("system.onWinNT"))) {
			onWin32=true;
			onWinNT=true;
		}
		if ("true".equals(BriletoProperties.getString("system.onOS/2")))
			onOS2 = true;
		if ("true".equals(BriletoProperties.getString("system.onJDK1_1")))
			onJDK1_1 = true;
		if ("true".equals(BriletoProperties.getString("system.onJDK1_2")))
			onJDK1_2 = true;
		if ("true".equals(BriletoProperties.getString("patch.win32.text.component")))
			needWin32TextComponentPatch = true;
		// classpath
		StringTokenizer st = new StringTokenizer(CLASSPATH, PATHSEPARATOR);
		// Both spellings are checked because indexOf is case-sensitive. An entry with a brileto
		// directory segment locates the installation.
		String briletoSeparator = File.separator + "brileto" + File.separator;
		String briletoSeparator2 = File.separator + "BRILETO" + File.separator;
		while (st.hasMoreTokens()) {
			String currDir = st.nextToken();
			if (currDir.indexOf(briletoSeparator) >= 0 || currDir.indexOf(briletoSeparator2) >= 0) {
				// For class path entry E and OS name "Windows NT", this gives
				// E/../bin/Windows_NT/.
				String file = currDir + File.separator + ".." +
					File.separator + "bin" + File.separator +
					OSNAME.replace(' ', '_') +  File.separator ;
				if (BriletoFile.create(file).exists()) {
					TEIKADEBIN = file;
					break;
				} else {
					int pos;
					// Now, second chance.
					// Try the OS name cut at its first space. (like Windows NT)
					if ((pos = OSNAME.indexOf(' ')) > 0) {
						// For "Windows NT" this tries E/../bin/Windows/. If no entry matches,
						// TEIKADEBIN stays null.
						file = currDir + File.separator + ".." +
							File.separator + "bin" + File.separator +
							OSNAME.substring(0, pos) +  File.separator ;
						if (BriletoFile.create(file).exists()) {
							TEIKADEBIN = file;
							break;
						}
					}
				}
			}
		}
		// Called last so it sees the final flags and TEIKADEBIN.
		BriletoProperties.updateProperties();
	}

	/***********
	 * main start
	 **********/

	/**
	 * beginning of the system. this calls the rest of the
	 * system startup process, such as loading whole projects
	 * and make them ready to browse....etc.
	 */
	public static void main(String argv[]) {
		// look up for debug mode....
		String levelString = System.getProperty("brileto.debug");
		// A non-numeric brileto.debug throws NumberFormatException here, outside the try, and main
		// ends.
		debugLevel = (levelString == null) ? 0 : Integer.parseInt(levelString);

		// Profile directory will be created on startup
		try {
			String profDir = System.getProperty("brileto.profdir");
			if (profDir == null) {
				// USERHOME already ends in a separator, so no separator is added here.
				profDir = USERHOME+PROFDIRNAME;
			}
			profdir = BriletoFile.create(profDir);

			// Directory does not exist, we will create it.
			try {
				if (!profdir.exists()) {
					// mkdir creates only the last level; a missing parent fails and exits with
					// status 1.
					if (!profdir.mkdir()) {
						throw new IOException("Fail to create directory for brileto profile: "+profDir);
					} else {
						System.out.println("Created profile directory: "+profDir);
					}
				}
			} catch (IOException e) {
				System.err.println("Could not open profile directory. Giving up.");
				System.err.println("Profile directory was: "+profDir);
				e.printStackTrace();
				System.exit(1);
			}

			// load properties
			loadProperties();

			// set up system variables, like os.name
			updateVariables();

			// Once the Transcript is instanciated,
			// getDefaultFrame() starts to work.
			// So, we call this before messages come...
			transcript = Transcript.getTranscript();
			// message, error and debug all go through transcript, so none of them may run before
			// this line.
			transcript.start();

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure above, including unreadable properties, ends the process with -1.
			System.err.println("Exception is caught during start up. Exiting.");
			// Once this is reached, we exit. no use to go further.
			System.exit(-1);
		}

		message("The system is now coming up. Wait a moment please ...\n\tRunning under Java "+
			System.getProperty("java.version")+" runtime on "+
 			System.getProperty("os.name")+".\n\n");

		// load related plugins
		PluginManager.loadPlugins();

		// read project file and turn them into brileto
		// project.
		readProjects(true);

		messageln("\n" + BriletoConstants.welcome);
		messageln("");

		// now open project specified by command line option
		for (int i = 0; i < argv.length; i++) {
			// Arguments are project names, looked up after readProjects. Unknown names beep and
			// the loop continues.
			ProjectManager pm = findProject(argv[i]);
			if (pm != null) {
				Browser.openOn(pm.getCodePath());
			} else {
				beep();
				messageln("Specified project '" + argv[i]
					  + "' is not found in projects. "
					  + "Check out project name.");
			}
		}
	}

	// to issue beep
	public static void beep() {
		// BEL character on standard error; whether it sounds depends on the terminal.
		System.err.print("\007");
		System.err.flush();
	}

	public static void raiseTranscript() {
		transcript.show();
	}

	public static void message(String str) {
		transcript.message(str);
	}

	public static void message(InputStream in) {
		transcript.message(in);
	}

	public static void messageln(String str) {
		transcript.message(str + "\n");
	}

	/**
	 * Errors also beep; plain messages do not.
	 */
	public static void error(String str) {
		beep();
		transcript.error(str);
	}

	public static void errorln(String str) {
		error(str + "\n");
	}

	public static void exception(String location,
	                             Exception e) {
		// Uses only standard output, so it works even when the transcript is unavailable.
		System.out.println("brileto caught exception: "+location);
		e.printStackTrace();
	}

	public static void exception(Exception e) {
		// Only the message reaches the user; a null message shows as "null".
		errorln(e.getMessage());
	}

	public static void debug(int level, Object obj) {
		// Shown when level is at most debugLevel; the default 0 shows only level 0 and below.
		if (debugLevel >= level)
			debug(obj.toString());
	}

	public static void debug(Object obj) {
		messageln(obj.toString());
	}

	public static int debugLevel() {
		return debugLevel;
	}

	public static void information(String str) {
		BriletoDialog.information(getDefaultFrame(), str);
	}

	public static void information(String str, String title) {
		BriletoDialog.information(getDefaultFrame(), str, title);
	}

	public static boolean confirm(String str) {
		return confirm(str, "Ok", "Cancel");
	}

	public static boolean confirm(String str, String ok) {
		return confirm(str, ok, "Cancel");
	}

	public static boolean confirm(String str, String ok, String cancel) {
		return BriletoDialog.confirm(getDefaultFrame(), str,
					     ok, cancel);
	}

	public static String request(String str) {
		return BriletoDialog.request(getDefaultFrame(), str, "");
	}

	public static String request(String str, String def) {
		return BriletoDialog.request(getDefaultFrame(), str, def);
	}

	public static String requestFile(String title,
	                                 String dir,
	                                 String filter) {
		return BriletoFileDialog.request(getDefaultFrame(),
						 title, dir, filter);
	}

	public static String requestFileName(String title,
	                                     String dir,
	                                     String filter) {
		return BriletoFileDialog.requestName(getDefaultFrame(),
						 title, dir, filter);
	}

	private static Frame getDefaultFrame() {
		return Transcript.getDefaultFrame();
	}

	// Finding objects in system by various method.
	public static ProjectManager findProject(String project) {
		// projects is null until the first project is added.
		if (projects != null)
			return (ProjectManager)projects.find(project);
		return null;
	}

	// returnes profile directory
	public static BriletoFile profileDirectory() {
		return profdir;
	}

	// Property load/save routines
	public static void loadProperties()
		throws FileNotFoundException, IOException {
		BriletoFile file
			= BriletoFile.create(profdir, PROPERTIES);
		// A missing properties file is not an error; the defaults stay in effect.
		if (file.exists()) {
			InputStream in = file.getInputStream();
			try {
				BriletoProperties.load(in);
			} finally {
				in.close();
			}
		}
	}

	// special property routines
	public static Properties loadProperties(String name)
		throws IOException {
		BriletoFile file = BriletoFile.create(profdir, name);
		if (file.exists()) {
			Properties p = new Properties();
			InputStream in = file.getInputStream();
			try {
				p.load(in);
			} finally {
				in.close();
			}
			return p;
		} else {
			// Unlike loadProperties(), a missing file here is reported by throwing.
			throw new FileNotFoundException(name);
		}
	}

	public static void saveProperties() {
		// Properties only
		BriletoFile file = BriletoFile.create(profdir, PROPERTIES);
		try {
			OutputStream out = file.getOutputStream();
			try {
				BriletoProperties.save(out, null);
			} finally {
				out.close();
			}
		} catch (IOException ioe) {
			// A write failure is only reported, never thrown.
			messageln("Fail to save property "+ file.getAbsolutePath());
		}
	}

	public static void saveProperties(String name, Properties p)
		throws IOException {
		OutputStream out = BriletoFile.create(profdir, name).getOutputStream();
		try {
			 p.save(out, null);
		} finally {
			out.close();
		}
	}

	// returns file object of project list.
	public static BriletoFile projectsFile() {
		return BriletoFile.create(profileDirectory(), PROJECTS);
	}

	// version change
	public static BriletoFile before14projectsFile() {
		return BriletoFile.create(profileDirectory(), BEFORE_14);
	}

	public static void convertBefore14(BriletoFile fromfile, BriletoFile tofile) {
		// BriletoFile.renameTo deletes an existing target first; the result is ignored.
		fromfile.renameTo(tofile);
	}

	// returns file object of change list.
	public static BriletoFile changesFile() {
		return BriletoFile.create(profileDirectory(), ChangeList.CHANGES);
	}

	// version change
	public static BriletoFile before14changesFile() {
		return BriletoFile.create(profileDirectory(), ChangeList.BEFORE_14);
	}

	// system tracks list of changes currently present in the system.
	public static ChangeList changes() {
		// Created lazily once. The old ",changes" file is moved to ".changes" only when the new
		// file is missing.
		if (changes == null) {
			BriletoFile file = changesFile();
			BriletoFile fromfile = before14changesFile();
			if (!file.exists() &&  fromfile.exists()) {
				try {
					fromfile.renameTo(file);
				} catch (Exception e) {
					information("Failed renaming ,changes -> .changes");
				}
			}
			changes = new ChangeList(file);
		}
		return changes;
	}

	// load projects

	/**
	 * Reads the projects file with information about all projects
	 * and creates them, thus database becomes available.
	 */
	static synchronized void readProjects(boolean verbose) {

		// Rereading replaces the whole list. The old projects are disposed first so the duplicate
		// check in addProject does not reject them.
		if (projects != null) disposeProjects();
		BriletoFile projectsFile = projectsFile();

		if (!projectsFile.exists()) {
			BriletoFile before14projectsFile = before14projectsFile();
			if (before14projectsFile.exists()) {
				// Declining both dialogs continues without converting.
				if (confirm("Projects file now renamed.\n" +
					    "Should I convert old one?",
					    "Please", "No, thanx")) {
					convertBefore14(before14projectsFile,
							projectsFile);
				} else {
					if (confirm("Exit brileto now?\n",
						    "Yes", "No")) {
						information(
							"Okay, see you next time. bye."
						);
						System.exit(0);
					}
				}
			}
		}

		try {
			if (verbose) {
				messageln("Reading projects file: "+
					  projectsFile.getPath());
			}

			String line, buffer;
			String name, path;
			int pos = -1;

			// process the projects file and call addProject()
			// for each entry; a line without a space names a project
			// whose path is the same as its name.
			buffer = CodeConverter.toString(projectsFile);
			DataInputStream din = new DataInputStream(new StringBufferInputStream(buffer));
			try {
				while ((line = din.readLine()) != null) {
					// Only the first space splits, so names cannot hold spaces but paths can. "foo
					// /src/foo" gives foo and /src/foo; "foo" alone becomes "foo foo".
					if ((pos = line.indexOf(' ')) < 0) {
						pos = line.length();
						line=line+" "+line;
					}
					name = line.substring(0, pos);
					path = line.substring(pos+1);
					// A repeated name is reported by addProject and skipped.
					if (addProject(name, path, false, false) != null && verbose)
						messageln("\t"+name+" found on "+path);
				}
			} finally {
				din.close();
			}
			if (verbose) {
				int numberOfProjects = numProjects();
				if (numberOfProjects != 0)
					messageln("Found "+numberOfProjects+
						  " project"+(numberOfProjects == 1 ? "." : "s."));
				else
					messageln("No project found.");
			}

		} catch (FileNotFoundException fnfe) {
			messageln("No projects file exists.");
		} catch (IOException ioe) {
			exception("Could not read projects file.", ioe);
		}
	}

	/**
	 * Updates the projects file.
	 */
	static synchronized void updateProjects() {

		BriletoFile projectsFile = projectsFile();
		try {
			message("Updating projects file ...");
			ProjectManager project;
			// Rewrites the whole file, one "name path" per line, the format readProjects reads
			// back.
			PrintStream ps = new PrintStream(projectsFile.getOutputStream());
			try {
				for (Enumeration e = allProjects(); e.hasMoreElements() ;) {
					project = (ProjectManager)e.nextElement();
					// Encoded with CodeConverter, which readProjects also uses to decode the file.
					ps.write(CodeConverter.toBytes(project.name()));
					ps.print(" ");
					ps.write(CodeConverter.toBytes(project.path()));
					ps.println("");
				}
			} finally {
				ps.close();
			}
			messageln(" done.");
		} catch (IOException ioe) {
			exception("Could not write projects file.", ioe);
		}
	}

	private static ProjectManager addProject(String name,
                                                 String path,
	                                         boolean doRebuild,
	                                         boolean updateIndex) {
		if (findProject(name) != null) {
			errorln("PrintStream file consistency error: " +
				"Project already exists: " + name);
			return null;
		}
		try {
			ProjectManager newProject = new ProjectManager(name, path);
			if (newProject != null) {
				// The first project becomes the list head; later ones are added to it, and
				// numProjects counts the head plus its brothers.
				if (projects == null)
					projects = newProject;
				else
					projects.add(newProject);
				Transcript.addProjectToMenu(name);
				// A rebuild for newly created projects; otherwise the packages file is read for
				// projects loaded from the projects file.
				if (doRebuild) {
					newProject.rebuild();
				} else {
					newProject.readPackagesFile();
				}
				// Only createProject passes true, so reading the projects file never rewrites it.
				if (updateIndex)
					updateProjects();
				return newProject;
			} else {
				information("Could not set up project "+
				            name+" on "+path);
				return null;
			}
		} catch (IOException ioe) {
			exception("SystemManager#addProject(String,String,boolean,boolean)",
				  ioe);
			return null;
		}
	}

	public static ProjectManager createProject(String name,
                                               String path,
	                                       boolean rebuild) {
		// routines duplicated here.... because there isn't a simple
		// way to tell the reason of failment to addProject,
		// even if it returns NULL.
		if (findProject(name) != null) {
			information("Project already exists: "+name);
			return null;
		}

		File dir = BriletoFile.create(path);
		if (!dir.exists()) {
			if (confirm("Directory "+path+
			            " not found. Create it?", "Create")) {
				dir.mkdirs();
			} else {
				return null;
			}
		}

		// A directory inside the project is created only if the user picks "Project directory".
		File profileDir = BriletoFile.create(dir, PROFDIRNAME);
		if (!profileDir.exists()) {
			if (confirm("Information about project should go under this directory?\n" +
			            "Or under your home directory?",
			            "Project directory", "Home directory")) {
				profileDir.mkdir();
			}
		}

		// Rebuilds as requested and rewrites the projects file.
		return addProject(name, path, rebuild, true);
	}

	public static void setProjects(ProjectManager project) {
		projects = project;
	}

	public static ProjectManager getProjects() {
		return projects;
	}

	public static Enumeration allProjects() {
		return new ManagerEnumerator(projects);
	}

	public static Enumeration allProjectNames() {
		return new ManagerEnumerator(projects, true);
	}

	public static int numProjects() {
		// The head plus its brothers; 0 when there are no projects.
		return (projects != null) ? projects.numBrothers() + 1 : 0;
	}

	private static void disposeProjects() {
		// Requires projects to be non-null; readProjects checks this before calling.
		projects.dispose();
		projects = null;
	}

	// syncs every project
	public static void sync() {
		for (Enumeration e = allProjects() ; e.hasMoreElements() ; ) {
			ProjectManager child = (ProjectManager)e.nextElement();
			child.sync();
		}
	}

}
