package brileto.sys;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.util.CodeConverter;
import brileto.util.SourceCodeRange;
import brileto.util.StringSourceCode;

/**
 * <code>SourceFileManager</code> manages a <code>BriletoFile</code>.
 *
 */
public final class SourceFileManager extends PathedManager {

  /** the header range of <code>SourceCodeRange</code> in this file */
  private SourceCodeRange header;
  /** the trailer range of <code>SourceCodeRange</code> in this file */
  private SourceCodeRange trailer;
  /** An empty <code>StringSourceCode</code>, which represents an empty header */
  private static final StringSourceCode emptyHeader = new StringSourceCode("");
  /** Indicate whether this has been edited but not synchronized with file */
  public boolean dirty;
  /** the last modified date of the file */
  private long lastModified = -1;
  /** indicate whether this has been changed and needs to synchronize file */
  private boolean changed = false;
  /** the list of <code>SourceFileManager</code> that have been changed */
  private static Hashtable changedSources = new Hashtable();

  /**
   * Synchronize all <code>SourceFileManager</code>s that have been changed.
   */
  public static void syncAllChangedSources() {
    for (Enumeration e = changedSources.elements(); e.hasMoreElements();) {
      ((SourceFileManager)e.nextElement()).sync();
    }
  }

  /**
   * Returns all <code>SourceFileManager</code>s that have been changed.
   */
  public static Enumeration changedSources() {
    return changedSources.elements();
  }

  /** the last searched file name */
  private static String lastSearchedFilename = null;
  /** the found <code>SourceFileManager</code> for the last searched file name */
  private static SourceFileManager lastFoundSourceFileManager = null;

  /**
   * Finds the <code>SourceFileManager</code> that deals with the specified
   * file name.
   * @param filename the file name in a platform-dependent form
   * @return the <code>SourceFileManager</code>, null if not found
   */
  public static SourceFileManager findSourceFileManagerForFile(String filename) {
    // Misses are cached too, as a null result for the name.
    if (lastSearchedFilename!=null && lastSearchedFilename.equals(filename))
      return lastFoundSourceFileManager;
    // else
    String key = filename;
    int fc = filename.lastIndexOf(File.separatorChar);
    String path = null;
    if (fc >= 0) {
      path = filename.substring(0, fc);
      filename = filename.substring(fc + 1);
    }
    for (Enumeration e = PackageManager.allPackages(); e.hasMoreElements();){
      PackageManager p = (PackageManager)e.nextElement();
      // Without a separator every package is searched. With one, the package's absolute path must
      // end with the directory part.
      if (fc < 0 || p.absolutePath().endsWith(path)) {
	SourceFileManager src = p.findSource(filename);
	if (src != null) {
	  lastSearchedFilename = key;
	  lastFoundSourceFileManager = src;
	  return src;
	}
      }
    }
    lastSearchedFilename = key;
    lastFoundSourceFileManager = null;
    return null;
  }

  /**
   * Clear cache that was last searched.
   */
  public static void clearLastSearchedCache() {
    lastSearchedFilename = null;
    lastFoundSourceFileManager = null;
  }



  /**
   * Constructs a <code>SourceFileManager</code> with specified parent and file.
   * @param parent the parent directory in which this is contained
   * @param path the path of this file from the directory
   */
  SourceFileManager(Manager parent, String path) {
    super(parent, path, path);
  }


  // expert
  /**
   * Returns the <code>CodePath</code> which contains this.
   */
  public CodePath getCodePath() {
    // Without a parent the null code path is returned, not null.
    if (parent != null) return parent.getCodePath();
    // else
    return CodePath.nullCodePath;
  }

  /**
   * Returns the class path of the <code>ProjectManager</code> which contains this.
   */
  public String getClassPath() {
    return getCodePath().projectManager().absolutePath();
  }


  // messaging
  /**
   * Returns whether this can be edited. (File exists and can be written
   * or a file can be created in the same directory of this.)
   * @return <code>true</code> if this is editable, else <code>false</code>
   */
  public boolean isEditable() {
    // An existing file must be writable. A new one needs a writable directory.
    if (file().exists()) return file().canWrite();
    BriletoFile dir = directory();
    return dir.canWrite();
  }

  /**
   * Answers <code>true</code> if this source file has been changed, does
   * not exist, or any of its classes has been updated after the last class
   * compilation, otherwise <code>false</code>.
   * @return <code>true</code> if this is updated, <code>false</code> otherwise.
   */
  public boolean isUpdatedAfterLastCompilation() {
    // A pending change or a missing file always counts as updated. Otherwise each class is checked
    // against the file's timestamp.
    if (!isChanged() && file().exists()) {
      BriletoFile dir = directory();
      long lastModified = file().lastModified();
      for (Enumeration e = classes(); e.hasMoreElements();) {
        ClassManager cls = (ClassManager)e.nextElement();
        if (cls.isUpdatedAfterLastCompilation(lastModified, dir)) return true;
      }
      return false;
    }
    return true;
  }


  // ---------------------------------------------------------------------------
  // messaging
  // ---------------------------------------------------------------------------

  /**
   * Sets the source code repsresented by this.
   * <p>The source code is checked syntax and description, but Java sementic
   * has not been checked at all.
   * @param code the source code
   * @return the <code>Manager</code> represented by specifid source code.
   */
  public Manager setCode(String code) throws BriletoException {
    // syntax check
    try {
      CodeReader r = new CodeReader(code);
      while (r.nextDescription(false) >= 0) ;
    } catch (DescriptionException e) {
      throw new BriletoException(e.getMessage());
    }
    // else continue
    try {
      BriletoFile file = file();
      BriletoFile backup = backupFile(file);
      BriletoFile newfile = newFile(file);
      SystemManager.message("Updating " + file.getPath() + " ... ");
      CodeConverter.writeBytes(newfile, code);
      // The new text is fully written to the ".new" file before anything is renamed, so a failed
      // write leaves the original source in place. The original then becomes the backup and the
      // new file takes its name.
      file.renameTo(backup);
      newfile.renameTo(file);
      readSource(true, false);
      SystemManager.messageln("done.");
      return this;
    } catch (IOException e) {
      throw new BriletoException("Could not wrote file: " + e.getMessage());
    }
  }


  /**
   * Returns the origial source code represented by this.
   * (To modify the source code, see {@link #setCode(String)}.)
   * @return the source code
   */
  public String getCodeInternal() throws BriletoException {
    try {
      // Pending in-memory changes are written first so the returned text matches them. A read
      // error yields "".
      sync();
      return CodeConverter.toString(this.file());
    } catch (IOException e) {
      return "";
    }
  }

  // recording changes for synchronizing file

  /**
   * Records that this has been changed.
   */
  public void changed() {
    changed = true;
    // The Hashtable maps the manager to itself and works as a set, so repeated calls keep one
    // entry.
    changedSources.put(this, this);
  }

  /**
   * Returns whether this has been changed and is not synchronized with
   * source file yet.
   * @return <code>true</code> if this is changed, otherwise <code>false</code>.
   */
  public boolean isChanged() {
    return changed;
  }

  /**
   * Synchronizes this <code>SourceFileManager</code> with its source file,
   * if it has been changed.
   */
  public void sync() {
    if (isChanged()) {
      try {
	readSource(); // ensure parse buffer
	SystemManager.message("Updating " + absolutePath() + " ... ");
	// writeSource dereferences this.header, so the readSource call above has to run first to fill
	// it in on a never-read file.
	writeSource(file(), true);
	if (isChanged()) return; // the write failed and was reported; a later sync retries it
	// Re-reading after the write records the file's new timestamp. Otherwise the next readSource()
	// would take this process's own write for an outside change and set dirty.
	readSource(true, false);		    // force read
	SystemManager.messageln("done.");
	// Removal happens only after a successful write. On failure the manager stays in
	// changedSources so a later sync retries it.
	changedSources.remove(this);
      } catch (BriletoException e) {
	SystemManager.error("Could not sync source file of ");
	SystemManager.error(absolutePath());
	SystemManager.error(": ");
	SystemManager.errorln(e.getMessage());
      }
    }
  }


  // Header treatment

  void moveTo(String oldName, String newName) {
    String content = header().getCode(file());
    // The search for oldName starts at the first "package" in the header. If there is no
    // "package", indexOf gives -1 and the search starts at 0.
    int from = content.indexOf(oldName, content.indexOf("package"));
    int to = from + oldName.length();
    String latest = content.substring(0, from) + newName + content.substring(to);
    try {
      ((ClassManager)child).header().setCode(latest);
    } catch (DescriptionException e) {
      SystemManager.exception("brileto internal exception", e);
    }
    file = null;
  }

  /**
   * Returns the header <code>SourceCodeRange</code> of this file.
   */
  SourceCodeRange header() {
    if (header == null) {
      try {
	this.readSource();
      } catch (BriletoException e) {
	SystemManager.error("Could not get header: ");
	SystemManager.errorln(e.getMessage());
        return null;
      }
    }
    return header;
  }

  /**
   * Returns the source code of header.
   *
   * This is an utility method that the following code returns
   * an equivalent output.
   * <code><pre>
   *   // for SourceFileManager<code> src</code>
   *   header().getCode(file())
   * </pre></code>
   */
  String headerCode() {
    // This is null when the header could not be read.
    return (header() != null) ?
      header().getCode(this.file()) : null;
  }

  /**
   * Sets the header <code>SourceCodeRange</code> of this file.
   */
  void header(SourceCodeRange header) {
    this.header = header;
  }

  /**
   * Set default header for the <code>PackageManager</code>
   */
  void setDefaultHeader() {
    PackageManager pkg = (PackageManager)parent;
    StringBuffer code = null;
    boolean isPackageLine = true;
    BriletoFile df = null;
    // A package-level default header is used as is, with no package line added. A project-level
    // header gets the package statement appended.
    if (pkg.hasDefaultHeader(false)) {
      isPackageLine = false;
      df = pkg.headerFile();
    } else if (((ProjectManager)pkg.parent()).hasDefaultHeader(false)) {
      df = ((ProjectManager)pkg.parent()).headerFile();
    }
    if (df != null) {
      code = new StringBuffer();
      try {
	code.append(CodeConverter.toString(df));
      } catch (IOException e) {
	SystemManager.exception("INTERNAL ERROR: SourceFileManager#setDefaultHeader()", e);
      }
      if (isPackageLine) code.append(pkg.packageStatement());
      header(new StringSourceCode(code.toString()));
    } else {
      header(new StringSourceCode(pkg.packageStatement()));
    }
  }

  /**
   * Returns the package name in the header of this file.
   * @return the package name, null if not found
   */
  String headerPackageName() {
    String header = headerCode();
    CodeReader r = new CodeReader(header, 1, true);
    try {
      String d;
      do {
	// Running out of descriptions before a "package " line gives null.
	if (r.nextDescription() != 0) return null;
	d = r.description();
      } while (!d.startsWith("package "));
      // 8 is the length of "package ", so "package a.b" yields "a.b".
      return d.substring(8).trim();
    } catch (DescriptionException e) {
      SystemManager.exception("Header has something bad: " + header, e);
    }
    return null;
  }

  /**
   * Returns packages/classes that are imported into this in a
   * <code>Vector</code>.
   * @return the <code>Vector</code> of <code>PackageManager</code>
   * or <code>ClassManager</code>.
   */
  Vector imported() {
    Vector result = new Vector();
    String header = headerCode();
    CodeReader r = new CodeReader(header, 1, true);
    try {
      String d;
      while (r.nextDescription() == 0) {
	d = r.description();
	if (d.startsWith("import ")) {
	  // 7 is the length of "import ". For "a.b.C" the package "a.b" and the class "C" are looked
	  // up. For "a.b.*" the package itself is added. Imports that resolve to nothing are skipped.
	  d = d.substring(7).trim();
	  int lastDot = d.lastIndexOf('.');
	  // A dotted name is not needed here. Any package holding a class of that name can match.
	  if (lastDot < 0) {
	    // only the first package containing the class is taken
	    for (Enumeration e = PackageManager.allPackages(); e.hasMoreElements();){
	      PackageManager pkg = (PackageManager)e.nextElement();
	      ClassManager cls = pkg.findClass(d);
	      if (cls != null) {
		result.addElement(cls);
		break;
	      }
	    }
	  } else {
	    PackageManager pkg = PackageManager.findPackage(d.substring(0, lastDot));
	    if (pkg != null) {
	      if (!d.endsWith("*")) {
		ClassManager cls = pkg.findClass(d.substring(lastDot + 1));
		if (cls != null) result.addElement(cls);
	      } else {
		result.addElement(pkg);
	      }
	    }
	  }
	}
      }
    } catch (DescriptionException e) {
      SystemManager.exception("Header has something bad: " + header, e);
    }
    return result;
  }

  // General methods

  void readSource() throws BriletoException {
    // A lastModified of -1 means the file was never read, or disposeDetails reset it. A header
    // that is already set (for example by setDefaultHeader) counts as loaded, and no read happens.
    if (lastModified == -1) {
      if (header != null) return;
      // else
      SystemManager.message("Reading " + absolutePath() + " ... ");
      try {
	// Read and description errors on the first read are only reported. The caller continues and
	// "done." is still printed.
	readSource(true, false);		    // first time
      } catch (DescriptionException e) {
	SystemManager.message("\n  Description error: ");
	SystemManager.messageln(e.getMessage());
      } catch (BriletoException e) {
	SystemManager.message("\n  Read error: ");
	SystemManager.messageln(e.getMessage());
      }
      SystemManager.messageln("done.");
    } else if (lastModified < file().lastModified()) {
      SystemManager.messageln("File may be changed. Checking conflicts ...");
      readSource(false, true);
      SystemManager.messageln("done.");
      dirty = true;
    }
  }

  synchronized void readSource(boolean firstTime, boolean verbose)
    throws DescriptionException, BriletoException
  {
    try {
      BriletoFile file = file();
      // The timestamp is taken before parsing, so a write during the parse still looks newer next
      // time.
      lastModified = file().lastModified();
      Hashtable existingNames = new Hashtable();
      Vector updated = new Vector();
      CodeReader r = new CodeReader(file);
      int c = r.nextDescription(false);
      // The header is everything before the first description, covering lines 1 to startLine-1.
      // When the first description starts at offset 0, the shared empty header is used.
      if (r.startPoint() <= 0) {
        header = emptyHeader;
      } else {
        header = new SourceCodeRange(0, r.startPoint(), 1, r.startLine() - 1);
      }
      for (; c >= 0; c = r.nextDescription()) {
        ClassManager foundCls = ClassManager.readFrom(this, r);
        ClassManager staticCls = findClass(foundCls.name());
        existingNames.put(foundCls.name(), foundCls);
        // An already known class with the same name takes the new contents through copyFrom, so
        // the existing ClassManager object stays in the tree.
        if (staticCls != null) {
          staticCls.copyFrom(foundCls, firstTime, verbose);
          updated.addElement(staticCls);
          if (!firstTime && verbose)
            SystemManager.messageln("  ! " + staticCls.name());
        } else {
          foundCls.parent = this;
          updated.addElement(foundCls);
          if (verbose)
            SystemManager.messageln("  + " + foundCls.name());
        }
      }
      // The trailer is the text after the last description; without such text there is none.
      if (r.startPoint() < r.endPoint()) {
        trailer = new SourceCodeRange(r.startPoint(), r.endPoint(), r.startLine(), r.endLine());
      } else {
        trailer = null;
      }
      // search deleted
      for (Enumeration e = children(); e.hasMoreElements();) {
        ClassManager cls = (ClassManager) e.nextElement();
        if (!existingNames.containsKey(cls.name()) && cls.code == null) {
          cls.parent = null; // shut off
          if (verbose) SystemManager.messageln("  - " + cls.name());
        }
      }
      // register return classes (refresh this child)
      Enumeration e = updated.elements();
      // When no class was parsed, the existing child chain is left as it was.
      if (!e.hasMoreElements()) {
        return;
      }
      Manager prev = (Manager) e.nextElement();

      // The children are relinked in file order through the brother links, and the last brother is
      // set to null.
      for (child = prev; e.hasMoreElements();) {
        prev.brother = (Manager) e.nextElement();
        prev = prev.brother;
      }
      prev.brother = null;
    } catch (FileNotFoundException e) {
      throw new BriletoSourceFileException("file not found");
    } catch (IOException e) {
      throw new BriletoSourceFileException("fail to read");
    }
  }

  /**
   * Writes the source of this in a file.
   * @param file the file
   */
  public void writeSource(BriletoFile file) {
    writeSource(file, false);
  }

  /**
   * Writes the source of this in a file.
   * The detailed information of each <code>ClassManager</code>
   * will be appended to the code, if needed. (For details, see
   * {@link ClassManager#writeOn(PrintStream, boolean)}.)
   * @param file the file
   * @param details whether details in comments are written
   */
  public void writeSource(BriletoFile file, boolean details) {
    try {
      BriletoFile backup = backupFile(file);
      BriletoFile newfile = newFile(file);
      PrintStream out = new PrintStream(
        new BufferedOutputStream(newfile.getOutputStream()));
      try {
        // Output layout: the trimmed header, two blank lines, each class, then a blank line and
        // the trailer. An all-whitespace header is left out entirely.
        String header = this.header.getCode(file).trim();
        if (header.length() > 0) {
          out.write(CodeConverter.toBytes(header));
          out.println("");
          out.println("");
        }
        for (Enumeration e = classes(); e.hasMoreElements();) {
          ((ClassManager)e.nextElement()).writeOn(out, details);
        }
        if (trailer != null) {
          out.println("");
          out.write(CodeConverter.toBytes(trailer.getCode(file)));
        }
      } finally {
        // The stream is closed before the renames below, so the buffered bytes reach the ".new"
        // file first.
        out.close();
      }
      file.renameTo(backup);
      newfile.renameTo(file);
      // changed is cleared only after both renames. An IOException leaves it set.
      changed = false;
    } catch (IOException e) {
      SystemManager.information("Could not write source\n" + e.getMessage());
    }
  }

  /**
   * Synchronize all entries with the file to which this links.
   * Should be called safter the source file is changed.
   * @param verbose if true, outputs the debug information
   */
  void rebuild(boolean verbose) {
    // The old child chain is kept because readSource below may replace this.child. It is compared
    // and then disposed.
    Manager child = this.child;
    int count = numChildren();
    try {
      this.readSource();
    } catch (BriletoException e) {
      SystemManager.error("Could not rebuild of ");
      SystemManager.error(absolutePath());
      SystemManager.error(": ");
      SystemManager.errorln(e.getMessage());
      return;
    }
    boolean abandoned = false;
    for (Enumeration old = child.enumeration(); old.hasMoreElements();) {
      Manager mgr = (Manager)old.nextElement();
      if (findChild(mgr.name()) == null) {
        abandoned = true;
        if (verbose) {
          SystemManager.messageln("Class "
                                  + mgr.name() + " has been removed");
        }
      }
    }
    // The package's sources list is rewritten when an old class vanished or the class count
    // changed. count is the number of classes before the read.
    if (abandoned || count != this.numChildren()) {
      ((PackageManager)parent).updateSourcesFile();
    }
    child.dispose();
    for (Enumeration e = children(); e.hasMoreElements();) {
      ((ClassManager)e.nextElement()).disposeChildren();
    }
  }

  void writeListOn(PrintStream out) throws IOException {
    out.write(CodeConverter.toBytes(this.path()));
    out.println("");
    for (Enumeration e = classes(); e.hasMoreElements();) {
      ClassManager mgr = (ClassManager)e.nextElement();
      out.print("\t");
      out.write(CodeConverter.toBytes(mgr.name()));
      out.println("");
    }
  }


  /**
   * Enumerates all classes in this.
   */
  public Enumeration classes() {
    return children();
  }

  /**
   * Answers the number of classes in thie.
   */
  public int numClasses() {
    return numChildren();
  }

  /**
   * Finds the class with specified class name from classes in this.
   * @param className the class name
   * @return the <code>ClassManager</code> if found, otherwise <code>null</code>
   */
  public ClassManager findClass(String className) {
    return (ClassManager)findChild(className);
  }

  /**
   * Returns the line offset to real source code line for specified line.
   * This method returns same value that is passed; that is, no offset.
   * @param line the line
   */
  public int lineOffset(int line) {
    return line;
  }

  /**
   * Returns the line offset in header source for specified line.
   * @param line the line
   */
  public int headerLineOffset(int line) {
    // The result is relative to the header's first line. With the header starting at line 1, line
    // 3 gives 2. Lines past the header give -1.
    if (line <= header.endLine())
      return line - header.startLine();
    else // error
      return -1;
  }

  /**
   * Shutoff links to specified <code>ClassManager</code>.
   * If all child is gone, this also deletes this from the
   * parent, too.
   * @param cls the child to be detached
   * @return the shutoffs the <code>ClassManager</code> or <code>null</code> otherwise
   */
  protected Manager removeChild(Manager cls) {
    if (super.removeChild(cls) != null)
      return cls;
    //else
    PackageManager packageMgr = (PackageManager)this.parent();
    // When the last class is gone, this file is removed from its package. Otherwise only the
    // package's sources list is rewritten.
    if (child == null)
      packageMgr.removeChild(this);
    else
      packageMgr.updateSourcesFile();
    return null;
  }

  Manager removing() {
    BriletoFile source = file();
    // The source file is moved to its backup name, not deleted, and any pending sync is dropped.
    source.renameTo(backupFile(source));
    if (changedSources.containsKey(this))
      changedSources.remove(this);
    this.file = null;
    return null;
  }

  /**
   * Renames the source file of this to the specified name in the same
   * directory.
   * @param newName the new file name
   * @return this
   * @exception BriletoException if a file with the new name already exists
   */
  public Manager rename(String newName) throws BriletoException {
    BriletoFile dir = directory();
    BriletoFile newfile = BriletoFile.create(dir, newName);
    // The rename is refused when the target exists, so no other file is overwritten.
    if (newfile.exists())
      throw new BriletoException(
        "file already exists: " + newfile.getPath());
    this.file().renameTo(newfile);
    // name, path and file are updated together so later file() calls resolve to the renamed file.
    this.name = newName;
    this.path = newName;
    this.file = newfile;
    ((PackageManager)this.parent).updateSourcesFile();
    return this;
  }

  /**
   * Returns backup file name.
   * @param path the path of the source file
   * @return the new backup file name
   */
  protected String backupName(String path) {
    return super.backupName(this.stripPostfix(path));
  }

  protected BriletoFile newFile(BriletoFile source) {
    // For "Foo.java" the new file is "Foo.new", next to the source.
    String newName = this.stripPostfix(source.getPath()) + ".new";
    return BriletoFile.create(newName);
  }
  String stripPostfix(String sourceName) {
    int period = sourceName.lastIndexOf('.');
    // Only the last period counts: "Foo.java" gives "Foo", and "a.b.java" gives "a.b". A name
    // whose only period is at index 0 is returned unchanged.
    if (period > 0) {	// ignore hidden files begin with `.'
      return sourceName.substring(0, period);
    }
    return sourceName;
  }

  public void dispose() {
    super.dispose();
  }

  void disposeDetails() {
    if (header != null) {
      header.dispose();
      header = null;
    }
    if (trailer != null) {
      trailer.dispose();
      trailer = null;
    }
    // Resetting lastModified to -1 makes the next readSource() parse the file again.
    lastModified = -1;
    disposeClassDetails();
    // Details of every later file in the brother chain are dropped too.
    if (brother != null) {
      ((SourceFileManager)brother).disposeDetails();
    }
  }
  private void disposeClassDetails() {
    if (child != null) ((ClassManager)child).disposeDetails();
  }

}
