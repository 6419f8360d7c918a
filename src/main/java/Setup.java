/*
 * Runs an interactive package installer. It loads a properties configuration file, checks the host
 * against its require.* entries, asks the user for directories and other values through dialogs,
 * then copies the files named in one list file and writes the files named in another with %name%
 * references expanded. The static frame, messages area and log are built first in main and shared
 * by every message and dialog helper, so those helpers only work after main has created them. main
 * runs parseArguments, welcome, preparations and doInstall in that order, stops at the first that
 * returns false, and exits with exitCode.
 */
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

import brileto.gui.dialog.BriletoDialog;

public class Setup {

  static private Frame frame;
  static private TextArea messages;
  static private PrintStream log;
  /**
   * Number of characters already inserted into messages, used as the insertion point so each new
   * message lands at the end.
   */
  private static int messageLength;

  /**
   * Writes the same text to the log and the on-screen area; both must exist before the first call.
   */
  private static void message(String s) {
    log.print(s);
    messages.insertText(s, messageLength);
    messageLength += s.length();
  }
  
  static private void information(String s) {
    BriletoDialog.information(frame, s);
  }

  static private boolean confirm(String s) {
    return BriletoDialog.confirm(frame, s, "Ok", "Cancel");
  }

  static private boolean confirm(String s, String t, String f) {
    return BriletoDialog.confirm(frame, s, t, f);
  }

  static private String request(String s, String t) {
    return BriletoDialog.request(frame, s, t);
  }

  /**
   * Returns null for an absent property: with strip, trim on the missing value throws a
   * NullPointerException that is caught here; without strip, the null is returned directly.
   */
  public static String getString(Properties props, String name, boolean strip) {
    try {
      if (strip) return props.getProperty(name).trim();
      return props.getProperty(name);
    } catch (NullPointerException e) {
      return null;
    }
  }

  /**
   * Expands %name% references recursively from props, for example "%name%-%version%" with name=foo
   * and version=1.2 gives "foo-1.2". Names with no value expand to nothing. The value is read
   * trimmed only when strip is true.
   */
  public static String getParsedString(Properties props, String name,
      boolean strip) {
    String value = getString(props, name, strip);
    if (value != null) {
      StringBuffer sb = new StringBuffer();
      int start = 0;
      int end = 0;
      // end is set one past the next '%', so 0 means no reference remains; the literal text before
      // that '%' is copied first.
      while ((end < value.length()) && 
	  ((end = value.indexOf('%', start)+1) > 0)) {
	if (end > start+1) {
	  sb.append(value.substring(start, end-1));
	}
	start = end;
	// An unmatched '%' logs a warning and stops expanding; the text after it is appended unchanged
	// after the loop.
	if ((end = value.indexOf('%', start)) < start) {
	  log.println("Warning: property syntax error: "+value);
	  break;
	}
	// Recursion also expands references nested inside the referenced value, using the same strip
	// setting.
	String prop = getParsedString(props, value.substring(start, end), strip);
	if (prop != null) sb.append(prop);
	start = end+1;
      }
      sb.append(value.substring(start));
      // Every '/' in the expanded result becomes the platform separator, so on Windows "lib/x.jar"
      // becomes "lib\x.jar"; this also applies to file lines converted by installFile.
      char separator = File.separatorChar;
      if (strip) return sb.toString().replace('/', separator).trim();
      else return sb.toString().replace('/', separator);
    }
    return value;
  }
  
  public static void main(String[] args) {
    // The log is written in the current directory; if it cannot be opened, output goes to
    // System.out instead.
    File logFile = new File("setup.log");

    // setup log file
    try {
      log = new PrintStream(new BufferedOutputStream(
            new FileOutputStream(logFile)));
    } catch (IOException e) {
      System.out.println("Could not set up log file. "+
          "Log messages are redirected to System.out.");
      log = System.out;
    }
    log.println("**** setup log ****");
    
    // setup frame
    messages = new TextArea(20, 60);
    messages.setEditable(false);
    frame = new Frame("Package setup");
    String javaVersion = System.getProperty("java.version");
    // Version strings that do not start with a digit, or that sort before "1.1", get the Courier
    // font name; all others get Monospaced.
    if (!Character.isDigit(javaVersion.charAt(0)) || javaVersion.compareTo("1.1") < 0)
      frame.setFont(new Font("Courier", Font.PLAIN, 14));
    else
      frame.setFont(new Font("Monospaced", Font.PLAIN, 14));
    frame.add("Center", messages);
    frame.pack();
    frame.show();
    
    Setup setup = new Setup();
    try {
      // The && chain stops at the first step returning false, which is reported as an abort;
      // exitCode then stays 0 unless that step set it.
      if (setup.parseArguments(args) && setup.welcome() 
          && setup.preparations() && setup.doInstall()) {
        information(setup.prop(finAll));
        log.println("\n"+setup.prop(finAll));
      } else {
	message("\nInstallation aborted.\n");
      }
    } catch (Exception e) {
      // Any exception from a step forces exit status -1 and is shown in a dialog, logged and
      // printed.
      setup.exitCode = -1;
      information("Installation failed:\n"+e.getMessage());
      log.println("\nInstallation failed:\n"+e.getMessage());
      e.printStackTrace();
    }
    // Closing flushes the buffered log before System.exit ends the process.
    log.close();
    System.exit(setup.exitCode);
  }

  // attributes
  protected final Properties props;
  protected int exitCode; // returned by main method
  
  /**
   * System properties serve as defaults behind the values put here, so a configuration file loaded
   * later overrides these entries, and references such as %os.name% still resolve to system
   * values.
   */
  protected Setup() {
    // setup props
    props = new Properties(System.getProperties());
    props.put("usage", 
	"usage: java Setup ["+foption+" propertyfile]\n"+
	"\t"+foption+": property filename(default: "+config+")\n"+
	"  properties must contain at least following information:\n"+
	"     name: name of the package\n"+
	"  version: version of the package\n"+
	"     date: date/time when the package created on/at\n");
    props.put(finCnf, "\n%name%-%version% was succesfully configured.\n");
    props.put(finAll, "\n%name%-%version% was succesfully set up.\n");
    props.put("files.copy", copy);
    props.put("files.convert", convert);
    // The source directory defaults to the working directory; preparations lets the user change
    // it.
    props.put("source.dir", System.getProperty("user.dir"));
    
    // remove unserfull jre directory from string
    final String jre = "jre";
    // Drops each trailing "/.." segment together with the directory before it, then a trailing jre
    // directory, so /opt/jdk/jre/.. and /opt/jdk/jre both become /opt/jdk; welcome still shows the
    // untrimmed system value.
    String partialJavaHome = props.getProperty("java.home");
    final String up = File.separator+"..";
    int i;
    while (partialJavaHome.endsWith(up) && 
	    (i = partialJavaHome.lastIndexOf(File.separator, 
		partialJavaHome.length()-1-up.length())) >= 0) {
      partialJavaHome = partialJavaHome.substring(0, i);
    }
    if (partialJavaHome.toLowerCase().endsWith(jre)) {
      partialJavaHome = 
	  partialJavaHome.substring(0, partialJavaHome.length()-1-jre.length());
    }
    props.put("java.home", partialJavaHome);
  }
  
  /**
   * Every lookup through prop is expanded and trimmed, and returns null when neither the loaded
   * values nor the system defaults hold the key.
   */
  public String prop(String s) {
    return getParsedString(props, s, true);
  }
  
  protected void usage() {
    System.out.println(prop("usage"));
  }

  private boolean parseArguments(String[] args) throws Exception {
    // A file named "config." plus osname is preferred over config.list; a first argument of -f
    // overrides both, given either as "-f file" or as "-ffile".
    File propFile = new File("config."+osname);
    if (!propFile.exists()) propFile = new File(config);
    if (args.length != 0 && args[0].startsWith(foption)) { // use property file
      if (args[0].length() == 2) propFile = new File(args[1]);
      else propFile = new File(args[0].substring(2));
    }
    // If the file cannot be read and there are no arguments, usage is printed and exit code 0 is
    // kept; with arguments, the failure sets exit code -1.
    if (propFile.canRead()) {
      message("Reading configuration file: "+propFile+" ...");
      props.load(new FileInputStream(propFile));
      message(" done.\n\n");
      
      String required;
      
      // test for required os.name...
      required = prop("require.os.name");
      // Each require.* value is checked by substring search, so a list such as "Linux SunOS"
      // accepts either name, and an absent entry imposes no check.
      if ((required != null) && (required.indexOf(System.getProperty("os.name")) == -1)) {
	information("Operating system must be one of:\n"+required);
	return false;
      }
      // test for required os.arch...
      required = prop("require.os.arch");
      if ((required != null) && (required.indexOf(System.getProperty("os.arch")) == -1)) {
	information("System architecture must be one of:\n"+required);
	return false;
      }
      // test for required java.version...
      required = prop("require.java.version");
      if ((required != null) && (required.indexOf(System.getProperty("java.version")) == -1)) {
	information("Java version must be one of:\n"+required);
	return false;
      }
      // test for required java.class.version...
      required = prop("require.java.class.version");
      if ((required != null) && (required.indexOf(System.getProperty("java.class.version")) == -1)) {
	information("Java class version must be one of:\n"+required);
	return false;
      }
      
      return true;
    } else if (args.length == 0) {
      System.out.println(prop("usage"));
      return false;
    } else {
      information("Couldn't load configuration file: "+propFile);
      exitCode = -1;
      return false;
    }
  }
  
  /**
   * Always returns true, so main continues to the configuration step.
   */
  protected boolean welcome() {
    message(
      "Installing:\t"+prop("name")+"\n"+
      "   version:\t"+prop("version")+"\n"+
      "      date:\t"+prop("date")+"\n"+
      "\n"+
      "        os:\t"+System.getProperty("os.name")+"\n"+
      "      java:\t"+System.getProperty("java.version")+"\n"+
      " java home:\t"+System.getProperty("java.home")+"\n"+
      " user home:\t"+System.getProperty("user.home")+"\n"+
      "\n");
    return true;
  }

  /**
   * A null answer from a request dialog aborts; the install directory is asked for only when a
   * default install.dir is configured.
   */
  public boolean preparations() throws Exception {
    String value;
    message("configuration started:\n");

    // get source directory of the package
    if ((value = request("sources are located in ...", 
	prop("source.dir"))) != null) {
      props.put("source.dir", value);
      message("  source.dir:\t"+value+"\n");
    } else {
      information("Installation aborted.");
      return false;
    }
    
    // get installation directory
    if (prop("install.dir") != null) {
      if ((value = request("should be installed under ...", 
	  prop("install.dir"))) != null) {
	props.put("install.dir", value);
	message("  install.dir:\t"+value+"\n");
      } else {
	information("Installation aborted.");
	return false;
      }
    }
    
    // ask miscellaneous questions
    if (!askProperties() || !confirm(prop(finCnf), "proceed", "abort")) {
      message("configuration aborted.\n");
      return false;
    }
    message("configuration finished.\n\n");
    message("set up started:\n");
    return true;
  }

  /**
   * Walks every property name, system defaults included, in Hashtable order rather than file
   * order. req. entries ask for text with msg.<name> as the prompt, sel. entries offer two buttons
   * built from yes.<name> and no.<name>, and cnf. entries ask for confirmation. Answers are stored
   * under the name without its four-character prefix.
   */
  private boolean askProperties() {
    Enumeration requests = props.propertyNames();
    while (requests.hasMoreElements()) {
      String requestName = (String)requests.nextElement();
      String value;

      // prompt user for string properties
      if (requestName.startsWith("req.")) {
	// The req. value itself becomes the default answer shown in the dialog.
	String defaultValue = prop(requestName);
	requestName = requestName.substring(4);
        String request = prop("msg."+requestName);
        if (request == null || request.length() == 0) {
	  information("Message string not found for property:"+requestName);
	  exitCode = -1;
          return false;
        } else if ((value = request(request, defaultValue)) != null) {
          props.put(requestName, value);
          message("  "+requestName+":\t"+value+"\n");
        } else {
          return false;
        }
        
      // prompt user for selection properties
      } else if (requestName.startsWith("sel.")) {
        String request = prop(requestName);
	requestName = requestName.substring(4);
        String yes = prop("yes."+requestName);
        if (yes == null || yes.length() == 0) {
	  information("Selection item not found for property:"+requestName);
	  exitCode = -1;
          return false;
        } else {
          // yes and no values take the form label,value: yes.x=Install,true shows an Install
          // button and stores x=true when it is chosen, so each value needs a comma or substring
          // throws.
          int comma  = yes.indexOf(',');
          String no = prop("no."+requestName);
          if (no == null || no.length() == 0) {
  	    information("Selection item not found for property:"+requestName);
	    exitCode = -1;
            return false;
          } else {
            int noComma  = no.indexOf(',');
            if (confirm(request, yes.substring(0, comma), 
                no.substring(0, noComma))) {
              value = yes.substring(comma+1);
            } else {
              value = no.substring(noComma+1);
            }
            props.put(requestName, value);
            message("  "+requestName+":\t"+value+"\n");
          }
        }

      // prompt user for confirmation
      } else if (requestName.startsWith("cnf.")) {
        String confirmation = prop(requestName);
        // Declining any cnf. confirmation ends the questions and aborts configuration.
        if (!confirm(confirmation)) return false;
      }
    }
    return true;
  }
  
  /**
   * Both list files are read from source.dir, and a missing or unreadable list is skipped. Each
   * entry maps a source path to a target path, both expanded, and an empty target reuses the
   * source path.
   */
  protected boolean doInstall() throws Exception {
    String listfile;
   
    // install files which could be copied
    if ((listfile = prop("files.copy")) != null // may be non-readable
        && new File(prop("source.dir"), listfile).canRead()) {
      Properties copyList = propertiesFromFile(listfile);
      Enumeration entries = copyList.propertyNames();
      while (entries.hasMoreElements()) {
	String fileName = (String)entries.nextElement();
	String target = getString(copyList, fileName, true);
	// Routing the key and value through the temporary _tmp_ property lets getParsedString expand
	// strings that are not themselves property names; it is overwritten on each use.
	props.put("_tmp_", fileName);
	fileName = getParsedString(props, "_tmp_", true);
	props.put("_tmp_", target);
	String targetName = getParsedString(props, "_tmp_", true);
	installFile(fileName, targetName, false);
      }
    }

    // install files which has substitutions done.
    if ((listfile = prop("files.convert")) != null
        && new File(prop("source.dir"), listfile).canRead()) {
      Properties convertList = propertiesFromFile(listfile);
      Enumeration entries = convertList.propertyNames();
      while (entries.hasMoreElements()) {
	String fileName = (String)entries.nextElement();
	String target = getString(convertList, fileName, true);
	props.put("_tmp_", fileName);
	fileName = getParsedString(props, "_tmp_", true);
	props.put("_tmp_", target);
	String targetName = getParsedString(props, "_tmp_", true);
	installFile(fileName, targetName, true);
      }
    } else {
      return true;
    }

    return true;
  }

  protected Properties propertiesFromFile(String fileName) throws Exception {
    Properties p = new Properties();
    p.load(new FileInputStream(new File(prop("source.dir"), fileName)));
    return p;
  }
  
  /**
   * Resolves the target path, then checks that the source is readable, the target's directory
   * exists and any existing target is writable, throwing with exitCode -1 before any file is
   * touched.
   */
  protected void installFile(String fileName, String targetName, 
      boolean doSubstitutions) throws Exception {
    // A source of "." stands for the whole source.dir, which the File overload then copies
    // recursively.
    if (fileName.equals(".")) fileName = "";
    File sourceFile = 
      new File(prop("source.dir")+File.separator+fileName);
    if (targetName.length() == 0) targetName = fileName;
    // relative targets (no leading separator, no drive letter) go below install.dir
    if (targetName.charAt(0) != File.separatorChar &&
        (osname.equals("Solaris") || targetName.length() < 2
            || targetName.charAt(1) != ':')) {
      targetName = prop("install.dir")+File.separator+targetName;
    }
    File targetFile = new File(targetName);
    // Only the target's immediate parent is checked here; for a relative target that is normally
    // install.dir, so it must already exist.
    File targetDir = new File(targetFile.getParent());
    if (!sourceFile.canRead()) {
      exitCode = -1;
      throw new Exception("Could not read file: "+ sourceFile);
    }
    if (!targetDir.exists()) {
      exitCode = -1;
      throw new Exception(
        "The install direcotry does not exists: "+targetDir);
    }
    if (targetFile.exists() && !targetFile.canWrite()) {
      exitCode = -1;
      throw new Exception("Could not write file: "+targetFile);
    }
    installFile(sourceFile, targetFile, doSubstitutions);
    
  }

  /**
   * Directories are mirrored recursively, creating missing target directories; files are either
   * copied byte for byte or converted line by line with expansion.
   */
  protected void installFile(File sourceFile, File targetFile, 
      boolean doSubstitutions) throws Exception {
    if (sourceFile.isDirectory()) {
      String[] files = sourceFile.list();
      if (!targetFile.exists()) {
        if (!targetFile.mkdirs()) {
	  exitCode = -1;
          throw new Exception("Could not make directory: "+targetFile);
        }
      }
      for (int i=0; i<files.length; i++) {
        installFile(new File(sourceFile, files[i]), 
            new File(targetFile, files[i]), doSubstitutions);
      }
      return;

    } else {
      File targetDir = new File(targetFile.getParent());
      if (!targetDir.exists()) {
        if (!targetDir.mkdirs()) {
	  exitCode = -1;
          throw new Exception("Could not make directory: "+targetDir);
        }
      }
      if (targetFile.isFile() && targetFile.exists()) {
	// An existing regular file at the target is renamed with a .org suffix before being replaced.
	targetFile.renameTo(new File(targetFile.getPath()+".org"));
      }
      
      if (doSubstitutions) {
	message("converting "+sourceFile.getName()+" ...");
	BufferedReader in = new BufferedReader(
	  new InputStreamReader(new FileInputStream(sourceFile)));
	PrintStream out = new PrintStream(
	  new BufferedOutputStream(new FileOutputStream(targetFile)));
	String line;
	try {
	  while ((line = in.readLine()) != null) {
	    // Lines are expanded without trimming, so indentation survives, but '/' still becomes the
	    // platform separator and println writes platform line endings.
	    props.put("_tmp_", line);
	    out.println(getParsedString(props, "_tmp_", false));
	  }
	} catch (IOException e) {
	  exitCode = -1;
	  throw new IOException("Could not write file: "+targetFile);
	}
	in.close();
	out.close();
	message(" done.\n");
      
      } else {
	message("copying "+sourceFile.getName()+" ...");
	FilterInputStream in = new BufferedInputStream(
	  new FileInputStream(sourceFile));
	BufferedOutputStream out = new BufferedOutputStream(
	  new FileOutputStream(targetFile));
	
	byte[] buf = new byte[8192];
	int i;
	// Copies in 8192-byte blocks until read returns a non-positive count.
	while ((i = in.read(buf)) > 0) {
	  try {
	    out.write(buf, 0, i);
	  } catch (IOException e) {
	    exitCode = -1;
	    throw new IOException("Could not write file: "+targetFile);
	  }
	}
	in.close();
	out.close();
	message(" done.\n");
      }
    }
  }
  
  // initialize default setting properties
  private static final String ulj_packages = "/usr/local/java/packages";
  /**
   * os.name with spaces turned into underscores; it names the OS-specific config file and, as
   * "Solaris", disables the drive-letter test for relative targets.
   */
  private static final String osname = System.getProperty("os.name").replace(' ', '_');
  
  // fixed properties
  protected static String config = "config.list";
  protected static String copy = "copy.list";
  protected static String convert = "convert.list";
  protected static String rename = "rename.list";
  /**
   * Keys of the two finish messages whose default texts are set in the constructor.
   */
  protected static String finAll = "finmsg.all";
  protected static String finCnf = "finmsg.cnf";
  protected static String foption = "-f";
    
}
