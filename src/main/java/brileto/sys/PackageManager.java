/*
 * Maps a Java package to a directory under its parent and keeps a static registry of every package
 * built through the constructor, keyed by name. It also maintains a per-package database file in
 * the project's profile directory, listing each source file followed by its tab-indented class
 * names. rebuild scans the directory for Java sources, parses each into a SourceFileManager child
 * and then rewrites the database, while readSourcesFile restores the children from that database
 * without parsing. Writes of the database and of package.html go to a new file first; the old file
 * is then renamed to a backup and the new one takes its name.
 */
package brileto.sys;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.lang.ClassSpec;
import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.util.CodeConverter;
import brileto.util.StringSorter;

/**
 * Manages a package directory and its source files database.
 */
public class PackageManager extends PathedManager {

	/**
	 * Registry of packages keyed by dotted name: the constructor adds entries, dispose removes
	 * them, and rename moves an entry to its new key.
	 */
	static Hashtable packages = new Hashtable();

	/**
	 * Cached by headerFile on first use.
	 */
	private BriletoFile header;

	public final static char SEPARATOR= '.';
	
	/**
	 * Stands in for a literal dot inside a directory name so that nameFor and pathFor can be
	 * reversed; a name containing it also gets no package statement from packageStatement.
	 */
	private final static char SEPARATOR_REPLACEMENT= '~';

	/**
	 * Writes the source files database
	 */
	public void updateSourcesFile() {

		// The last-search cache is cleared before the database contents change.
		SourceFileManager.clearLastSearchedCache();

		BriletoFile sourcesFile= sourcesFile();
		BriletoFile sourcesFileBak= backupFile(sourcesFile);
		BriletoFile sourcesFileNew= newFile(sourcesFile);

		try {
			PrintStream out= new PrintStream(sourcesFileNew.getOutputStream());
			// Each child writes its own entry, and the stream is closed in finally so the new file
			// is complete before the renames.
			try {
				for (Enumeration e= children(); e.hasMoreElements();)
					((SourceFileManager)e.nextElement()).writeListOn(out);
			} finally {
				out.close();
			}
			// The old file becomes the backup and the new file takes the original name; if writing
			// throws, neither rename happens and the existing database stays in place.
			sourcesFile.renameTo(sourcesFileBak);
			sourcesFileNew.renameTo(sourcesFile);
		} catch (IOException e) {
			SystemManager.exception("Could not write file: "+
									sourcesFile.getPath(), e);
		}
	}

	/**
	 * Literal dots become '~' first, then file separators become dots, so on a '/' system 'a/b.c'
	 * gives 'a.b~c'.
	 */
	public static String nameFor(String path) {
		return path.replace(SEPARATOR, SEPARATOR_REPLACEMENT)
			.replace(File.separatorChar, SEPARATOR);
	}

	/**
	 * Reverses nameFor: dots become separators first, then '~' becomes a dot, so 'a.b~c' gives
	 * 'a/b.c' on a '/' system.
	 */
	public static String pathFor(String pkg) {
		return pkg.replace(SEPARATOR, File.separatorChar)
			.replace(SEPARATOR_REPLACEMENT, SEPARATOR);
	}

	/**
	 * Name reserved for the package whose directory is the project itself; forName compares
	 * against it to choose TopDirPackageManager.
	 */
	public static String topName(Manager project) {
		return "@"+project.name();
	}

	/**
	 * A null name returns the first element the registry enumerates, which follows hashtable
	 * order; an unknown name returns null.
	 */
	public static PackageManager findPackage(String pkg) {
		if (pkg == null)
			return (PackageManager)packages.elements().nextElement();
		return packages.containsKey(pkg)?(PackageManager)packages.get(pkg):null;
	}

	/**
	 * The create flag does not change the result. A PackageManager built here registers itself
	 * under name, replacing any earlier entry with that key.
	 */
	public static PackageManager forName(PathedManager parent,
										 String name, boolean create) {
		return name.equals(topName(parent))
			? new TopDirPackageManager(parent)
			: new PackageManager(parent, name, pathFor(name));
	}

	public static PackageManager forName(PathedManager parent, String name) {
		return name.equals(topName(parent))
			? new TopDirPackageManager(parent)
			: new PackageManager(parent, name, pathFor(name));
	}

	/**
	 * Because registration happens in the constructor, each instance built through it, including
	 * one built by a subclass, can be found with findPackage as soon as it exists.
	 */
	PackageManager(Manager parent, String name, String path) {
		super(parent, name, path);
		packages.put(name, this);
	}

	public static Enumeration allPackages() {
		return packages.elements();
	}

	/**
	 * Extends the parent's code path with this package; without a parent, the path holds only this
	 * package.
	 */
	public CodePath getCodePath() {
		if (parent != null) {
			CodePath code= parent.getCodePath();
			code.packageManager(this);
			return code;
		} else {
			return new CodePath(null, null, this, null, null);
		}
	}

	/**
	 * Editability follows package.html when that file exists, and otherwise follows whether the
	 * directory is writable.
	 */
	public boolean isEditable() {
		if (commentFile().exists())
		    return commentFile().canWrite();
		else
			return directory().canWrite();
	}

	/**
	 * True only when .header exists and is readable, and also writable if inclWritable is set. An
	 * unreadable header is reported and counts as absent.
	 */
	public boolean hasDefaultHeader(boolean inclWritable) {
		if (headerFile().exists()) {
			if (headerFile().canRead()) {
				if (inclWritable)
					return headerFile().canWrite();
				else
					return true;
			} else {
				SystemManager.information("Warning: The default header " +
										  "file for "+name+" exists but " +
										  "cannot read");
			}
		}
		return false;
	}

	/**
	 * Code whose first description parses is treated as a class declaration and goes to
	 * createClass. Otherwise, including when a DescriptionException is thrown, the text is saved
	 * as package.html. Returns this after a saved comment and null if that write fails.
	 */
	public Manager setCode(String code) {
		CodeReader desc= new CodeReader(code);
		try {
			if (desc.nextDescription() > 0)
				return createClass(new ClassSpec(desc.description()), code);
		} catch (DescriptionException e) {
		}
		try {
			BriletoFile commentFile= commentFile();
			BriletoFile commentFileBak= backupFile(commentFile);
			BriletoFile commentFileNew= newFile(commentFile);
			// Uses the same new-file-then-rename rotation as updateSourcesFile.
			CodeConverter.writeBytes(commentFileNew, code);
			commentFile.renameTo(commentFileBak);
			commentFileNew.renameTo(commentFile);
		} catch (IOException e) {
			return null;
		}
		return this;
	}

	/**
	 * A missing package.html yields a default JavaDoc body rather than an error.
	 */
	public String getCodeInternal() throws IOException {
		BriletoFile file= commentFile();
		return file.exists() ? CodeConverter.toString(file)
			: "<body>Package comment for JavaDoc</body>";
	}

	/**
	 * Parent name, a dot, then this name: project 'p' with package 'a.b' gives 'p.a.b', which
	 * sourcesFile uses as the database file name.
	 */
	String fullName() {
		return parent!=null?(parent.name()+"."+name()):name();
	}

	BriletoFile commentFile() {
		return BriletoFile.create(directory(), "package.html");
	}

	BriletoFile headerFile() {
		if (header == null)
			header= BriletoFile.create(directory(), ".header");
		return header;
	}

	/**
	 * The parent must be a ProjectManager; with any other parent the cast throws.
	 */
	BriletoFile sourcesFile() {
		return BriletoFile.create(((ProjectManager)parent).profileDirectory(),
				    fullName());
	}

	/**
	 * After the base sync, the database is rewritten from the current children.
	 */
	public void sync() {
		super.sync();
		updateSourcesFile();
	}

	/**
	 * Reads the format that updateSourcesFile writes. Each unindented line starts a new source
	 * file, and the lines after it that begin with a tab name its classes, with the tab stripped.
	 * A missing or unreadable file is reported, and children added before the failure stay.
	 */
	void readSourcesFile() {
		SourceFileManager source;
		BriletoFile sourcesFile= sourcesFile();
		try {
			String content= CodeConverter.toString(sourcesFile);
			DataInputStream in= new DataInputStream(new StringBufferInputStream(content));
			try {
				String line= in.readLine();
				while (line != null) {
					// The inner loop stops on the next unindented line and leaves it in line, so
					// the outer loop needs no extra read.
					Manager parent= source=new SourceFileManager(this, line);
					addChild(source);
					// class names follow their source file, indented by a tab
					while ((line=in.readLine()) != null
						   && line.charAt(0) == '\t') {
						parent.addChild(new ClassManager(parent,
														 line.substring(1)));
					}
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			SystemManager.errorln("Database file not found: "+
								  sourcesFile.getPath());
		} catch (IOException e) {
			SystemManager.errorln("Database file cannot read: "+
								  sourcesFile.getPath());
		}
	}

	/**
	 * Creates the directory if it is missing, then rebuilds; the transcript is raised only when
	 * the directory already existed.
	 */
	boolean create() {
		File dir= file();
		boolean exists= dir.exists();
		if (!exists)
			dir.mkdirs();
		return rebuild(exists);
	}

	public boolean rebuild() {
		return rebuild(true);
	}

	/**
	 * Logs start and finish times around the scan, and sorts the filtered file list with
	 * StringSorter before parsing.
	 */
	public boolean rebuild(boolean transcript) {
		SystemManager.message(
			"Started rebuilding database for ");
		SystemManager.message(name());
		SystemManager.message(" package at ");
		SystemManager.messageln(new Date().toString());
		BriletoFile pkgdir= directory();
		if (transcript)
			SystemManager.raiseTranscript();
		boolean ret= rebuild(pkgdir,
				     StringSorter.sort(pkgdir.list(new SourceFileFilter())));
		SystemManager.message("Finished rebuilding database for ");
		SystemManager.message(name());
		SystemManager.message(" package at ");
		SystemManager.messageln(new Date().toString());
		return ret;
	}

	/**
	 * Runs at minimum thread priority and restores the previous priority in finally. All children
	 * are disposed first, so afterwards the package holds only those entries of files that were
	 * read and parsed; any file that fails is reported and skipped. Returns true if at least one
	 * source was added.
	 */
	public boolean rebuild(BriletoFile pkgdir, String files[]) {
		SourceFileManager source;

		Thread ct= Thread.currentThread();
		int priority= ct.getPriority();
		ct.setPriority(Thread.MIN_PRIORITY);

		try {

			disposeChildren();

			// Packages under the java.home directory get 0, so their classes and methods are not
			// passed to rebuilded.
			int recordChanges= ((ProjectManager)parent).absolutePath().startsWith(
                                BriletoProperties.getString("java.home"))
			    ? 0 : 1;

			for (int i=0; i<files.length; i++) {
				// Only these three suffixes are parsed; any other name in files is skipped.
				if (files[i].endsWith(".java")
					|| files[i].endsWith(".jav")
					|| files[i].endsWith(".JAV")) { // they mean java files
					Thread.yield();
					System.gc();
					try {
						source= new SourceFileManager(this, files[i]);
						source.readSource();
						if (recordChanges != 0) {
							for (Enumeration e= source.classes();
								 e.hasMoreElements();) {
								ClassManager cm= (ClassManager)e.nextElement();
								cm.rebuilded(cm.getCode());
								for (Enumeration f= cm.methods();
									 f.hasMoreElements();) {
									MethodManager mm= (MethodManager)f.nextElement();
									mm.rebuilded(mm.getCode());
								}
							}
						}
						addChild(source);
					} catch (DescriptionException e) {
						SystemManager.errorln(
							"Could not parse source file: "+e.getMessage());
					} catch (BriletoException e) {
						SystemManager.errorln(
							"Could not read source file: "+e.getMessage());
					}
				}
			}

			// The database is rewritten once, after the whole scan.
			updateSourcesFile();

		} finally {
			ct.setPriority(priority);
		}

		return (child != null);
	}

	/**
	 * Renames with repacking and, on success, has the project rewrite its package list.
	 */
	public Manager rename(String newname) {
		Manager ret= rename(newname, true);
		if (ret != null)
			((ProjectManager)parent).updatePackagesFile();
		return ret;
	}

	/**
	 * Moves every entry the filter lists into the new directory under the parent's directory. With
	 * repack, each .java file's source manager also moves from the old package name to the new
	 * one. The registry key, the manager name, the database file and the path then follow. Any
	 * exception is reported and null is returned.
	 */
	public Manager rename(String newname, boolean repack) {
		String dirname = pathFor(newname);
		File newdir = BriletoFile
			.create(((PathedManager)parent).directory(), dirname);
		String thisname = name;
		File thisdir = file();
		BriletoFile thissrc = sourcesFile();

		try {
			newdir.mkdirs();
			String files[] = thisdir.list(new SourceFileFilter());
			boolean oldstyle = true;
			for (int i=0; i<files.length; i++) {
				File fle = BriletoFile.create(thisdir, files[i]);
				if (fle.isDirectory()) {
					oldstyle = (parent
								.findChild(thisname+"."+files[i]) == null);
					if (oldstyle && (files[i].equals(".")
									  || files[i].equals("..")))
						continue;
				} else {
					if (files[i].endsWith(".java") && repack) {
						findSource(files[i]).moveTo(thisname, newname);
					}
				}
				fle.renameTo(BriletoFile.create(newdir, files[i]));
			}
			packages.remove(thisname);
			packages.put(newname, this);
			super.rename(newname);
			// thissrc was taken before the rename, so it names the old database file, while
			// sourcesFile() now yields the new name.
			thissrc.renameTo(sourcesFile());
			// setPath clears the cached file, so file() and directory() resolve the new directory.
			setPath(dirname);
			SystemManager.messageln("Package "+thisname+" is renamed to "
									+newname+".");
			return this;
		} catch (Exception e) {
			SystemManager.exception("Could not rename package "+thisname
									+" to "+newname, e);
		}
		return null;
	}

	public Enumeration sources() {
		return children();
	}

	public Enumeration sourceNames() {
		return childNames();
	}

	public int numSources() {
		return numChildren();
	}

	/**
	 * Collects the classes of every source, in child order, into a new Vector and enumerates that
	 * Vector.
	 */
	public Enumeration classes() {
		Vector cls = new Vector();
		for (Enumeration e= sources(); e.hasMoreElements();) {
			for (Enumeration f= ((SourceFileManager)
								 e.nextElement()).classes();
				 f.hasMoreElements();)
				cls.addElement(f.nextElement());
		}
		return cls.elements();
	}

	public Enumeration classNames() {
		Vector cls = new Vector();
		for (Enumeration e= sources(); e.hasMoreElements();) {
			for (Enumeration f= ((SourceFileManager)
								 e.nextElement()).classes();
				 f.hasMoreElements();)
				cls.addElement(((Manager)f.nextElement()).name());
		}
		return cls.elements();
	}

	public int numClasses() {
		int count= 0;
		for (Enumeration e= sources(); e.hasMoreElements();) {
			count += ((SourceFileManager)e.nextElement()).numClasses();
		}
		return count;
	}

	/**
	 * When several sources declare the same name, the first match in child order wins.
	 */
	public ClassManager findClass(String name) {
		for (Enumeration e= sources(); e.hasMoreElements();) {
			ClassManager cm= ((SourceFileManager)e.nextElement()).findClass(name);
			if (cm != null)
				return cm;
		}
		return null;
	}

	public SourceFileManager findSourceForClass(String name){
		for (Enumeration e= sources(); e.hasMoreElements();) {
			SourceFileManager sm= (SourceFileManager)e.nextElement();
			if (sm.findClass(name) != null)
				return sm;
		}
		return null;
	}

	/**
	 * Source files are children found by file name, such as 'Foo.java'.
	 */
	public SourceFileManager findSource(String name) {
		return (SourceFileManager)findChild(name);
	}

	/**
	 * Links the new manager into the sibling list before the first child whose name compares
	 * greater, which keeps the children in String.compareTo order; a duplicate name goes after the
	 * existing entry. Example: with A.java and C.java, B.java breaks at C.java, so prev is A.java
	 * and B.java is linked between them. If no name compares greater, next stays null and the file
	 * is appended after the last child.
	 */
	public SourceFileManager createSourceFileManager(String name) {
		SourceFileManager file= new SourceFileManager(this, name);
		SourceFileManager prev= null;
		SourceFileManager next= null;
		// insert the new source file in name order
		for (Enumeration e= sources(); e.hasMoreElements(); ) {
			next= (SourceFileManager)e.nextElement();
			if (next.name().compareTo(name) > 0)
				break;
			prev= next;
			next= null;
		}
		if (prev == null) {
			file.brother= child;
			child= file;
		} else {
			file.brother= next;
			prev.brother= file;
		}
		file.setDefaultHeader();
		return file;
	}

	public ClassManager createClass(ClassSpec spec) {
		try {
			// The initial code is the spec's description followed by an empty body.
			String code = spec.description()+" {\n}\n";
			return createClass(spec, code);
		} catch (DescriptionException e) {
			SystemManager.exception("ClassSpec produced " +
									"illegal description", e);
			return null;
		}
	}

	/**
	 * Refuses a class name already present anywhere in the package. A public class goes into
	 * ClassName.java; for any other class the user is asked for a file name, and cancelling
	 * returns null.
	 */
	ClassManager createClass(ClassSpec spec, String code)
        throws DescriptionException
    {
		if (findClass(spec.className()) != null) {
			SystemManager.beep();
			SystemManager.information("Class "+spec.className()
											   +" already exists.");
			return null;
		}
		String fileName= spec.className()+".java";
		if (!spec.isPublic()) {
			fileName= SystemManager.requestFileName("What is the filename "
				+"for the class "+spec.className()+"?", absolutePath(), fileName);
			if (fileName == null)
				return null;
		}
        return this.createClass(spec, code, fileName);
    }

    /**
     * Reuses the source file of that name or creates one, and returns null if it is not editable
     * or if the class's dependencies do not resolve. After the class is added, the database is
     * rewritten, then the class and each of its methods receive their code through created.
     */
    private ClassManager createClass(ClassSpec spec, String code, String fileName)
        throws DescriptionException
    {
		SourceFileManager cmf;
		if ((cmf= findSource(fileName)) == null)
			cmf= createSourceFileManager(fileName);

		if(!cmf.isEditable())
		    return null;

		ClassManager clazz= new ClassManager(cmf, spec);
		if (clazz.resolveDependancy()) {
			cmf.addChild(clazz);
			updateSourcesFile();
			clazz.created(code);
			try {
				for (Enumeration e= clazz.methods(); e.hasMoreElements();) {
					MethodManager method= (MethodManager)e.nextElement();
					method.created(method.getCode());
				}
			}
			catch(BriletoException e) {
				SystemManager.exception("Could not read source file: ", e);
			}
			return clazz;
		}
		// something wrong
		return null;
	}

	/**
	 * A name containing '~' gets an empty string; otherwise 'a.b' yields 'package a.b;' followed
	 * by a newline.
	 */
	protected String packageStatement(){
		String pname = name();
		boolean noPackage = pname.indexOf(SEPARATOR_REPLACEMENT) >= 0;
		return (noPackage?"":"package "+pname+";\n");
	}

	protected Manager removeChild(Manager child) {
		if (super.removeChild(child) != null)
			return child;
		updateSourcesFile();
		return null;
	}

	/**
	 * Removes the registry entry before the base disposal.
	 */
	protected void dispose() {
		packages.remove(name);
		super.dispose();
	}
}
