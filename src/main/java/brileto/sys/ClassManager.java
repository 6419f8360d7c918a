/*
 * Models one class of a source file as a node in a manager tree whose parent is the source file,
 * grandparent the package and great-grandparent the project; its first child is a HeaderManager
 * and the later children are its methods. The class text is kept either as a Vector of
 * SourceCodeRange gaps between methods, built by readFrom, or as one range after getCodeInternal
 * joins them. Most accessors call readSource first so the parent file is loaded and spec is
 * checked. Editing goes through setCode, which may hand the text to the first child or to the
 * package, and then resolves superclass and interface names, possibly importing classes and adding
 * method stubs. Binaries are located through the project's compile class path, and execute
 * launches the class with the java executable found at class load, either as an application with
 * main or as an applet through a generated HTML page.
 */
package brileto.sys;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import brileto.debug.DebuggerManager;
import brileto.lang.AccessFlags;
import brileto.lang.ClassSpec;
import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.lang.MethodSpec;
import brileto.util.Changes;
import brileto.util.CodeConverter;
import brileto.util.Compile;
import brileto.util.SourceCodeRange;
import brileto.util.StringSourceCode;
import brileto.util.Terminal;

/**
 * Manager of a class: keeps the source code of the class,
 * methods of the class and other persistent data
 */
public final class ClassManager extends Manager {
	/**
	 * Null only for the name-only constructor; readSource throws while it is null, so every
	 * accessor that calls readSource fails for such a manager.
	 */
	ClassSpec spec; // specification of the class
	/**
	 * Holds the Vector of gap ranges from readFrom until getCodeInternal replaces it with a single
	 * StringSourceCode; changed(Changes) replaces it too, and writeOn with open sets it to null.
	 */
	Object code; // SourceCodeRange or Vector of SourceCodeRange
	/**
	 * Line span of the whole class with both points -1, used by lineOffset and startLine; copyFrom
	 * keeps an edited Changes value here unless asked to refresh.
	 */
	SourceCodeRange range;
	/**
	 * Cleared at the start of every superClass() call and refilled by the lookup there or by
	 * resolveDependancy.
	 */
	ClassManager superClass; // cache of the super class manager

	/**
	 * Remembers the last super class name that could not be found, so the "Not found" message is
	 * shown once per distinct name rather than on every lookup.
	 */
	String unknownSuperClass; // super class name whose class is unknown

    // ---------------- for compilation and execution
    //
	private static String java = null; // path of java for execution
	/**
	 * Set only on Win32 and OS/2; it stays null elsewhere and is read only on the OS/2 branches.
	 */
	private static String javapm = null;
	/**
	 * True only when the java executable file exists at class load time.
	 */
	private static boolean canExecute; // is able to execute
	/**
	 * Grows by one for each applet launch, so each generated page name in a run differs, such as
	 * Foo.0.html and then Foo.1.html.
	 */
	private static int idNum; // counter for applet html file names

	static {
		// java is looked up in the bin directory of java.home
		String javaHome = System.getProperty("java.home") + File.separator
				+ "bin" + File.separator;
		// Windows and OS/2 need the .exe suffix on the executable name.
		if (SystemManager.onWin32 || SystemManager.onOS2) {
			java = javaHome + "java.exe";
			javapm = javaHome + "javapm.exe";
		} else {
			java = javaHome + "java";
		}
		// When the executable is missing, the path is reported on stderr only if the debug.execute
		// system property is "true".
		if (new File(java).exists()) {
			canExecute = true;
		} else if ("true".equals(System.getProperty("debug.execute"))) {
			System.err.println("debug.execute: not found " + java);
		}
	}

    /**
	 * 
	 * @return can execute by the specified java
	 */
    public static boolean canExecute() {
		return canExecute;
	}

    /**
	 * @return resolve dependancy by solve and import
	 */
	public boolean resolveDependancy() {
		// Re-checks the current spec's super class and interfaces, which can prompt the user and
		// add imports or method stubs.
		return resolveDependancy(spec);
	}

    /**
	 * construct
	 * @param parent parent manager
	 * @param spec a class specification
	 */
	public ClassManager(Manager parent, ClassSpec spec) {
		super(parent, spec.className());
		this.spec = spec;
	}

	/**
		read a class manager with its methods from a code reader
		@param sfm a parent of the new manager
		@param origin a reader positioned at the class description
		@return a class manager read from an origin
	*/

	static synchronized ClassManager readFrom(SourceFileManager sfm,
			CodeReader origin) throws DescriptionException {
		// Ranges cover the class text that is not inside any method, in source order; methods keep
		// their own text.
		Vector ranges = new Vector();
		sfm.file();

		// The header child is added before any method, so header() finds it as the first child.
		ClassSpec spec = new ClassSpec(origin.description());
		ClassManager cm = new ClassManager(sfm, spec);
		cm.addChild(new HeaderManager(cm));

		// sp and sl mark the start of the open gap, and -1 means no gap is open because the last
		// description read was a method.
		int sp = origin.startPoint();
		int sl = origin.startLine();

		// The class start line is kept apart because sp and sl are reused as the start of the open
		// gap.
		int ssl = sl;

		int d;
		// Each nested description is offered to MethodManager.readFrom, and the loop stops once
		// nextDescription returns less than 1.
		while ((d = origin.nextDescription()) >= 1) {

			int esp = origin.startPoint();
			int esl = origin.startLine() - 1;

			// A null result means the description is not a method, and its text stays part of the
			// surrounding class gap.
			MethodManager mm = MethodManager.readFrom(cm, origin, d);
			if (mm != null) {
				cm.addChild(mm);
				if (sp != -1) {
					ranges.addElement(new SourceCodeRange(sp, esp, sl, esl));
				}
				// Closing the gap here means text after the method begins a new gap only when the
				// next non-method description or the class end is reached.
				sp = sl = -1;
			}

            else {
				// The first non-method description after a method opens a new gap at its own start
				// point and line.
				if (sp == -1) {
					sp = esp;
					sl = esl + 1;
				}
			}

        }

		// After a trailing method no gap is open, so the last gap starts wherever the reader now
		// stands; the closing gap is always added, so the Vector is never empty.
		if (sp == -1) {
			sp = origin.startPoint();
			sl = origin.startLine();
		}

		int esp = origin.endPoint();
		int esl = origin.endLine();

		ranges.addElement(new SourceCodeRange(sp, esp, sl, esl));

		cm.code = ranges;
		// Points are -1 because only the line span is used, running from the class's start line to
		// its end line.
		cm.range = new SourceCodeRange(-1, -1, ssl, esl);

		return cm;
	}

	/**
		construct a class manager without a specification
		@param p a parant of the new manager
		@param n a class name
	*/

	public ClassManager(Manager p, String n) {
		super(p, n);
		spec = null;
		code = null;
	}

	ProjectManager projectManager() {
		// Relies on the tree shape class, source file, package, project; any other nesting makes
		// these casts fail.
		return (ProjectManager) parent().parent().parent();
	}

	PackageManager packageManager() {
		return (PackageManager) parent().parent();
	}

	/**
	 * 
	 * @return super class of the manager if exist
	 * @exception BriletoException
	 */
	public ClassManager superClass() throws BriletoException {

		// Cleared first so that a failed lookup leaves null rather than an earlier result.
		superClass = null;

		readSource();

		// Interfaces have no single super class, so null is returned even when superClassName is
		// set.
		if (spec.isInterface())
			return null;

		String superName = spec.superClassName();
		if (superName == null) {
			return null; // java.lang.Object
		}

		// Names without a dot, or with one only at index 0, are looked up as simple names;
		// otherwise the text before the last dot is the package, so java.awt.Frame gives package
		// java.awt and class Frame.
		int p = superName.lastIndexOf('.');

		if (p <= 0) {
			// The class's own package is searched before any import.
			if ((superClass = packageManager().findClass(superName)) != null) {
				return superClass;
			}

			{
				Vector imported = header().imported();
				// java.lang is appended to the imports, so it is searched after every explicit
				// import entry.
				imported.addElement(PackageManager.findPackage("java.lang"));

				Enumeration e = imported.elements();
				while (e.hasMoreElements()) {
					Object iclm = e.nextElement();
					// An import entry is either a single class, matched on its simple name, or a
					// package, searched by findClass.
					if (iclm instanceof ClassManager) {
						if (((ClassManager) iclm).name().equals(superName)) {
							superClass = ((ClassManager) iclm);
							return superClass;
						}
					} else if (iclm instanceof PackageManager) {
						superClass = ((PackageManager) iclm)
								.findClass(superName);
						if (superClass != null)
							return superClass;
					}
				}
			}
		} else {
			PackageManager pm = PackageManager.findPackage(superName
					.substring(0, p));
			if (pm != null) {
				if ((superClass = pm.findClass(superName.substring(p + 1))) != null)
					return superClass;
			}
		}

		// A missing super class is reported but not an error; null is returned as for a class
		// without a super class.
		if (unknownSuperClass == null || !unknownSuperClass.equals(superName)) {
			SystemManager.information("Not found super class " + superName
					+ " for class " + name + " .");
			unknownSuperClass = superName;
		}

		return null;
	}

	HeaderManager header() {
		// Creates the header lazily when there are no children and otherwise treats the first
		// child as the header.
		if (child == null) {
			addChild(new HeaderManager(this));
		}
		return (HeaderManager) child;
	}

	/**
		Make an enumration for the superclasses, interfaces and imported classes
        @param methodName a method looked up in each class, or null for the classes alone
		@return Enumration a SuperClassEnumerator enumerator for the class
	*/

	public Enumeration hierarchy(String methodName) {
		return new HierarchyEnumerator(this, methodName);
	}

	/**
	 * 
	 * @param project a file of the project path
	 * @return a file of a binary for the class of the class manager
	 */
	BriletoFile binaryFile(BriletoFile project) {
		// With a compile.class.path.<project> property set, the class file lies under that path
		// plus the package path, or the path alone for a class with no package declaration;
		// otherwise it lies directly in the given directory.
		String classPath = classPathProperty();
		if (classPath != null) {
			project = BriletoFile.create(classPath, header().packageName() == null ? ""
					: packageManager().path);
		}
		return BriletoFile.create(project, name + ".class");
	}

	BriletoFile binaryPath() {
		String classPath = classPathProperty();

		if (classPath != null) {
			return BriletoFile.create(classPath, header().packageName() == null ? ""
					: packageManager().path);
		} else {
			// Without a class path property, binaries live beside the source file.
			return ((SourceFileManager) parent).directory();
		}
	}

	String classPathProperty() {
		String pro = projectManager().name();
		// The property key carries the project name, so a project named demo reads
		// compile.class.path.demo.
		return Compile.getInstance(pro).getCompileProperties()
				.getParsedString("compile.class.path." + pro);
	}

	/**
	 * @return a class path which has the sub path of the class
	 */
	public CodePath getCodePath() {
		if (parent != null) {
			// The parent builds the path for the outer levels and this class only fills in its own
			// slot.
			CodePath path = parent.getCodePath();
			path.classManager(this);
			return path;
		} else {
			return new CodePath(null, null, null, this, null);
		}
	}

	public boolean isEditable() {
		if (parent != null)
			return parent.isEditable();
		else
			return false;
	}

	/**
	 * 
	 * @param lastEdited last edited time of the manager
	 * @param project file path of the last project
	 * @return this is updated or not from last check
	 */
	boolean isUpdatedAfterLastCompilation(long lastEdited, BriletoFile project) {
		// An unsaved edit counts as updated whatever the binary says.
		if (isChanged())
			return true;

		File f = binaryFile(project);

		// Needs a rebuild when the class file is missing or older than lastEdited; equal times
		// count as up to date.
		return !(f.exists() && f.lastModified() >= lastEdited);
	}

    /**
	 * overrides setCode of Manager
	 * @param code a code of class
	 */

	public Manager setCode(String code) throws BriletoException {

		ClassSpec newSpec;
		Manager cm;
		CodeReader cr = new CodeReader(code);

		String description;

		// A result of 0 or less means no class-level description was found, so the text is handed
		// to the first child to be parsed as other code.
		int nest = cr.nextDescription();
		if (nest <= 0) {
			return tryForMethod(code);
		}

		description = cr.description();

		if (nest > 0)
			cr.nextDescription(false);

		// After skipping the class body, any further description means the text holds more than
		// one top-level declaration.
		if (cr.nextDescription() >= 0)
			throw new DescriptionException(
					"too many description or not enough open brace");

		try {
			newSpec = new ClassSpec(description);
		}

		catch (DescriptionException de) {
			String msg = de.getMessage();

			// Spec parse failures that look like a method signature, by the missing keyword or by
			// parentheses, are retried as method code; others are rethrown with the message alone.
			if (msg.equals("'class' or 'interface' expected")
					|| description.indexOf('(') >= 0
					|| description.indexOf(')') >= 0) {
				return tryForMethod(code);
			}

			throw new DescriptionException(msg);
		}

		// A different class name does not rename this class; the package creates a separate class
		// from the text.
		if (!newSpec.className().equals(spec.className())) {
			return packageManager().createClass(newSpec, code);
		}

		// The text is registered through changed before dependencies are checked, so an abort
		// returns null while spec still holds the old specification.
		cm = this.changed(code);

		if (!resolveDependancy(newSpec))
			return null;

		this.spec = newSpec;

		return cm;
	}

	private Manager tryForMethod(String code) throws BriletoException {
		// Delegates to the first child, which header() treats as the header manager.
		return child.setCode(code);
	}

	private boolean resolveDependancy(ClassSpec newSpec) {
		String superName = newSpec.superClassName();
		Vector imported = header().imported();

		Vector newImported = new Vector();

		if (superName != null) {
			// An interface may extend several types, so its super name is split on commas and
			// whitespace; the appended space makes the tokenizer see a final separator.
			if (newSpec.isInterface()) {
				StringTokenizer low = new StringTokenizer(superName + " ",
						", \t\n\r");
				while (low.hasMoreTokens()) {
					if (resolveDependancy(low.nextToken(), newImported, imported))
						continue;
					return false;
				}
			} else if (!resolveDependancy(superName, newImported, imported))
				return false;

			// newImported holds only classes the user chose to import, so the super class is set
			// from there only after such an import; otherwise it is cleared.
			if (newImported.size() > 0) {
				Object iclm = newImported.firstElement();
				if (iclm instanceof ClassManager) {
					superClass = (ClassManager) iclm;
				} else {
					superClass = ((PackageManager) iclm).findClass(superName);
				}
			} else
				superClass = null;
		}

		String interfaceNames = newSpec.interfaceNames();

		if (interfaceNames != null) {

			// Every implemented interface must resolve too; the first refusal aborts the whole
			// check.
			StringTokenizer ton = new StringTokenizer(interfaceNames, ", \t\n\r");

			while (ton.hasMoreTokens()) {

				if (resolveDependancy(ton.nextToken(), newImported, imported))
					continue;

				return false;
			}
		}

		// The header receives both the newly chosen and the existing imports and merges them.
		header().resolveImports(newImported, imported);

		return true;
	}

	private boolean resolveDependancy(String superName, Vector newImported,
			Vector imported) {
		ClassManager cm = null;
		ClassManager iclm = null;

		PackageManager ownPm = packageManager();
		PackageManager pm = ownPm;
		Enumeration e;

		int p = superName.lastIndexOf('.');

		// Simple names are searched in the class's own package first and then in every package
		// from allPackages, which may revisit the own package.
		if (p == -1) {
			e = PackageManager.allPackages();
			while (true) {
				if ((cm = pm.findClass(superName)) != null) {
					// A match in the own package, in java.lang or through an existing class or
					// package import is accepted silently; any other match asks whether to import
					// it.
					if (pm == ownPm || pm.name().equals("java.lang")
							|| imported.contains(cm) || imported.contains(pm))
						break;

					if (SystemManager.confirm("Class " + superName
							+ " found in package " + pm.name() + ".\n",
							"Import", "Ignore")) {
						iclm = cm;
						break;
					} else
						cm = null;
				}

				if (!e.hasMoreElements()) {
					break;
				}

				pm = (PackageManager) e.nextElement();
			}
		}

		else {

			String packageName = superName.substring(0, p);

			if ((pm = PackageManager.findPackage(packageName)) == null) {
				SystemManager.information("Package " + packageName
						+ " not found.\n"
						+ "Could not resolve dependancy for: " + superName);
			} else if ((cm = pm.findClass(superName.substring(p + 1))) == null) {
				SystemManager.information("Class " + superName + " not found.\n"
						+ "Could not resolve dependancy for: " + superName);
			}
		}

		if (cm == null) {

			// An unresolved qualified name is accepted after the message already shown, while an
			// unresolved simple name asks the user whether to proceed.
			if (superName.indexOf('.') >= 0)
				return true;

			return SystemManager.confirm("Class " + superName
					+ " has not been imported yet.\n" + "Proceed it?",
					"Proceed", "Abort");
		} else if (!spec.isInterface()) {
			// Stubs are generated only while this class's current spec is not an interface.
			resolveMethodsFrom(cm);
		}

		if (iclm != null) {
			newImported.addElement(iclm);
		}

		return true;
	}

	/**
	 * Adds method stubs to this class for what a super type demands: for an interface super,
	 * methods found neither here nor in the hierarchy, after one Yes/No question, where No stops
	 * everything; for a class super, its abstract methods missing here, with no question. Any
	 * BriletoException silently ends the pass.
	 */
	private void resolveMethodsFrom(ClassManager superCM) {
		try {
			boolean ask = false, asked = false;

			if (superCM.spec().isInterface()) {
				ask = true;
			}

			Enumeration e = superCM.methods();
			while (e.hasMoreElements()) {
				MethodManager mm = (MethodManager) e.nextElement();
				MethodSpec spec = mm.spec();

				// && binds tighter than ||, so this reads as two alternatives, one for interface
				// supers and one for abstract methods of class supers.
				if (ask && findMethod(spec.identityName()) == null
						&& !hierarchy(spec.identityName()).hasMoreElements()
						|| !ask && spec.isAbstract()
						&& findMethod(spec.identityName()) == null) {
					if (ask && !asked) {
						if (!SystemManager.confirm(
								"Create methods stubs for "
										+ superCM.spec().className() + "?",
								"Yes", "No")) {
							return;
						}
						asked = true;
					}

					CodeReader b = new CodeReader(mm.getCode());
					b.nextDescription();

					String desc = b.description();

					if (spec.isAbstract()) {
						// Removes the word abstract and the one character after it, so "abstract
						// int size()" becomes "int size()".
						int p = desc.indexOf("abstract");
						desc = desc.substring(0, p)
								+ desc.substring(p + "abstract".length() + 1);
					}

					// Interface methods are implicitly public, so the stub is made public
					// explicitly where the spec does not say so.
					if (ask && !spec.isPublic()) {
						desc = "public " + desc;
					}

					MethodSpec newSpec = new MethodSpec(desc, name());

					MethodManager stub = new MethodManager(this, newSpec);
					addChild(stub);

					StringBuffer ct = new StringBuffer();

					ct.append("    /**\n");
					ct.append("     * " + superCM.fullClassName() + " stuff\n");
					ct.append("     */\n");
					ct.append("    ");
					ct.append(desc);
					ct.append(" {\n");

					// A method with a default return value gets a return statement so the stub
					// body compiles; a null value gives an empty body.
					String rv = spec.defaultReturnValue();
					if (rv != null) {
						ct.append("	return ");
						ct.append(rv);
						ct.append(";\n");
					}

					ct.append("    }\n");

					// The stub is added as a child before its text is registered through created.
					stub.created(ct.toString());
				}
			}

		} catch (BriletoException te) {
			return;
		}

		return;
	}

	/**
		get a code string of all the claas
	 * @exception BriletoException
	*/

	protected String getCodeInternal() throws BriletoException {

		readSource();

		// A null parent means the class was detached from its source file.
		if (parent == null)
			throw new BriletoNotFoundException("class " + name()
					+ " seems to have been removed");

		BriletoFile file = file();

		// The first call joins the gaps into one string and stores it as a single
		// StringSourceCode, so later calls skip this branch.
		if (code instanceof Vector) {
			Enumeration ranges;
			StringBuffer cc;

			cc = new StringBuffer();
			ranges = ((Vector) code).elements();
			while (ranges.hasMoreElements()) {
				SourceCodeRange range = (SourceCodeRange) ranges.nextElement();
				cc.append(range.getCode(file));
			}

			String code = cc.toString();
			// esl points at the character just before the last closing brace.
			int esl = code.lastIndexOf('}') - 1;

			if (esl > 0) {
				char p2 = code.charAt(esl - 1), p1 = code.charAt(esl);
				// When that character and the one before it form a blank line, as two LF, two CR
				// or two CRLF pairs, the text before it is trimmed; for example "class A {\n  int
				// x;\n\n}" becomes "class A {\n  int x;\n}". The trim also removes leading
				// whitespace of the class text.
				if (p2 == '\n' && p1 == '\n' || p2 == '\r' && p1 == '\r'
						|| esl > 3 && p2 == '\r' && p1 == '\n'
						&& code.charAt(esl - 3) == '\r'
						&& code.charAt(esl - 2) == '\n') {
					code = code.substring(0, esl).trim() + code.substring(esl);
				}
			}

			this.code = new StringSourceCode(code);
		}

		return ((SourceCodeRange) this.code).getCode(file);
	}

	public void sync() {
		if (parent != null)
			parent.sync();
	}

	/**
		read the code string from a file
		@exception BriletoException
	*/

	public void readSource() throws BriletoException {

		// Loading goes through the source file, which may rebuild this manager's spec and ranges.
		if (parent != null)
			((SourceFileManager) parent).readSource();

		if (spec == null)
			throw new BriletoNotFoundException(
					"Class not found in the source file");
	}

	void copyFrom(ClassManager cm, boolean reflesh, boolean verbose)
			throws BriletoException {
		Vector children = new Vector();
		Hashtable brothers = new Hashtable();

		// Merges a freshly parsed copy into this manager: methods matched by name keep their
		// manager objects and take the new content; new ones are adopted by reassigning parent.
		Enumeration e = cm.methods();
		while (e.hasMoreElements()) {
			MethodManager originMM = (MethodManager) e.nextElement();

			// Unlike methods(), findMethod does not call readSource first.
			MethodManager newMM = findMethod(originMM.name());

			if (newMM != null) {
				newMM.copyFrom(originMM, reflesh);
				children.addElement(newMM);
				brothers.put(newMM.name(), newMM);
			} else {
				if (verbose) {
					SystemManager.messageln("    + " + originMM.name());
				}

				originMM.parent = this;
				children.addElement(originMM);
				brothers.put(originMM.name(), originMM);
			}
		}

		e = children();
		String lastName = null;
		while (e.hasMoreElements()) {
			MethodManager mm = (MethodManager) e.nextElement();
			// An old method missing from the new parse survives only if it has unsaved edits; it
			// is placed after its previous sibling, so old order a, b, x, c with x edited and
			// absent becomes a, b, x, c again.
			if (!brothers.containsKey(mm.name())) {
				if (mm.isChanged()) {
					// A kept method with no previous sibling has no anchor, and only an internal
					// error is reported.
					if (lastName != null)
						children.insertElementAt(mm, children
								.indexOf(brothers
										.get(lastName)) + 1);
					else {
						SystemManager.exception(new BriletoException(
								"brileto internal error"));
					}

					if (verbose) {
						SystemManager.messageln("    ! " + mm.name());
					}
				} else {
					// Unedited methods that vanished from the source are detached by clearing
					// their parent.
					mm.parent = null;
					if (verbose) {
						SystemManager.messageln("    - " + mm.name());
					}
				}
			}
			lastName = mm.name();
		}

		e = children.elements();
		// The child and brother links are rebuilt from the merged list, which replaces the
		// previous children wholesale.
		child = (Manager) e.nextElement();
		Manager mm = child;
		while (e.hasMoreElements()) {
			mm.brother = (Manager) e.nextElement();
			mm = mm.brother;
		}
		mm.brother = null;
		spec = cm.spec;
		code = cm.code;
		// An edited range, a Changes, is kept unless reflesh is set.
		if (reflesh || !(range instanceof Changes))
			range = cm.range;
	}

	/**
		a file of the parent manager
		@return a file of the parent manager
		@see SourceFileManager#file()
	*/

	public BriletoFile file() {
		if (parent != null)
			return ((SourceFileManager) parent).file();
		else
			return null;
	}

	/**
		a list of methods of the class
		@return Enumeration a Enumeration for the list of methods
	*/

	public Enumeration methods() throws BriletoException {
		readSource();
		return children();
	}

	/**
		a list of methods names of the class
		@return Enumeration a Enumeration for the list of methods names
	*/

	public Enumeration methodNames() throws BriletoException {
		readSource();
		return childNames();
	}

	/**
		a list of methods prototypes in the acceptable access flags for a caller
		@param callerAF a set of an access flags for a caller
		@return Enumeration a Enumeration for the list of methods
	*/

	public Enumeration methodPrototypes(AccessFlags callerAF)
			throws BriletoException {
		readSource();
		// The enumerator starts from the first child and filters by the caller's access flags.
		return new MethodPrototypeEnumerator(child, callerAF);
	}

	/**
		a number of the methods in the class
		@return the number of methods in the class
	*/

	public int numMethods() throws BriletoException {
		readSource();
		return numChildren();
	}

	/**
		find a method with identity which is name and parameter types to seek
	    @param finding name of a method with parameter types
		@return an instance of MethodManager with name of a method to seek
	*/

	public MethodManager findMethod(String finding)
			throws BriletoNoClassException {
		return (MethodManager) findChild(finding);
	}

	/**
		find a method with a prototype
	    @param proto prototype of a method
		@return an instance of MethodManager with the prototype to seek
	*/

	public MethodManager findMethodByPrototype(String proto)
			throws BriletoException {
		readSource();
		Enumeration mms = methods();
		MethodManager mm;
		while (mms.hasMoreElements()) {
			mm = (MethodManager) mms.nextElement();
			// Prototypes are compared as exact strings, such as "void main(String[])".
			if (mm.spec().prototype().equals(proto))
				return mm;
		}
		return null;
	}

	/**
		chnage order of methods in the class
		@param methods an Enumeration for the new order of method to register
	*/

	public void changeMethodsOrder(Enumeration methods) {

		if (methods.hasMoreElements()) {
			try {
				// The current text is passed back through setCode before relinking, which
				// re-checks dependencies and may prompt.
				this.setCode(getCodeInternal());
				// The enumeration becomes the complete child list, so it must include the header
				// and every method; anything left out is unlinked.
				child = (Manager) methods.nextElement();
				Manager c = child;
				while (methods.hasMoreElements()) {
					c.brother = (Manager) methods.nextElement();
					c = c.brother;
				}
				c.brother = null;
			} catch (BriletoException te) {
				SystemManager.exception(te);
			}
		}
	}

	/**
		specification of a class
		@return ClassSpec a specification of a class
	*/

	public ClassSpec spec() throws BriletoException {
		readSource();
		return spec;
	}

	/**
		replace the code of the class and mark it as changed
	*/

	public void changed(Changes source) {

		this.code = source;
		this.changed();

	}

	public boolean isChanged() {
		// Change state is kept by the source file, not per class.
		return parent().isChanged();
	}

	public void changed() {

		parent.changed();

	}

	public void writeOn(PrintStream out, boolean open) throws IOException {

		String code = getCode();

		int lastBrace = code.lastIndexOf('}');

		// Every class after the first one in its file is preceded by a blank line.
		if (parent().child != this) {
			out.println("");
		}

		// Writes the class text up to the last brace, then each child's text, then the closing
		// brace, so the methods land inside the body.
		out.write(CodeConverter.toBytes(code.substring(0, lastBrace).trim()));
		out.println("");

		for (Enumeration e = child.brothers(); e.hasMoreElements();) {
			((MethodManager) e.nextElement()).writeOn(out, open);
		}

		out.write(CodeConverter.toBytes(code.substring(lastBrace).trim()));
		out.println("");

		// After an open write, the range is marked synced and disposed, and code becomes null.
		if (open) {
			((SourceCodeRange) this.code).synced();
			((SourceCodeRange) this.code).dispose();
			this.code = null;
		}
	}

	public int lineOffset(int sourceLine) throws BriletoException {
		readSource();

		if (sourceLine <= range.endLine()) {
			return sourceLine - range.startLine();
		} else
			return sourceLine + 1;
	}

	public int startLine() {
		return range.startLine();
	}

	public String fullClassName() {
		Manager pm = packageManager();
		// Classes in the top directory package have no package prefix.
		if (pm instanceof TopDirPackageManager) {
			return name();
		} else
			return pm.name() + "." + name();
	}

	public boolean hasMainMethod() {
		try {
			if (findMethodByPrototype("void main(String[])") != null) {
				return true;
			}
		} catch (BriletoException te) {
		}
		return false;
	}

	public boolean isApplet() {
		String cn;
		Enumeration e = hierarchy(null);
		while (e.hasMoreElements()) {
			cn = ((CodePath) e.nextElement()).fullClassName();
			// The first hierarchy entry in a java package decides: java.applet.Applet gives true,
			// while any other such name, such as java.lang.Object, gives false.
			if (cn.startsWith("java.")) {
				return cn.equals("java.applet.Applet");
			}
		}
		return false;
	}

	public boolean isInterface() {
		try {
			if (spec().isInterface()) {
				return true;
			}
		} catch (BriletoException te) {
		}
		return false;
	}

	public boolean execute(String argument, DebuggerManager debugger) {
		if (!canExecute)
			return false;

		if (argument == null)
			argument = "";

		// The class file is resolved from the source file's directory, or from the compile class
		// path property.
		File file = binaryFile(((SourceFileManager) parent).directory());

		if (!file.exists()) {
			SystemManager
					.information("no class file\nneed to be compiled before execute");
			return false;
		}

		// When the source is newer, choosing "Abort to execute" returns false and "Execute" runs
		// the stale binary.
		if (((SourceFileManager) parent).file().lastModified() > file
				.lastModified()) {
			if (SystemManager
					.confirm(
							"source file is newer than compiled class file\nshould compile before execute",
							"Abort to execute", "Execute")) {
				return false;
			}
		}

		// The class is named fully qualified only when the header declares a package.
		String className = (header().packageName() == null ? name
				: fullClassName());
		String classPath = classPathProperty();
		if (classPath == null) {
			classPath = projectManager().path;
		}
		// The system CLASSPATH is appended after the project or property path.
		classPath = classPath + SystemManager.PATHSEPARATOR
				+ SystemManager.CLASSPATH;

		ClassSpec spec;

		try {
			if (hasMainMethod()) {
				if (java == null) {
					SystemManager
							.information("No interpritor found. Abort.");
					return false;
				}

				// Without a debugger the class runs in a new Terminal, and on OS/2 applets and AWT
				// users run through javapm.
				if (debugger == null) {
					String javaTo = java;
					if (SystemManager.onOS2) {
						if (isApplet()
								|| SystemManager.confirm(
										"Does this class use AWT?\n",
										"Use AWT", "No")) {
							javaTo = javapm;
						}
					}
					String commandline = javaTo + " -classpath " + classPath
							+ " " + className + " " + argument;
					if ("true".equals(System.getProperty("debug.execute"))) {
						System.err.println("debug.execute: " + commandline);
					}
					Terminal t = new Terminal(commandline, "Execution: "
							+ className);
					t.show();
				} 
				else {
					debugger.runClass(className, classPath, argument);
				}
				return true;
			} else {
				try {
					spec = spec();
				} catch (BriletoException ste) {
					spec = null;
				}

				if (spec == null) {
					SystemManager.information("Class " + className
							+ " has no spec", "Abort");
					return false;
				}

				spec.superClassName();

				// A class without main is run only if it is an applet; otherwise false is returned
				// with no message.
				if (!isApplet()) {
					return false;
				}
			}

			// Applet pages are written to a .tmp directory in the profile directory, created on
			// first use.
			File contextDir = new File(SystemManager.profileDirectory(), ".tmp");

			if (!contextDir.exists()) {
				if (!contextDir.mkdir()) {
					SystemManager
							.information("Could not create temporaly directory for applets in profile directory.\nAborted");
					return false;
				}
				SystemManager
						.information("Created temporaly directory for applets in profile directory.");
			}

			String htmlFilename = contextDir.getPath() + File.separator
					+ className + "." + (idNum++) + ".html";

			PrintStream ps = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(htmlFilename)));

			try {
				ps.print("<APPLET CODE=\"");
				ps.write(CodeConverter.toBytes(className));
				ps.print("\" ");
				// Width and height default to 100 unless the argument text supplies them, and the
				// whole argument is then written as tag attributes.
				if (argument.indexOf("width=") < 0) {
					ps.print("width=100 ");
				}
				if (argument.indexOf("height=") < 0) {
					ps.print("height=100 ");
				}
				ps.write(CodeConverter.toBytes(argument));
				ps.print(">\n</APPLET>\n");
			} finally {
				ps.close();
			}

			if (debugger == null) {
				String fileUrl;

				if (SystemManager.onWin32) {
					classPath = '"' + classPath + '"';
					fileUrl = '"' + "file:" + '\\' + htmlFilename + '"';
				} else {
					String filePath = htmlFilename.replace(File.separatorChar,
							'/').replace(':', '|');
					fileUrl = "file://" + filePath;

					if (SystemManager.onOS2) {
						classPath = '"' + classPath + '"';
						fileUrl = '"' + fileUrl + '"';
					}
				}

				String javaTo = java;

				if (SystemManager.onOS2) {
					javaTo = javapm;
				}
                String commandline = javaTo
						+ " -classpath "
						+ classPath
						+ " sun.applet.AppletViewer " + fileUrl;
				if ("true".equals(System.getProperty("debug.execute"))) {
					System.err.println("debug.execute: " + commandline);
				}
				Terminal t = new Terminal(commandline, "Execution: "
						+ className);
				t.show();
			} 
			else {
				debugger.runApplet(className, classPath, htmlFilename);
			}
			return true;
		} catch (IOException e) {
			// The IOException comes from writing the page or starting the Terminal.
			SystemManager.information("Failed to execute " + className,
					"Abort");
		}
		return false;
	}

	/**
	 * Runs the class as an applet in the viewer with a caller-supplied HTML page; unlike execute,
	 * the class file is looked up only beside the source file and the class path property is not
	 * consulted.
	 */
	public void executeWithHTML(String context, DebuggerManager debugger) {
		if (context == null) {
			context = "";
		}

		String className = fullClassName();

		File file = BriletoFile.create(((SourceFileManager) parent).absolutePath());

		String projectPath = file.getParent();

		File classFile = BriletoFile.create(projectPath + File.separator + name()
				+ ".class");

		if (!classFile.exists()) {
			SystemManager
					.information("no class file\nneed to compile before execute");
			return;
		}

		if (file.lastModified() > classFile.lastModified()) {
			if (SystemManager
					.confirm(
							"source file is newer than compiled class file\nshould compile before execute",
							"Abort to execute", "Execute")) {
				return;
			}
		}

		// A class with a package runs from the project path with its full name; otherwise from the
		// source directory with its simple name.
		if (header().packageName() != null) {
			projectPath = projectManager().absolutePath();
		} else {
			className = name;
		}

		String classPath = projectPath + SystemManager.PATHSEPARATOR
				+ SystemManager.CLASSPATH;

		ClassSpec spec;

		try {
			spec = spec();
		} catch (BriletoException ste) {
			spec = null;
		}

		if (spec == null) {
			SystemManager.information("Class " + className + " has no spec",
					"Abort");
			return;
		}

		spec.superClassName();

		if (!isApplet()) {
			SystemManager.information(className + " is not an applet.",
					"Abort");
			return;
		}

		if (debugger == null) {
			String fileUrl;

			if (SystemManager.onWin32) {
				fileUrl = '"' + "file:" + '\\' + context + '"';
			} else {
				String filePath = context.replace(File.separatorChar, '/')
						.replace(':', '|');
				fileUrl = "file://" + filePath;
				if (SystemManager.onOS2) {
					fileUrl = '"' + fileUrl + '"';
				}
			}

			String javaTo = java;

			if (SystemManager.onOS2) {
				javaTo = javapm;
			}
            String commandline = javaTo + " -classpath "
					+ classPath + " sun.applet.AppletViewer " + fileUrl;
			try {
				if ("true".equals(System.getProperty("debug.execute"))) {
					System.err.println("debug.execute: " + commandline);
				}
				Terminal t = new Terminal(commandline, "Execution: "
						+ className);
				t.show();
				return;
			} catch (IOException ioe) {
				SystemManager.information("Failed to execute " + className,
						"Abort");
				return;
			}
		}
		else {
			debugger.runApplet(className, classPath, context);
		}
	}

    /**
	 * change a name for the class
	 */
	public Manager rename(String newname) throws BriletoException {

		// A name already taken in the package aborts with null before anything is changed.
		ClassManager existingClass = packageManager().findClass(newname);
		if (existingClass != null) {
			SystemManager.information("Class " + newname
					+ " already exists. Aborted.");
			return null;
		}

		// Old binaries are deleted first, so an abort on a failed file rename leaves the class
		// without compiled files.
		removeClassFiles();

		// Only public classes rename the source file, to newname.java.
		if (spec.isPublic()) {
			try {
				parent.rename(newname + ".java");
			} 
			catch (BriletoException te) {
				SystemManager.information(te.getMessage() + ". Aborted");
				return null;
			}
		}

		for (Enumeration e = methods(); e.hasMoreElements();) {
			MethodManager mm = (MethodManager) e.nextElement();
			// Constructors carry the class name, so each one is renamed with it.
			if (mm.spec().isConstructor()) {
				mm.rename(newname);
			}
		}

		String code = getCode();
		StringBuffer source = new StringBuffer();
		CodeReader cr = new CodeReader(code, 1, false);
		int endOfClass;
		cr.nextDescription();
		// The name is replaced at its first occurrence after the class or interface keyword of the
		// declaration, which follows any comment that leads it.
		int declaration = Math.max(cr.startPoint(), code.lastIndexOf("*/", cr.keyPoint()));
		// In "class Foo extends Bar" the search begins after the keyword and the first following
		// "Foo" is replaced.
		int classPos = code.indexOf("class", declaration);
		if (classPos != -1) {
			endOfClass = classPos + "class".length();
		} else {
			endOfClass = code.indexOf("interface", declaration)
					+ "interface".length();
		}
		int namePos = code.indexOf(this.name, endOfClass);
		source.append(code.substring(0, namePos));
		source.append(newname);
		source.append(code.substring(namePos + this.name.length()));
		spec.rename(newname);
		this.name = newname;
		// The package's sources file lists the class under its new name.
		packageManager().updateSourcesFile();
		return renamed(source.toString());
	}

	public Manager removing() {
		BriletoFile path = binaryPath();
		String className = this.name;

		// Class files are deleted only when super.removing returns null, using the path and name
		// taken before it ran.
		Manager parent = super.removing();

		if (parent == null) {
			removeClassFiles(path, className);
		}

		return parent;
	}

	public void removeClassFiles() {
		removeClassFiles(binaryPath(), name);
	}

	public void removeClassFiles(BriletoFile directory, String name) {
		BriletoFile classFile = BriletoFile.create(directory,
				name + ".class");
		classFile.delete();

		// also remove the inner class files
		String namePrefix = name + "$";
		String[] filenames = directory.list();
		// list returns null when the directory does not exist, and then there is nothing more to
		// delete.
		if (filenames == null) {
			return;
		}
		for (int i = 0; i < filenames.length; i++) {
			if (filenames[i].startsWith(namePrefix))
				BriletoFile.create(directory, filenames[i]).delete();
		}
	}

	/**
		dispose a class manager
	 */
	protected void dispose() {
		super.dispose();
	}

	// -------------------------------------------------------------------------------
	// internal
	//-------------------------------------------------------------------------------

	protected void disposeDetails() {

		// Releases spec, each code range and the line range, then clears the fields.
		if (spec != null) {
			spec.dispose();
			spec = null;
		}

		if (code instanceof Vector) {
			Enumeration e = ((Vector) code).elements();
			while (e.hasMoreElements()) {
				((SourceCodeRange) e.nextElement()).dispose();
			}
			code = null;
		} else if (code instanceof SourceCodeRange) {
			((SourceCodeRange) code).dispose();
			code = null;
		}

		if (range != null) {
			range.dispose();
			range = null;
		}

		// Continues with the child after the first and then with the next sibling class, which
		// carries on along its own siblings.
		if (child != null && child.brother != null) {
			((MethodManager) child.brother).disposeDetails();
		}

		if (brother != null) {
			((ClassManager) brother).disposeDetails();
		}
	}
}
