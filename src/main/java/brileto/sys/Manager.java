/*
 * Base node of a tree of code managers. Each node keeps its parent, the head of its child list and
 * its next sibling, so children form a singly linked chain that ManagerEnumerator walks.
 * Subclasses supply code paths, code text and editability. This base records changes in the owning
 * project's change log, keyed by the node's CodePath, and on removal decides whether a node is
 * disposed or linked back in. The backup directory is a static shared by every manager: it is read
 * once from the properties and updated through setBackupDirectory.
 */
package brileto.sys;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import brileto.util.Changes;

public abstract
class Manager {
    protected String name;
    protected Manager parent;
    // hierarchy of brothers
    protected Manager brother;
    // hierarchy of the children.
    //   the first classes have top priority.
    protected Manager child;

    protected Manager(Manager parent, String name) {
	this.parent = parent;
	this.name = name;
	brother = null;
	child = null;
    }

    public final String
    name() {
	return name;
    }

    public Manager
    rename(String name) throws BriletoException {
	// The record is built from the old name, so it must be logged before the field is overwritten;
	// renaming foo to bar records "foo -> bar".
	renamed(new StringBuffer().append(this.name).append(" -> ")
	    .append(name).toString());
	this.name = name;
	return this;
    }

    public abstract CodePath getCodePath();

    public abstract boolean isEditable();

    public abstract Manager setCode(String code) throws BriletoException;

    public String
    getCode() {
	try {
	    return getCodeInternal();
	}
	catch(BriletoException e) {
	    SystemManager.exception(new StringBuffer()
		.append("Could not get code/comment: ")
		.append(getCodePath().printString()).toString(), e);
	}
	catch(IOException e) {
	    SystemManager.exception(new StringBuffer()
		.append("Could not get code/comment: ")
		.append(getCodePath().printString()).toString(), e);
	}
	// Reached only after a failure was reported, so the caller gets a placeholder shaped like a
	// comment that names the code path, instead of an exception.
	return new StringBuffer()
	    .append("/* COULD NOT GET CODE/COMMENT: ")
	    .append(getCodePath().printString()).append("*/").toString();
    }

    protected abstract String getCodeInternal()
	throws IOException, BriletoException;

    public Manager
    parent() {
	return parent;
    }

    protected Manager
    brother() {
	return brother;
    }

    Enumeration
    enumeration() {
	return new ManagerEnumerator(this);
    }

    Enumeration
    brothers() {
	return new ManagerEnumerator(brother);
    }

    Enumeration
    children() {
	return new ManagerEnumerator(child);
    }

    Enumeration
    childNames() {
	return new ManagerEnumerator(child, true);
    }

    /**
     * Counts only the siblings after this node, not this node itself and not any earlier ones.
     */
    int
    numBrothers() {
	int i = 0;
	Enumeration elements = brothers();
	while(elements.hasMoreElements()) {
	    i++;
	    elements.nextElement();
	}
	return i;
    }

    int
    numChildren() {
	int i = 0;
	Enumeration elements = children();
	while(elements.hasMoreElements()) {
	    i++;
	    elements.nextElement();
	}
	return i;
    }

    Manager
    find(String name) {
	// Searches this node and its later siblings, and returns the first one whose name matches
	// exactly, or null.
	Enumeration manager = enumeration();
	while(manager.hasMoreElements()) {
	    Manager mng = (Manager)manager.nextElement();
	    if(mng.name().equals(name)) {
		return mng;
	    }
	}
	return null;
    }

    protected Manager
    findChild(String name) {
	if(child != null) {
	    return child.find(name);
	}
	return null;
    }

    public void
    add(Manager manager) {
	// Appends at the tail of the sibling chain by recursing along brother links, so the order of
	// addition is kept.
	if(brother == null) {
	    brother = manager;
	}
	else {
	    brother.add(manager);
	}
    }

    public void
    addChild(Manager manager) {
	if(child == null) {
	    child = manager;
	}
	else {
	    child.add(manager);
	}
    }

    public Manager
    remove() {
	return parent().removeChild(this);
    }

    protected Manager
    removeChild(Manager manager) {
	// determin the positions of this and the manager
	Enumeration elements = children();
	Manager prev = null, p;
	while(elements.hasMoreElements()) {
	    p = (Manager)elements.nextElement();
	    if(p == manager) {
		break;
	    }
	    prev = p;
	}
	// remove and ask confirmation if something special needs to be done
	if(prev == null) {
	    // prev stays null when the manager is the first child, so the head pointer itself is moved
	    // past it.
	    child = manager.brother();
	}
	else {
	    prev.brother = manager.brother();
	}
	// The link is cut before removing() and dispose() run, since dispose also disposes every later
	// sibling through brother.
	manager.brother = null;

	// removing() returns null once the removal is logged. If logging fails it returns the manager,
	// which is then put back at its old position.
	if(manager.removing() == null) {
	    // manager must be disposed
	    manager.dispose();
	    return null;
	}

	// manager must be remained: put it back into the hierarchy
	if(prev == null) {
	    // Restores the earlier order: the head was set to the manager's old next sibling, which
	    // becomes its brother again.
	    manager.brother = child;
	    child = manager;
	}
	else {
	    manager.brother = prev.brother();
	    prev.brother = manager;
	}
	return manager;
    }

    public void
    adoptChildren(Manager manager) {
	Enumeration elements = children();
	while(elements.hasMoreElements()) {
	    Manager child = (Manager)elements.nextElement();
	    // Every child is given its new parent before the chain head is handed over.
	    child.parent = manager;
	}
	// The whole chain is appended after the existing children of manager, and leaves this one.
	manager.addChild(child);
	child = null;
    }

    public void
    sync() {
	Enumeration elements = children();
	while(elements.hasMoreElements()) {
	    Manager child = (Manager)elements.nextElement();
	    // Recurses through the whole subtree; the base node does nothing else on sync.
	    child.sync();
	}
    }

    // sets the internal changes information.
    // the string arg. must be the new source code or the class definition
    // so we can retrieve the code any time, if needed.
    // the method returns the Manager itself.
    // if the changes cannot be set or saved, the method must return null.

    public Manager
    changed(String code) {
	return setChanges(code, Changes.ACTION_CHANGED);
    }

    public Manager
    created(String code) {
	return setChanges(code, Changes.ACTION_CREATED);
    }

    public Manager
    rebuilded(String code) {
	try {
	    CodePath codePath = getCodePath();
	    ProjectManager pmanager = codePath.projectManager();
	    // Logs the code as a creation but, unlike setChanges, does not pass the resulting record
	    // to changed(Changes).
	    pmanager.changes().addChanges(codePath, Changes.ACTION_CREATED, code);
	}
	catch(IOException e) {
	    SystemManager.information("Could not set changes."
		+" Change information may be lost.");
	    return null;
	}
	return this;
    }

    Manager
    removing() {
	try {
	    CodePath codePath = getCodePath();
	    ProjectManager pmanager = codePath.projectManager();
	    // The current code is fetched before the record is written, so the log keeps the text
	    // being removed.
	    pmanager.changes().addChanges(codePath, Changes.ACTION_REMOVED,
		getCode());
	}
	catch(IOException e) {
	    SystemManager.information("Could not set changes."
		+" Change information may be lost.");
	    return this;
	}
	changed();
	return null; // the manager may be removed
    }

    public Manager
    renamed(String code) {
	return setChanges(code, Changes.ACTION_RENAMED);
    }

    public Manager
    setChanges(String code, String msg) {
	try {
	    CodePath codePath = getCodePath();
	    ProjectManager pmanager = codePath.projectManager();
	    // The record returned by the log goes to changed(Changes). The base version only calls
	    // changed(), while subclasses may keep the record.
	    changed(pmanager.changes().addChanges(codePath, msg, code));
	}
	catch(IOException e) {
	    SystemManager.information("Could not set changes."
		+" Change information may be lost.");
	    return null;
	}
	return this;
    }

    // indicates field or property changes

    public void
    changed() {}

    public void
    changed(Changes changes) {
	changed();
    }

    public boolean
    isChanged() {
	return false;
    }

    // backup
	   private static final String BACKUP_DIRECTORY = "backup.dir";
    static private String backupDirectory;

    static {
	// An absent or empty property means there is no backup directory; a set one is normalised
	// through BriletoFile.
	backupDirectory = BriletoProperties.getString(BACKUP_DIRECTORY);
	if(backupDirectory == null || backupDirectory.length() == 0) {
	    backupDirectory = null;
	}
	else {
	    backupDirectory = BriletoFile.create(backupDirectory, "").getPath();
	}
    }

    static public void
    setBackupDirectory(String path) {
	if(path == null || path.length() == 0) {
	    // The property is cleared only if a directory was set before.
	    if(backupDirectory != null && backupDirectory.length() > 0) {
		BriletoProperties.put(BACKUP_DIRECTORY, "");
	    }
	    backupDirectory = null;
	    return;
	}
	path = BriletoFile.create(path, "").getPath();
	BriletoProperties.put(BACKUP_DIRECTORY, path);
	backupDirectory = path;
    }

    static public String
    getBackupDirectory() {
	return backupDirectory;
    }

    protected BriletoFile
    backupFile(BriletoFile file) {
	String bdir = getBackupDirectory();
	// With no backup directory the copy goes beside the file: in its parent when it is a file,
	// otherwise in its own path.
	if(bdir == null) {
	    if(file.isFile()) {
		bdir = file.getParent();
	    }
	    else {
		bdir = file.getPath();
	    }
	}
	return BriletoFile.create(bdir, backupName(file.getName()));
    }

    protected String
    backupName(String fileName) {
	// A.java gives A.java.org; newFile likewise appends .new to the full path.
	return new StringBuffer().append(fileName).append(".org").toString();
    }

    protected BriletoFile
    newFile(File file) {
	return BriletoFile.create(new StringBuffer()
	    .append(file.getPath()).append(".new").toString());
    }

    protected void
    disposeChildren() {
	if(child != null) {
	    child.dispose();
	    child = null;
	}
    }

    protected void
    dispose() {
	disposeChildren();
	if(brother != null) {
	    brother.dispose();
	    brother = null;
	}
	name = null;
    }
}
