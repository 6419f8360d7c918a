package brileto.sys;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import brileto.gui.Transcript;
import brileto.util.ChangeList;
import brileto.util.CodeConverter;
import brileto.util.StringSorter;

/**
 * Manager of Project object.
 * Projects are actually directories under which there might be codefiles.
 *
 * @see         Manager
 */
public final class ProjectManager extends PathedManager {
	/**
	 *	Profile directory under this project
	 */
	private BriletoFile profileDirectory;
	/**
	 *	File that keeps changes to almost all codes under this project
	 */
	private ChangeList changes;

   /**
	*	Header file
	*/
	 private BriletoFile header;

	/**
	 * Projects form a singly linked chain through brother. Removing the head moves the chain
	 * start; otherwise the predecessor is relinked past this project.
	 */
	public Manager remove() {
		// if it's not at the head of the project list, unlink it from its predecessor
		if (!equals(SystemManager.getProjects())) {
			for (Enumeration p = SystemManager.allProjects(); p.hasMoreElements();) {
				ProjectManager pm = (ProjectManager)p.nextElement();
				if (equals(pm.brother)) {
					pm.brother = brother;
					break;
				}
			}
		} else {
			SystemManager.setProjects((ProjectManager)brother);
		}

		disposeChildren();
		SystemManager.updateProjects();
		// Always null, since nothing takes the removed project's place.
		return null;
	}

	/**
	 *	Constructor.
	 *	@param	name	project name
	 *	@param	path	full pathname of project root directory
	 */
	ProjectManager(String name, String path) throws IOException {
		super(null, name, path);

		// use the project's own profile directory if it has one, else the system one
		profileDirectory =
			BriletoFile.create(path + File.separator + ".brileto");
		// Without its own .brileto directory, the project shares the system profile directory and
		// change list, so its packages file is kept there.
		if (!profileDirectory.exists()) {
			profileDirectory = SystemManager.profileDirectory();
			changes = SystemManager.changes();
		} else {
			changes = new ChangeList(BriletoFile.create(profileDirectory, ".changes"));
		}
	}

   /**
	*	Returns code path to itself
	*/
	public CodePath getCodePath() {
		return new CodePath(null, this, null, null, null);
	}

	/**
	 *	@see		Manager#isEditable
	 */
	public boolean isEditable() {
		// An existing comment file decides editability; otherwise it is whether one could be
		// created in the directory.
		if (commentFile().exists()) {
			return commentFile().canWrite();
		}
		return directory().canWrite();
	}

    /**
     *  @see        Manager#hasDefaultHeader
     */
    public boolean hasDefaultHeader(boolean writable) {
        if (headerFile().exists()) {
            if (headerFile().canRead()) {
                if (writable) {
                    return headerFile().canWrite();
                }
            
                return true;
            }
            
            // A header that exists but cannot be read is reported and treated as absent.
            SystemManager.information("Warning: The default header file for " + name +
                                      " exists but cannot read");
        }
        
        return false;
    }

	/**
	 *	@see		Manager#setCode
	 */
	public Manager setCode(String code) {
		try {
			BriletoFile commentFile = commentFile();
			BriletoFile backupFile = backupFile(commentFile);
			// New text goes to a temp file first. Only after it is fully written is the old
			// comment moved to the backup and the temp renamed into place, so a failed write
			// leaves the current comment untouched.
			BriletoFile tempFile = newFile(commentFile);
			OutputStream out = tempFile.getOutputStream();
			try {
				out.write(CodeConverter.toBytes(code));
			} finally {
				out.close();
			}

			commentFile.renameTo(backupFile);
			tempFile.renameTo(commentFile);
		} catch (IOException e) {
			// Null signals that the write failed.
			return null;
		}
		return this;
	}

	protected String getCodeInternal() throws IOException {
		BriletoFile commentFile = commentFile();

		if (commentFile.exists()) {
			return CodeConverter.toString(commentFile);
		} else {
			// Placeholder text shown until a comment file exists.
			return "<body>Project comment for JavaDoc</body>";
		}
	}

	/**
	 *	The file that has the comment text for the project
	 */
	BriletoFile commentFile() {
		return BriletoFile.create(directory(), "overview-" + name + ".html");
	}

   /**
	*	The file that contains the default header for the project
	*/
	BriletoFile headerFile() {
	    // Created on first call and reused afterwards.
	    if (header == null) {
    		header = BriletoFile.create(directory(), ".header");
		}
		
        return header;
	}

	/**
	 *	@return	change list object of the project
	 */
	public ChangeList changes() {
		return changes;
	}

	/**
	 *	@see		Manager#rebuild
	 */
	public boolean rebuild() {
        Thread curThread = Thread.currentThread();
        final int curPrio = curThread.getPriority();
        // Rebuilding runs at minimum priority and yields per package; the caller's priority is
        // restored in the finally block, even on failure.
        curThread.setPriority(Thread.MIN_PRIORITY);
		// raise transcript window
		SystemManager.raiseTranscript();
        SystemManager.message("Started rebuilding database for ");
        SystemManager.message(name());
        SystemManager.message(" project at ");
        SystemManager.messageln(new Date().toString());
		try {
			// rebuild packages under the project
			disposeChildren();
			Vector pkgs = listPackages(directory());

			BriletoFile pkgsFile = packagesFile();
			BriletoFile oldPkgsFile = backupFile(pkgsFile);
			// The old list is moved to the backup first. When no packages are found, no new list
			// is written and false is returned.
			pkgsFile.renameTo(oldPkgsFile);
			if (pkgs.size() > 0) {
				PrintStream out = new PrintStream(pkgsFile.getOutputStream());
				try {
					if (pkgs.size() > 0) {
						for (Enumeration e = pkgs.elements(); e.hasMoreElements();) {
							Thread.yield();
							PackageManager pkg = (PackageManager)e.nextElement();
							addChild(pkg);
							out.println(pkg.name());
						}
					}
				} finally {
					out.close();
				}
				return true;
			}
		} catch (IOException e) {
			SystemManager.exception("Could not write packages list on " +
											packagesFile().getPath() + ".",
									e);
		} finally {
			SystemManager.message("Finished rebuilding database for ");
			SystemManager.message(name());
			SystemManager.message(" project at ");
			SystemManager.messageln(new Date().toString());
			curThread.setPriority(curPrio);
		}
		return false;
	}

	public Vector listPackages(BriletoFile dir) throws IOException {
		PackageManager topDirPackage = null;
		Vector pkgs = new Vector();
		String[] file = StringSorter.sort(dir.list(new SourceFileFilter()));
		// A null listing yields an empty result.
		if (file == null) {
			return pkgs;
		}
		String fileName;

		for (int i = 0; i < file.length; i++) {
			fileName = file[i];
			BriletoFile subFile = BriletoFile.create(dir, fileName);
			// if it's a directory
			if (subFile.isDirectory()) {
				// Subdirectories are scanned first and their packages appended.
				Vector subPkgs = listPackages(subFile);
				for (Enumeration e = subPkgs.elements(); e.hasMoreElements();) {
					pkgs.addElement(e.nextElement());
				}
			} else if (fileName.endsWith(".java") ||
					   fileName.endsWith(".jav") || fileName.endsWith(".JAV")) {
				// At most one package per directory, created at the first source file seen.
				if (topDirPackage == null) {
					if (dir == directory()) {
						topDirPackage = new TopDirPackageManager(this);
					} else {
						// Path relative to the project root, e.g. project "/w/p" and dir
						// "/w/p/a/b" give "a/b".
						String pkgPath =
							dir.getPath().substring(path().length() + 1);
						topDirPackage =
							new PackageManager(this,
											   PackageManager.nameFor(pkgPath),
											   pkgPath);
					}
				}
                            
			}
		}

		if (topDirPackage != null) {
			// The directory's own package is put before its subpackages, giving parent-first
			// order. It is rebuilt from the full sorted listing.
			pkgs.insertElementAt(topDirPackage, 0);
			topDirPackage.rebuild(dir, file);
		}
		return pkgs;
	}

	public PackageManager createPackageAfter(String name, PackageManager base) {
		// The name must be unused by any package, not only those of this project.
		if (PackageManager.findPackage(name) != null) {
			SystemManager.information("Package already exists: " + name,
									  "Abort");
			return null;
		}

		if (!directory().canWrite()) {
			SystemManager.information
				("Project directory isn't writable:\n" +
				 directory().getPath().toString(),
				 "Abort");
			return null;
		}

		// create package manager
		PackageManager pkg = PackageManager.forName(this, name, false);
		if (pkg != null) {
			// With no base the package is added as a child; otherwise it is spliced in right after
			// base in the sibling chain.
			if (base == null) {
				addChild(pkg);
			} else {
				pkg.brother = base.brother;
				base.brother = pkg;
			}
			pkg.create();
			updatePackagesFile();
		}
		return pkg;
	}

	/**
	 *	@return	profile directory under the project
	 */
	public BriletoFile profileDirectory() {
		return profileDirectory;
	}

	/**
	 *	@return	number of packages under this project
	 */
	public int numPackages() {
		return numChildren();
	}

	/**
	 *	@return	enumerator of packages under this project
	 */
	public Enumeration packages() {
		return children();
	}

	/**
	 *	@return enumerator of names of packages under this project
	 */
	public Enumeration packageNames() {
		return childNames();
	}

	/**
	 *	@return	package manager of the specified name under this project
	 */
	public PackageManager findPackage(String fullname) {
		return (PackageManager)findChild(fullname);
	}

	/**
	 *	Returns the packages list file of the project
	 */
	BriletoFile packagesFile() {
		// The file is named after the project; rename depends on this.
		return BriletoFile.create(profileDirectory, name);
	}

	/**
	 *	Reads package list file and creates manager objects under the project
	 */
	void readPackagesFile() {
		// Existing children are discarded so rereading does not duplicate them. Each line holds
		// one full package name.
		if (child != null) {
			disposeChildren();
		}

		BriletoFile pkgsFile = packagesFile();
		try {
			if (!pkgsFile.exists()) {
				return;
			}

			String fullName;
			DataInputStream in = new DataInputStream(pkgsFile.getInputStream());
			try {
				while ((fullName = in.readLine()) != null) {
					PackageManager pkg = PackageManager.forName(this, fullName);
					addChild(pkg);
					pkg.readSourcesFile();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			SystemManager.exception("Could not read package list file: "
										+ pkgsFile.getPath(),
									e);
		}
	}

	/**
	 *	Update package list file of the project
	 */
	void updatePackagesFile() {
		BriletoFile pkgsFile = packagesFile();
		try {
			// backup the old
			BriletoFile backupFile = backupFile(pkgsFile);
			BriletoFile newFile = newFile(pkgsFile);
			// The complete list is written before the swap, so the previous list survives as the
			// backup.
			PrintStream out = new PrintStream(newFile.getOutputStream());
			try {
				for (Enumeration e = packages(); e.hasMoreElements();) {
					out.println(((PackageManager)e.nextElement()).name());
				}
			} finally {
				out.close();
			}
			pkgsFile.renameTo(backupFile);
			newFile.renameTo(pkgsFile);
		} catch (IOException e) {
			SystemManager.exception("Could not update package list file: "
										+ pkgsFile.getPath(),
									e);
		}
	}

	/**
	 *	@see		Manager#removeChild
	 */
	protected Manager removeChild(Manager child) {
		if (super.removeChild(child) != null) {
			return child;
		}

		// update package list file
		updatePackagesFile();
		return null;
	}

	/**
	 *	Show dialog box and get new name
	 *	@return	result of renaming, or null if not renamed
	 */
	public Manager rename() throws BriletoException {
		String newName = SystemManager.request("new name for " + name, name);
		if (newName == null || newName.equals(name)) {
			return null;
		}

		if (SystemManager.findProject(newName) != null) {
			SystemManager.information("Specified name is already used " +
											"for another project");
			return null;
		}

		// rename affected profile files
		File profDir = profileDirectory();
		String[] files = profDir.list();
		String newFileName;

		// Renames profile files named exactly after the project or starting with name plus ".";
		// e.g. renaming "core" to "main" turns "core.x" into "main.x" but leaves "corex". This
		// runs before super.rename because packagesFile() is derived from the current name.
		for (int i = 0; i < files.length; i++) {
			newFileName = null;
			if (files[i].equals(name)) {
				newFileName = newName;
			} else if (files[i].startsWith(name + ".")) {
				newFileName = newName + files[i].substring(name.length());
			}
			if (newFileName != null) {
				BriletoFile oldFile =
					BriletoFile.create(profDir, files[i]);
				BriletoFile newFile =
					BriletoFile.create(profDir, newFileName);
				oldFile.renameTo(newFile);
			}
		}

		Transcript.getTranscriptMenuBar().renameProject(name, newName);

		PackageManager top = PackageManager.findPackage(PackageManager.topName(this));

		// rename myself
		Manager superRet = super.rename(newName);

		// The top-directory package is named after the project, and so is its sources file.
		if (top != null) {
			BriletoFile topSources = top.sourcesFile();
			PackageManager.packages.remove(top.name);
			top.name = PackageManager.topName(this);
			PackageManager.packages.put(top.name, top);
			topSources.renameTo(top.sourcesFile());
			updatePackagesFile();
		}

		// update local projects file
		SystemManager.updateProjects();

		// The projects file is rewritten only after the rename, so it records the new name.
		return superRet;
	}
}
