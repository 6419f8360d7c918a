package brileto.util;

import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.Manager;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;

/**
 * One entry of a ChangeList: where its text lies in the change file, plus its action marker, date
 * and code path. The path may stay a String until codePath() resolves it.
 */
public class Changes extends SourceCodeRange implements ListItem {
    /**
     * Each marker ends in a space, so listString can put the path right after it.
     */
    public static final String ACTION_CHANGED = "! ";
    public static final String ACTION_REMOVED = "- ";
    public static final String ACTION_RENAMED = "= ";
    public static final String ACTION_CREATED = "+ ";
    public static final String ACTION_VERSION = "% ";
    
    Object codePath; // String or CodePath
    ChangeList changes;
    String action;
    String date;
    Changes next;
    boolean isMarked = false; // mutable
    boolean isSynced = false; // mutable

    /* mutable, static */
    private static final int[] cursor = {0, 0,};

    /** Note: this is not really a code path, may be a String.
      * Use codePath() to get the path value as a CodePath
      */
    public Object getcodePath () {
    	return codePath;
    }
    
    /** return a clone of this Changes */
    public ListItem cloneItem() {
	return new Changes(this);
    }


    /** return the CodePath of this change.
      * If the codePath is still in String form, a missing package
      * or class is created after asking the user.
      */
    public CodePath codePath () {
    	// Resolves a String path into managers, asking the user to create a missing package or
    	// class. Only a full resolution is stored. On cancel or error nullCodePath is returned and
    	// the String kept, so the next call asks again.
    	if( codePath instanceof CodePath)
    	    return (CodePath)codePath;
    	
    	String path = (String)codePath;
    	// The class may be null.
    	String[] components = CodePath.pathToNames(path);
    	CodePath cp = new CodePath (components);
    	
    	// Make sure package Manager exists 
    	if( cp.packageManager() == null ) {
    	    PackageManager pm = PackageManager.findPackage(components[CodePath.PACKAGE]);
    	    
    	    // package does not exist, create it?
    	    if( pm == null ) {
		String projStr = SystemManager.request("Which project should package "+
		    		      components[CodePath.PACKAGE]+" go into?", components[CodePath.PROJECT]);
		    		      
		if( projStr==null )    // user canceled, abort
			return CodePath.nullCodePath;
		
		ProjectManager pm1 = SystemManager.findProject(projStr);
    	    	if( pm1 == null ) { // invalid project, abort
    	    		SystemManager.information
			("Project "+projStr+" does not exist. "+
		    	 "Create it before refering '"+codePath+"'.");
		    	return CodePath.nullCodePath;
		    }
    	    	cp.projectManager(pm1);
    	    	
    	    	pm = pm1.createPackageAfter(components[CodePath.PACKAGE], null);
    	    }
    	    cp.packageManager( pm );
    	}
    	
    	if( components[CodePath.CLASS]!=null && cp.classManager() == null ) {
    	    if( !SystemManager.confirm("Class "+components[CodePath.CLASS]+" does not exist. "+
    	    		"Create it?") ) {
    	    	SystemManager.information("Aborting reference to: "+codePath);
		return CodePath.nullCodePath;
    		}

    	    String fname = components[CodePath.CLASS]+".java";
    	    // try to find source file for our new class
    	    String valid_name = SystemManager.requestFileName
    	    		("What is the filename for the class "+components[CodePath.CLASS]+"?", 
		 	     cp.packageManager().absolutePath(), fname);
    	    // An existing source file of that name is reused. Only when there is none is a new one
    	    // created.
    	    Manager sm = cp.packageManager().findSource(valid_name);
    	    
    	    // create sourceFileManager only if we need it
    	    if (sm == null)
    		   sm = cp.packageManager().createSourceFileManager(valid_name);
    	    
    	    // now create a classmanager with the given source
    	    ClassManager classm = new ClassManager(sm, components[CodePath.CLASS]);
    	    sm.addChild(classm);
    	    cp.classManager(classm);
    	}
    	
    	codePath = cp; // mutate!
    	return cp;
    }

    ChangeList changes () {
	if (changes != null)
	    return changes;
	// Without an attached list this resolves the path, which may prompt the user.
	return codePath().projectManager().changes ();
    }
    
    void changes (ChangeList chg) {
	changes = chg;
    }
    
    public String getCode () {
	return changes ().getCode (this);
    }

    /**
     * The file argument is ignored. Code always comes from the change list file.
     */
    public String getCode (BriletoFile file) {
	return getCode ();
    }

    void update () {
	codePath().getManager().sync();
    }

    Changes(CodePath c, String date, int start, int end) {
    	this(c, ACTION_CHANGED, date, start, end);
    }

    Changes(CodePath c, String act, String date, int start, int end) {
	super(start, end);
	this.action = act;
	this.date = date;
	this.codePath = c;
    }

    Changes(String c, String act, String date, int start, int end) {
	super(start, end);
	this.action = act;
	this.date = date;
	this.codePath = new CodePath(c);
	if( !((CodePath)this.codePath).printString().equals(c) )
	    this.codePath = c;  /* paths that don't print back the same are kept as String */
    }
    
    Changes(Changes altObj) {
	super(altObj);
	// A CodePath gets its own copy. A String path, the owning list and the next link are shared
	// with the original.
	if( altObj.codePath instanceof CodePath)
	    this.codePath = new CodePath ((CodePath)altObj.codePath);
	else	this.codePath = altObj.codePath;
	this.changes = altObj.changes;
	this.action = altObj.action;
	this.date = altObj.date;
	this.next = altObj.next;
	this.isMarked = altObj.isMarked;
	this.isSynced = altObj.isSynced;
    }
    
    /** return the Changes' action string */
    public String action() {
    	return action;
    }

    /** return the Changes' date string */
    public String date() {
    	return date;
    }
    
    /** return the cursorPos of as in <code>ListItem.cursorPos()</code> */
    public int[] cursorPos() {
	return cursor;
    }
    
    /** return the string in a right format for listing in a list */
    public String listString() {
	// An unresolved path is shown as the raw String, so listing never prompts the user.
	if( codePath instanceof CodePath )
	    return date+" "+action+codePath().printString();
	
	return date+" "+action+codePath;
    }
    
    /** return true if and only if this item is marked */
    public boolean isMarked() {
	return isMarked;
    }
    
    /** return true if the ListItem and the argument
     *  ate the same contents.
     */
    public boolean isSameCode(ListItem item) {
	return this.equals(item);
    }
    
    /** a change list entry is always considered changed */
    public boolean isChanged() {
	return true;
    }
    
    /** set this item to be in the marked state */
    public void setMark(boolean mark) {
	isMarked = mark;
    }

    /** Mark this item as synced */
    public void synced() {
    	isSynced=true;
    }

    /** mark this object disposed, allowing GC to clean up
     */ 
    public void dispose() {
    	codePath = null;
    	changes = null;
    	action = null;
    	date = null;
    	next = null;
    }
}
