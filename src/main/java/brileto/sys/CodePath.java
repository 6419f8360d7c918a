/*
 * Holds a position in the code tree as a chain of managers (project, package, source file, class,
 * method) plus the host as a plain name. A path is built in one of three ways: upward from a
 * single manager by following parent() links, downward from names or a path string by looking each
 * level up inside its parent, or by copying. The five-slot names arrays indexed by HOST..METHOD
 * link the string forms: pathToNames splits text, complete turns prefixes into existing names, and
 * printString(String[]) joins them again. The setters cascade downward, so changing one level
 * looks up the lower levels again by their old names. The source file is never named; it is always
 * taken from the class's parent.
 */
package brileto.sys;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * A CodePath holds a <code>Manager</code> together with all its parent
 * managers: host, project, package, source file, class and method.
 *
 * <p>Example: the method <code>main</code> of class <code>Foo</code> in
 * package <code>Base</code> of project <code>Application</code> has the
 * path name <code>Application/Base.Foo#main</code>.</p>
 */
public class CodePath {
  /**
   * Only a name: it is copied from the project's parent's name or from the parsed path, and it is
   * never looked up.
   */
  private String hostManager;
  private ProjectManager    projectManager;
  private PackageManager    packageManager;
  private SourceFileManager sourceFileManager;
  private ClassManager      classManager;
  private MethodManager     methodManager;
  
  /**
   * Indexes into the five-slot names arrays used by names, pathToNames, complete and printString;
   * the source file has no slot.
   */
  public static final int HOST    = 0;
  public static final int PROJECT = 1;
  public static final int PACKAGE = 2;
  public static final int CLASS   = 3;
  public static final int METHOD  = 4;
  
  public static final int NAMES = 5;
  /**
   * A path with every level null: getManager returns null and printString returns "".
   */
  public static final CodePath nullCodePath =
    new CodePath(null,null,null,null,null);
  
  /**
   * @param projectManager    project or null
   * @param packageManager    package or null
   * @param classManager      class or null
   * @param methodManager      method or null
   */
  public CodePath(
    String hostManager,  
    ProjectManager projectManager, PackageManager packageManager,
    ClassManager classManager, MethodManager  methodManager
  ) {
    this.hostManager = hostManager;
    this.projectManager    = projectManager;
    this.packageManager    = packageManager;
    // The source file is not passed in but taken from the class's parent, so a path built this way
    // is never given a source file without a class.
    this.sourceFileManager = classManager == null ? null : (SourceFileManager)classManager.parent();
    this.classManager      = classManager;
    this.methodManager     = methodManager;
  }
  
  /**
   * The given manager is the last element in the list of managers of the
   * resulting CodePath, i.e. all parent managers of it are included in this list.
   */
  public CodePath(Manager manager) {
    methodManager   = null;
    classManager    = null;
    sourceFileManager = null;
    packageManager  = null;
    projectManager    = null;
    
    // HeaderManager extends MethodManager, so a header is taken by the first branch and gets a
    // class and a source file from its parents. An object of any other type, or null, leaves every
    // level null.
    if (manager instanceof MethodManager)  methodManager  = (MethodManager)manager;
    else
    if (manager instanceof ClassManager)   classManager   = (ClassManager)manager;
    else
    if (manager instanceof SourceFileManager) sourceFileManager = (SourceFileManager)manager;
    else
    if (manager instanceof PackageManager) packageManager = (PackageManager)manager;
    else
    if (manager instanceof ProjectManager)   projectManager   = (ProjectManager)manager;
    
    // Each step fills the next level up from the one below. For a method m this gives class =
    // m.parent(), source file = that class's parent, package = the source file's parent and
    // project = the package's parent.
    if (methodManager != null)  classManager   = (ClassManager)methodManager.parent();
    if (classManager != null)   sourceFileManager = (SourceFileManager)classManager.parent();
    if (sourceFileManager != null) packageManager = (PackageManager)sourceFileManager.parent();
    if (packageManager != null) projectManager   = (ProjectManager)packageManager.parent();
    // The host is set only when a project is reached, and it is the project parent's name rather
    // than a manager.
    if (projectManager != null) {
      Manager parent = projectManager.parent();
      hostManager = parent != null ? parent.name() : null;
    }
  }

  /**
   * Shares the same manager objects as the given path; later setter calls on either path do not
   * affect the other.
   */
  public CodePath(CodePath codePath) {
    hostManager = codePath.hostManager;
    projectManager   = codePath.projectManager;
    packageManager   = codePath.packageManager;
    sourceFileManager= codePath.sourceFileManager;
    classManager     = codePath.classManager;
    methodManager    = codePath.methodManager;
  }
  
  /**
   * Allowed separator tokens are: <code>"//"</code>, <code>"/"</code>,
   * <code>"."</code>, <code>"#"</code> separating the host, project,
   * package, class and method names.
   *
   * <pre>
   * Example:
   *   path           = "Glimmer/gui.browser.BrowserActions#getCodePath"
   *   hostManager    = null
   *   projectManager = "Glimmer"
   *   packageManager = "gui.browser"
   *   classManager   = "BrowserActions"
   *   methodManager  = "getCodePath"
   * </pre>
   *
   * @param   path    string containing separators indicating the
   *                  corresponding components
   */
  public CodePath(String path) {
    this(pathToNames(path));
  }
  
  /**
   * Lookups go top-down, and each one runs only if the level above was found, so one unknown name
   * leaves that level and every level below it null. A method is matched by prototype first, then
   * by plain name, and an exception from either lookup gives no method.
   */
  public CodePath(String[] names) {
    hostManager = names[HOST];
    projectManager = names[PROJECT] != null ? SystemManager.findProject(names[PROJECT]) : null;
    packageManager = (projectManager != null && names[PACKAGE] != null) ?
      projectManager.findPackage(names[PACKAGE]) : null;
    classManager = (packageManager != null && names[CLASS] != null) ?
      packageManager.findClass(names[CLASS]) : null;
    sourceFileManager = classManager != null ? (SourceFileManager)classManager.parent() : null;
    if (classManager != null && names[METHOD] != null) {
      try {
        methodManager = classManager.findMethodByPrototype(names[METHOD]);
        if (methodManager == null) methodManager = classManager.findMethod(names[METHOD]);
      } catch (BriletoException e) { methodManager = null; }
    }
    else methodManager = null;
  }
  
  /**
   * The source file is left out; the host slot holds the stored host string.
   */
  public String[] names() {
    String[] result = new String[NAMES];
    result[HOST] = hostManager;
    result[PROJECT] = projectManager != null ? projectManager.name() : null;
    result[PACKAGE] = packageManager != null ? packageManager.name() : null;
    result[CLASS] = classManager != null ? classManager.name() : null;
    result[METHOD] = methodManager != null ? methodManager.name() : null;
    return result;
  }
  
  /**
   * @param path    path according to format of the corresponding CodePath
   *                constructor
   * @return        names according to the <code>NAMES</code> order of the
   *                CodePath names.
   */
  public static String[] pathToNames(String path) {
    // Worked example "//h/P/a.B": "//" is at 0, so the host is "h" and pos becomes 4; the last '/'
    // is at 5, so the project is "P" and pos becomes 6; the last '.' is at 7, so the package is
    // "a" and pos becomes 8; there is no '#', so the class is "B"; the method is null.
    String[] result = new String[NAMES];
    int pos = 0;
    final int end = path.length();
    
    // A host part must be followed by a '/', because slash is used directly as the end of the
    // substring.
    int host = path.indexOf("//");
    if (host >= pos) {
      int start = host + 2;
      int slash = path.indexOf('/',start);
      result[HOST] = path.substring(start,slash);
      pos = slash + 1;
    }
    else                 result[HOST]    = null;
    
    int pack = path.lastIndexOf('/');
    // The last '/' is used, so a project name cannot contain '/'; a '/' at or before pos (such as
    // the one that closes the host) does not start a project.
    if (pack > pos)
      { result[PROJECT] = path.substring(pos,pack); pos = pack + 1; }
    else                 result[PROJECT] = null;

    int clas = path.lastIndexOf('.');
    // Without a '.' after pos, the whole remainder becomes the package and the class stays null,
    // so "P/pkg" gives project "P" and package "pkg".
    if (clas > pos)
      { result[PACKAGE] = path.substring(pos,clas); pos = clas + 1; }
    else
    if (pos < end)
      { result[PACKAGE] = path.substring(pos); pos = end; }
    else                 result[PACKAGE] = null;

    int meth = path.indexOf('#',pos);
    // The first '#' after the package ends the class; everything after it, including any later
    // '#', is the method.
    if (meth > pos)
      { result[CLASS] = path.substring(pos,meth); pos = meth + 1; }
    else
    if (pos < end)
      { result[CLASS] = path.substring(pos); pos = end; }
    else                 result[CLASS]   = null;
    
    if (pos < end)       result[METHOD]  = path.substring(pos);
    else                 result[METHOD]  = null;

    return result;
  }
  
  /**
   * @param fullNames  array of at least size CodePath.NAMES and ordered
   *              according to the corresponding order from the
   *              CodePath.NAMES constants
   * @return corresponding existing CodePath or null if there is no
   * corresponding CodePath in the system.
   */
  public static CodePath complete(String[] fullNames) {
    // ok records whether every non-null name was resolved. The array is changed in place: each
    // completed name replaces the prefix that was given, so the caller can see what was matched.
    boolean ok = true;
    
    ProjectManager pm = null;
    if (fullNames[PROJECT] != null) {
      if ((pm = SystemManager.findProject(fullNames[PROJECT])) == null) {
        String prj = complete(fullNames[PROJECT], SystemManager.allProjectNames());
        if (prj != null && (pm=SystemManager.findProject(prj)) != null)
          fullNames[PROJECT] = prj;
      }
      if (pm == null) ok = false;
    }
    
    PackageManager pa = null;
    if (fullNames[PACKAGE] != null) {
      // An exact package lookup is tried first. When it fails and a class name was given, package
      // and class are joined and tried as one package name, for example "gui" and "browser" as
      // "gui.browser". If that works, the class slot is cleared.
      if (pm != null && (pa = pm.findPackage(fullNames[PACKAGE])) == null) {
        if (fullNames[CLASS] != null) {
          String classPackage = fullNames[PACKAGE] + '.' + fullNames[CLASS];
          if ((pa = pm.findPackage(classPackage)) == null) {
            classPackage = complete(classPackage, pm.packageNames());
            if (classPackage != null) pa = pm.findPackage(classPackage);
          }
          if (pa != null) {
            fullNames[PACKAGE] = classPackage;
            fullNames[CLASS]   = null;
          }
        }
        if (pa == null) {
          // pm is never null here, because the enclosing condition at 389 already required it.
          String pkg = complete(fullNames[PACKAGE], pm.packageNames());
          if (pkg != null && (pa=pm.findPackage(pkg)) != null)
            fullNames[PACKAGE] = pkg;
        }
      }
      if (pa == null) ok = false;
    }
    
    ClassManager cm = null;
    if (fullNames[CLASS] != null) {
      if (pa != null && (cm = pa.findClass(fullNames[CLASS])) == null) {
        String cls = complete(fullNames[CLASS], pa.classNames());
        if (cls != null && (cm=pa.findClass(cls)) != null)
          fullNames[CLASS] = cls;
      }
      // Also reached when no package was resolved. The class name is then tried as the last part
      // of a package name, and success clears the class slot instead of failing the whole path.
      if (cm == null) {
        // the class name may be the last part of a package name
        String pkg = pm != null ?
          complete(fullNames[PACKAGE]+'.'+fullNames[CLASS], pm.packageNames()) : null;
        if (pkg != null && (pa=pm.findPackage(pkg)) != null) {
          fullNames[PACKAGE] = pkg;
          fullNames[CLASS]   = null;
        }
        else ok = false;
      }
    }
    MethodManager mm = null;
    if (fullNames[METHOD] != null) {
      try {
        // An exact prototype match is tried first and leaves the method name unchanged. Only when
        // it fails is the name completed against the method names and looked up again by plain
        // name.
        if (cm != null && (mm = cm.findMethodByPrototype(fullNames[METHOD])) == null) {
          String meth = complete(fullNames[METHOD], cm.methodNames());
          if (meth != null && (mm=cm.findMethod(meth)) != null)
            fullNames[METHOD] = meth;
        }
      }catch(BriletoException e){ }
      // An exception during the lookup is ignored, so it counts the same as not finding the
      // method.
      if (mm == null) ok = false;
    }
    
    // The host is dropped in the result, and the source file comes from the class's parent through
    // the constructor.
    return ok ? new CodePath(null,pm,pa,cm,mm) : null;
  }

  /**
   * Returns the first name matching the given prefix. With '*' in the prefix
   * the pieces between the stars must occur in order; otherwise the prefix
   * must start the name or follow a space in it.
   */
  private static String complete(String prefix, Enumeration names) {
    // A star switches from prefix matching to ordered-substring matching that is not tied to the
    // start of the name. For example, "Br*Act" matches "BrowserActions": "Br" is found at 0 so
    // offs becomes 2, then "Act" is found at 7.
    boolean wild = prefix.indexOf('*') == -1 ? false : true;
    String name;
    while (names.hasMoreElements()) {
      int pos, offs = 0;
      // Names are tried in enumeration order, and the first one that matches is returned, even if
      // later names match too.
      name = (String)names.nextElement();
      if (wild) {
        StringTokenizer pieces = new StringTokenizer(prefix,"*");
        boolean ok = true;
        while (pieces.hasMoreTokens()) {
          String piece = pieces.nextToken();
          if (piece.length() == 0) offs = 0;
          else
          if ((pos=name.indexOf(piece,offs)) != -1) offs = pos + piece.length();
          else { ok = false; break; }
        }
        if (ok) return name;
      } else while (true) {
        // Without a star, the prefix may match at the start or just after any space. For "ma"
        // against "x ma": the match at 0 fails, the space at 1 moves offs to 2, and the match at 2
        // succeeds.
        if (name.startsWith(prefix,offs)) return name;
        else
        if ((pos=name.indexOf(' ',offs)) >= 0) offs = pos+1;
        else break;
      } 
    }
    return null;
  }
  
  public CodePath projectCodePath() {
    // These views keep the upper levels and drop the lower ones; the constructor takes the source
    // file again from the class, so only classCodePath keeps one.
    return new CodePath(hostManager,projectManager,null,null,null);
  }
  
  public CodePath packageCodePath() {
    return new CodePath(hostManager,projectManager,packageManager,null,null);
  }

  public CodePath classCodePath() {
    return new CodePath(hostManager,projectManager,packageManager,classManager,null);
  }

  /**
   * Substitues the manager instance in the curent CodePath and sets all
   * managers of the given instance. If 'manager' is null all subordinate
   * managers and the current manager are set to null.
   *
   * @return  true if manager could be set, false otherwise
   */
  public boolean setManager(Manager manager) {
    // A SourceFileManager matches none of these types and gives false. Each setter also looks up
    // the levels below it again, by name, inside the new manager.
    if (manager != null) {
      if (manager instanceof MethodManager)       methodManager((MethodManager)manager);
      else
      if (manager instanceof ClassManager)        classManager((ClassManager)manager);
      else
      if (manager instanceof PackageManager)      packageManager((PackageManager)manager);
      else
      if (manager instanceof ProjectManager)      projectManager((ProjectManager)manager);
      else
      return false;
    }
    else {
      // Null clears only the deepest level that is set, plus whatever sits below it. With a class
      // and a method set, only the method is cleared; a further call clears the class.
      if (methodManager != null)       methodManager((MethodManager)null);
      else
      if (classManager != null)        classManager((ClassManager)null);
      else
      if (packageManager != null)      packageManager((PackageManager)null);
      else
      if (projectManager != null)      projectManager((ProjectManager)null);
      else
      return false;
    }
    return true;
  }
  
  public Manager getManager() {
    // Returns the deepest level that is set; the source file ranks between class and package, so a
    // path with only a source file and its parents returns the source file.
    if (methodManager != null)    return methodManager;
    if (classManager != null)     return classManager;
    if (sourceFileManager != null) return sourceFileManager;
    if (packageManager != null)   return packageManager;
    if (projectManager != null)     return projectManager;
    return null;
  }
  
  public ProjectManager projectManager() { return projectManager; }
  public PackageManager packageManager() { return packageManager; }
  public SourceFileManager sourceFileManager() { return sourceFileManager; }
  public ClassManager classManager() { return classManager; }
  public MethodManager methodManager() { return methodManager; }

  public ProjectManager projectManager(String prj)  {
    return projectManager(SystemManager.findProject(prj));
  }
  
  /**
   * Changing the project looks up the current package by name in the new project, and that
   * cascades down to class and method. If the new project has no package with that name, package,
   * class and method all become null.
   */
  public ProjectManager projectManager(ProjectManager projectManager) {
    this.projectManager = projectManager;
    packageManager(
      this.packageManager != null ?
        this.packageManager.name() : null
    );
    return this.projectManager;
  }

  public PackageManager packageManager(String pack) {
    return packageManager(
      this.projectManager != null ?
        this.projectManager.findPackage(pack) : null
    );
  }

  /**
   * The class is looked up again by its old name in the new package, which also re-resolves the
   * method and resets the source file.
   */
  public PackageManager packageManager(PackageManager packageManager) {
    this.packageManager = packageManager;
    classManager(
      this.classManager != null ?
        this.classManager.name() : null
    );
    return this.packageManager;
  }

  public ClassManager classManager(String cls) {
    return classManager(
      this.packageManager != null ?
        this.packageManager.findClass(cls) : null
    );
  }

  /**
   * The method is looked up again by name in the new class before the source file is updated; the
   * lookup reads this.classManager, so the assignment must come first.
   */
  public ClassManager classManager(ClassManager classManager) {
    this.classManager = classManager;
    methodManager(
      this.methodManager != null ?
        this.methodManager.name() : null
    );
    sourceFileManager = this.classManager != null ? (SourceFileManager)this.classManager.parent() : null;
    return this.classManager;
  }

  /**
   * A prototype match is tried first, then a plain-name match; a null prototype, no class, or a
   * failed lookup leaves the method null.
   */
  public MethodManager methodManager(String prototype) {
    MethodManager mm = null;
    if (prototype != null && classManager != null) {
      try {
        mm = classManager.findMethodByPrototype(prototype);
        if (mm == null) mm = classManager.findMethod(prototype);
      } catch (BriletoException e) { mm = null; }
    }
    return methodManager(mm);
  }

  public MethodManager methodManager(MethodManager methodManager) {
    this.methodManager = methodManager;
    return this.methodManager;
  }

  public String projectName() {
    return projectManager != null ? projectManager.name() : null;
  }
  public String packageName() {
    return packageManager != null ? packageManager.name() : null;
  }
  public String className()  {
    return classManager != null ? classManager.name() : null;
  }
  public String methodPrototype() {
    // Uses the method spec's prototype, which printShortString shows instead of the plain method
    // name.
    return methodManager != null ? methodManager.spec().prototype() : null;
  }
  
  public String fullClassName()  {
    // A missing level adds nothing, so a package without a class gives "pkg." and an empty path
    // gives "".
    return   (packageManager != null ? packageManager.name()+"." : "")
           + (classManager != null ? classManager.name() : "");
  }
  
  public String printString()  {
    StringBuffer sb = new StringBuffer();
    // Each part is followed by the separator for the next one, so project P, package a and class B
    // print as "P/a.B#". A source file is printed after '@' only when there is no class and no
    // method, for example "P/a.@File".
    if (hostManager != null) sb.append("//").append(hostManager).append('/');
    if (projectManager != null) sb.append(projectManager.name()).append('/');
    if (packageManager != null) sb.append(packageManager.name()).append('.');
    if (classManager != null)   sb.append(classManager.name()).append('#');
    if (methodManager != null)  sb.append(methodManager.name());
    else
    if (classManager == null && sourceFileManager != null)
      sb.append('@').append(sourceFileManager.name());
    return sb.toString();
  }
  
  public String printShortString() {
    // Gives the shortest useful label: the method prototype, else "package.Class", else the host,
    // project and package, with no trailing '.' after the package.
    if (methodManager != null) return methodPrototype();
    else
    if (classManager != null) {
      if (packageManager != null)
        return packageManager.name()+'.'+classManager.name();
      else
        return classManager.name();
    } else {
      StringBuffer sb = new StringBuffer();
      if (hostManager != null) sb.append("//").append(hostManager).append('/');
      if (projectManager != null) sb.append(projectManager.name()).append('/');
      if (packageManager != null) sb.append(packageManager.name());
      return sb.toString();
    }
  }

  /**
   * @param cp    names of a code path according to the <code>NAMES</code>
   *              order of code path names
   */
  public static String printString(String[] cp)  {
    // Uses the same separators as the instance form but has no source file. "P/a.B#" parses back
    // through pathToNames to project "P", package "a" and class "B"; the trailing '#' leaves the
    // method null.
    StringBuffer sb = new StringBuffer();
    if (cp[HOST] != null)  sb.append("//").append(cp[HOST]).append('/');
    if (cp[PROJECT] != null) sb.append(cp[PROJECT]).append('/');
    if (cp[PACKAGE] != null) sb.append(cp[PACKAGE]).append('.');
    if (cp[CLASS] != null)   sb.append(cp[CLASS]).append('#');
    if (cp[METHOD] != null)  sb.append(cp[METHOD]);
    return sb.toString();
  }
  
  /**
   * Returns true if all non-null components of the given CodePath are the
   * same as in this instance (methods are compared by name). In strict mode
   * the components that are null in the given CodePath must be null in this
   * instance too.
   */
  public boolean matches(CodePath cp, boolean strict) {
    // Project, package, source file and class are compared by identity, and methods only by name,
    // so two overloads with the same name match. The host is not compared. For example, a path for
    // package a matches a class path inside a only when strict is false.
    if (cp == null) return false;
    if (cp.projectManager != null)
      { if (projectManager == null || projectManager != cp.projectManager) return false; }
    else {
      if (strict && projectManager != null) return false;
    }
    if (cp.packageManager != null)
      { if (packageManager == null || packageManager != cp.packageManager) return false; }
    else {
      if (strict && packageManager != null) return false;
    }
    if (cp.sourceFileManager != null)
      { if (sourceFileManager == null || sourceFileManager != cp.sourceFileManager) return false; }
    else {
      if (strict && sourceFileManager != null) return false;
    }
    if (cp.classManager != null)
      { if (classManager == null || classManager != cp.classManager) return false; }
    else {
      if (strict && classManager != null) return false;
    }
    if (cp.methodManager != null && cp.methodManager.name() != null) {
      if (methodManager  == null ||
          methodManager.name() == null ||
          !methodManager.name().equals(cp.methodManager.name())
      ) return false;
    }
    else {
      if (strict && methodManager != null) return false;
    }
    return true;
  }
  
  public boolean matches(CodePath cp) { return matches(cp,true); }
  
  public boolean hasInfluenceOn(CodePath cp)  {
    return
         !(cp == null || projectManager == null
      || ((projectManager != cp.projectManager()) && packageManager != null)
      || ((packageManager != cp.packageManager()) && sourceFileManager != null)
      || ((sourceFileManager != cp.sourceFileManager) && classManager != null)
      );
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    // super.getClass() returns the runtime class, the same as getClass(), so the output starts
    // with "class" and the class name.
    sb.append(super.getClass());
    sb.append("[hostManager=").append(hostManager);
    sb.append(",projectManager=").append(getName(projectManager));
    sb.append(",packageManager=").append(getName(packageManager));
    sb.append(",sourceManager=").append(getName(sourceFileManager));
    sb.append(",classManager=").append(getName(classManager));
    sb.append(",methodManager=").append(getName(methodManager));
    sb.append(",path=").append(printString());
    sb.append(']');
    return sb.toString();
  }
  
  private static String getName(Manager m) {
    return m == null ? "null" : m.name();
  }
  
  public static void main(String[] args) {
    // Prints how the first argument is parsed and resolved; the method needs at least one
    // argument.
    CodePath cp = new CodePath(args[0]);
    System.out.println(cp.toString());
  }
}
