/*
 * Shows a browsing window with up to three linked lists (packages, classes, methods) above the
 * inherited code pane. Which lists appear depends on how deep the startup path reaches. The
 * CodePath in current holds the selection. A list event builds a path with one level replaced and
 * refreshes from that level down through updatePackages, updateClasses, updateMethods and
 * updateCurrent, and each level clears deeper ones whose names vanish. Unsaved edits go through
 * acceptWithConfirm before any switch. The method order is stored per project and applied by
 * rewriting prototypes into a "name : type" form and back.
 */
package brileto.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.List;
import java.awt.Panel;
import java.util.Enumeration;

import brileto.debug.DebuggerManager;
import brileto.gui.component.DList;
import brileto.gui.component.SplitHandle;
import brileto.gui.component.SplitLayout;
import brileto.gui.component.SplitPanel;
import brileto.gui.dialog.NewClassDialog;
import brileto.gui.dialog.NewMethodDialog;
import brileto.gui.dialog.NewPackageDialog;
import brileto.gui.menu.BrowserMenuBar;
import brileto.gui.menu.DebugMenu;
import brileto.gui.menu.BriletoMenuBar;
import brileto.lang.AccessFlags;
import brileto.lang.ClassSpec;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.Manager;
import brileto.sys.MethodManager;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SourceFileManager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoProperties;
import brileto.util.CodeLocation;
import brileto.util.CodeLocationException;
import brileto.util.StringSorter;

public
class Browser extends BriletoFrame {

    /**
     * A list is null when the startup path already fixes that level: pkgList is absent below
     * project level, clsList below package level, and all three at method level.
     */
    protected DList pkgList, clsList, mtdList;
    protected DebugMenu debugMenu;

    public static final int NO_SORT = 0;
    public static final int SORT_BY_METHOD_NAME = 1;
    public static final int SORT_BY_RETURN_TYPE = 2;
    /**
     * Only stored values 1 and 2 are taken from properties; anything else leaves the default 0,
     * NO_SORT.
     */
    private int methodOrder;	// sorting order of methods in mtdList

    /**
     * Joins name and return type in SORT_BY_METHOD_NAME mode, so "int size()" is listed as "size()
     * : int".
     */
    private static final String SORT_SEPARATOR = " : ";
    private static final int SORT_SEPARATOR_LENGTH = SORT_SEPARATOR.length();

    // names of properties
    private static final
    String PROPERTY_LIST_LINES = "attribute.browsing.lines";
    private static final
    String PROPERTY_LIST_HEIGHT = "attribute.browsing.list.height.";
    private static final
    String PROPERTY_LIST_WIDTH_PACKAGE =
	"attribute.browsing.list.width.package.";
    private static final
    String PROPERTY_LIST_WIDTH_CLASS = "attribute.browsing.list.width.class.";
    private static final
    String PROPERTY_ORDER_METHOD = "attribute.browsing.order.method.";

    /**
     * The cast relies on the menu bar being the BrowserMenuBar built in createMenuBar.
     */
    AccessFlags getHideMethods() {
	return ((BrowserMenuBar)getMenuBar()).hideMethods();
    }

    public static Browser openOn(CodePath startup) {
	return openOn(startup, startup);
    }
    /**
     * The deepest level set in startup names the window, so a class-level path gives "<path> -
     * Class Browser".
     */
    static Browser openOn(CodePath startup, CodePath current) {
	StringBuffer buf = new StringBuffer(startup.printString());
	buf.append(" - ");
	if (startup.methodManager() != null)
	    buf.append("Method");
	else if (startup.classManager() != null)
	    buf.append("Class");
	else if (startup.packageManager() != null)
	    buf.append("Package");
	else
	    buf.append("Project");
	buf.append(" Browser");
	return openOn(startup, current, buf.toString());
    }
    static Browser openOn(CodePath startup, CodePath current, String title) {
	Browser browser = new Browser(startup, current, title);
	browser.open();
	return browser;
    }

    public Browser(CodePath startup, CodePath current, String title) {
	super(startup, title);
	this.current = new CodePath(current);
	// The key is suffixed with the project name, so each project keeps its own method order.
	int intval = BriletoProperties.getInteger(PROPERTY_ORDER_METHOD
						  + startup.projectName());
	if (intval > 0 && intval < 3) {
	    methodOrder = intval;
	}
    }

    protected BriletoMenuBar createMenuBar() {
	debugMenu = new DebugMenu("Debug", this);
	BrowserMenuBar mb = new BrowserMenuBar(debugMenu);
	int intval = BriletoProperties.getInteger(PROPERTY_ORDER_METHOD
						  + startup.projectName());
	if (intval > 0 && intval < 3) {
	    methodOrder = intval;
	}
	// Makes the menu show the order that was loaded from properties.
	mb.updateMethodOrder(methodOrder);
	return mb;
    }

    protected Component createDisplayItems() {
	Container root = new Panel();
	SplitLayout layout = new SplitLayout(true);
	root.setLayout(layout);

	// The same line count is used for every list that is created.
	int lines = BriletoProperties.getInteger(PROPERTY_LIST_LINES);

	// A method-level startup shows no lists, only the code pane.
	if (startup.methodManager() == null) {
	    SplitPanel listPanel = new SplitPanel(false);

	    if (startup.packageManager() == null) {
		pkgList = new DList(lines, false);
		listPanel.add(propertyNameOfPackageListWidth(startup.projectName()),
				  pkgList.makePanel());
	    }
	    if (startup.classManager() == null) {
		// A split handle goes only between two lists, never before the first one.
		if (listPanel.countComponents() > 0) {
		    listPanel.addSplitHandle();
		}
		clsList = new DList(lines, false);
		listPanel.add(propertyNameOfClassListWidth(startup.projectName()),
				  clsList.makePanel());
	    }
	    if (listPanel.countComponents() > 0) {
		listPanel.addSplitHandle();
	    }
	    mtdList = new DList(lines, false);
	    listPanel.add(mtdList.makePanel());
	    // The height of the list panel is stored per project under this key.
	    root.add(PROPERTY_LIST_HEIGHT + startup.projectName(), listPanel);
	    root.add(new SplitHandle());
	}
	root.add(super.createDisplayItems());

	codePathField.setObserver(this);
	return root;
    }

    protected String propertyNameOfPackageListWidth(String projectName) {
	return PROPERTY_LIST_WIDTH_PACKAGE + projectName;
    }

    protected String propertyNameOfClassListWidth(String projectName) {
	return PROPERTY_LIST_WIDTH_CLASS + projectName;
    }

    /**
     * In SORT_BY_METHOD_NAME mode the text is split at its first space, so "void run()" becomes
     * "run() : void"; a prototype without a space is unchanged. Other modes return the prototype
     * as is, so string order then follows the return type.
     */
    private String methodPrototypeForList(String mtdProto) {
	if (mtdProto != null) {
	    switch (methodOrder) {
	    case SORT_BY_METHOD_NAME:
		int sep = mtdProto.indexOf(' ');
		if (sep >= 0) {
		    mtdProto = mtdProto.substring(sep + 1)
			       + SORT_SEPARATOR + mtdProto.substring(0, sep);
		}
	    }
	}
	return mtdProto;
    }

    /**
     * Reverses methodPrototypeForList on the selected row: "run() : void" becomes "void run()"
     * again, so the path always gets the plain prototype.
     */
    protected String getSelectedMethodPrototype() {
	String mtdProto = mtdList.getSelectedItem();
	if (mtdProto != null) {
	    switch (methodOrder) {
	    case SORT_BY_METHOD_NAME:
		int sep = mtdProto.indexOf(SORT_SEPARATOR);
		if (sep > 0) {
		    mtdProto = mtdProto.substring(sep + SORT_SEPARATOR_LENGTH)
			       + " " + mtdProto.substring(0, sep);
		}
	    }
	}
	return mtdProto;
    }

    public boolean handleEvent(Event evt) {
	switch (evt.id) {
	case Event.LIST_SELECT:
	case Event.LIST_DESELECT:
	case Event.ACTION_EVENT:
	    boolean accept_ok = true;
	    // A candidate path with only the clicked level replaced; current changes only once the
	    // switch is accepted.
	    CodePath anotherPath = new CodePath(current);
	    if (evt.target == pkgList) {
		anotherPath.packageManager(pkgList.getSelectedItem());
	    } else if (evt.target == clsList) {
		anotherPath.classManager(clsList.getSelectedItem());
	    } else if (evt.target == mtdList) {
		anotherPath.methodManager(getSelectedMethodPrototype());
	    } else {
		// Events from other components leave the switch and fall through to the dirty check and
		// the superclass handler.
		break;
	    }
	    if (codeData.isChanged()) {
		// Unsaved edits must be accepted or saved before the selection may change.
		accept_ok = acceptWithConfirm();
		if (accept_ok) {
		    current = anotherPath;
		    // A full update is used here because accepting may have changed the lists.
		    update();

		} else {
		    // reset the selection
		    if (evt.target == pkgList) {
			selectItem(pkgList, current.packageName());
		    } else if (evt.target == clsList) {
			selectItem(clsList, current.className());
		    } else if (evt.target == mtdList) {
			selectItem(mtdList,
				   methodPrototypeForList(current.methodPrototype()));
		    }
		}
	    } else {
		current = anotherPath;
		// Only the levels below the clicked list are refreshed.
		try {
		    if (evt.target == pkgList) {
			updateClasses();
		    } else if (evt.target == clsList) {
			updateMethods();
		    } else if (evt.target == mtdList) {
			updateCurrent();
		    }
		} catch (BriletoException ex) {
		    // On failure the class level is dropped and everything is rebuilt from the top.
		    current.classManager((ClassManager)null);
		    update();
		}
	    }
	    SourceFileManager sfm = current.sourceFileManager();
	    // The dirty flag is cleared before the notification, so other windows are told about the
	    // change only once.
	    if (sfm != null && sfm.dirty) {
		sfm.dirty = false;
		updateNotify(new CodePath(sfm));
	    }
	    return true;
	}
	SourceFileManager sfm = current.sourceFileManager();
	if (sfm != null && sfm.dirty) {
	    sfm.dirty = false;
	    updateNotify(new CodePath(sfm));
	}
	return super.handleEvent(evt);
    }

    public boolean postEvent0(Event evt) {
	if ((evt.target instanceof List)) {
	    if (evt.id == Event.KEY_PRESS
		|| evt.id == Event.KEY_ACTION) {
		return handleEvent(evt);
	    }
	}
	return super.postEvent0(evt);
    }

    public boolean select(CodePath cpath) {
	// A path without a project cannot be shown, so the browser stays where it is.
	if (cpath.projectManager() == null) {
	    return false;
	}
	// Reselecting the same path skips the confirmation and just refreshes.
	if (!cpath.matches(current)) {
	    if (acceptWithConfirm()) {
		current = cpath;
	    } else {
		return false;
	    }
	}
	update();
	return true;
    }

    /**
     * Selects the first row equal to item. If no row matches, or item is null, the list is left as
     * it is.
     */
    private void selectItem(List list, String item) {
	int n = list.countItems();
	for (int i = 0; i < n; i++) {
	    if (list.getItem(i).equals(item)) {
		if (!list.isSelected(i)) {
		    list.select(i);
		}
		break;
	    }
	}
    }

    public void newPackage(CodePath cpath) {
	if (!acceptWithConfirm()) {
	    return;
	}
	NewPackageDialog dialog = new NewPackageDialog(this);
	// Accepting is asked again after the dialog, and the new package is placed after the package
	// in cpath.
	if (dialog.confirm() && acceptWithConfirm()) {
	    PackageManager pm = cpath.projectManager()
				  .createPackageAfter(dialog.getName(),
						      cpath.packageManager());
	    if (pm != null) {
		current.packageManager(pm);
		updateNotify(current);
		update();
	    }
	}
	dialog.dispose();
    }

    public void newClass(CodePath cpath, boolean interfacep) {
	if (!acceptWithConfirm()) {
	    return;
	}
	NewClassDialog dialog =
	    new NewClassDialog(this, current,
			       new ClassSpec(null, null, null, interfacep));
	if (dialog.confirm() && acceptWithConfirm()) {
	    ClassSpec classSpec = dialog.getClassSpec();
	    ClassManager cm = cpath.packageManager()
				  .createClass(classSpec);
	    if (cm != null) {
		// The editor is reset before current moves to the new class.
		doReset();
		current.classManager(cm);
		updateNotify(current);
		update();
		cm.sync();	// make sure the file is written.
	    }
	}
	dialog.dispose();
    }

    /**
     * Puts a method skeleton into the code pane instead of creating the method directly. Abstract
     * and native methods get ";", others an empty body, e.g. "    void f() {\n    }\n". Errors,
     * including those from building the dialog, are shown as messages.
     */
    public void newMethod(CodePath cpath, boolean constructor) {
	if (!acceptWithConfirm()) {
	    return;
	}
	NewMethodDialog dialog = null;
	try {
	    dialog = new NewMethodDialog(this, current,
					 cpath.classManager().spec(),
					 constructor);
	    if (dialog.confirm() && acceptWithConfirm()) {
		codeData.replaceCode("    " + dialog.getDescription()
				     + (dialog.getMethodSpec().isAbstract()
					|| dialog.getMethodSpec().isNative()
					? ";\n" : " {\n    }\n"));
	    }
	} catch (BriletoException t) {
	    information(t.getMessage());
	} finally {
	    if (dialog != null) {
		dialog.dispose();
	    }
	}

    }

    /**
     * Replaces the code pane with the given text once pending edits are accepted.
     */
    public void newMethod(CodePath cpath, String code) {
	if (acceptWithConfirm()) {
	    codeData.replaceCode(code);
	}
    }

    public void remove(CodePath cpath) {
	if (confirm("remove " + cpath.printShortString() + ", really?")) {
	    doReset();
	    // Listing and notification go ahead only when remove() returns null.
	    if (cpath.getManager().remove() == null) {
		cpath.setManager(null);
		updateNotify(cpath);
		update();
	    }
	}
    }

    public void rename(CodePath cpath) {
	Manager fm = cpath.getManager();
	String old_name = fm.name();
	int idx = old_name.indexOf('(');
	// The parameter list is cut off for the prompt, so "run(int)" is offered as "run".
	String currentName = (idx >= 0) ? old_name.substring(0, idx) : old_name;
	String s = request("rename " + cpath.printString() + " to what?",
			   currentName);
	// A cancelled prompt or an unchanged name does nothing.
	if (s != null && !s.equals(currentName)) {
	    try {
		if (fm.rename(s) != null) {
		    updateNotify(cpath);
		    update();
		}
	    } catch (BriletoException t) {
		information(t.getMessage());
	    }
	}
    }

    /**
     * Starts at the topmost list this window has; each update method then calls the next one down.
     */
    protected void update() {
	try {
	    if (pkgList != null) {
		updatePackages();
	    } else if (clsList != null) {
		updateClasses();
	    } else if (mtdList != null) {
		updateMethods();
	    } else {
		updateCurrent();
	    }
	} catch (BriletoException ex) {
	    current.classManager((ClassManager)null);
	    update();
	}
    }

    protected void updatePackages() throws BriletoException {    
	if (pkgList != null) {
	    if (current.projectManager() == null) {
		pkgList.clear();
	    } else {
		ProjectManager pm = current.projectManager();
		String currentName = current.packageName();
		// The list is rebuilt only when its contents differ; a result below 0 means the current
		// name is gone, so that level is cleared in current.
		if (!pkgList.selectItemIfSameList(pm.packageNames(), currentName)) {
		    int idx = pkgList.listAndSelectItem(pm.packageNames(), currentName);
		    if (idx < 0) {
			current.packageManager((PackageManager)null);
		    }
		}
	    }
	}
	updateClasses();
    }

    public void updateClasses() throws BriletoException {    
	if (clsList != null) {
	    if (current.packageManager() == null){
		clsList.clear();
	    } else {
		PackageManager pm = current.packageManager();
		String currentName = current.className();
		if (!clsList.selectItemIfSameList(pm.classNames(), currentName)) {
		    int idx = clsList.listAndSelectItem(pm.classNames(), currentName);
		    if (idx < 0) {
			current.classManager((ClassManager)null);
		    }
		}
	    }
	}
	updateMethods();
    }

    public void updateMethods() throws BriletoException {
	if (mtdList != null) {
	    if (current.classManager() == null) {
		mtdList.clear();
	    } else {
		ClassManager cm = current.classManager();
		AccessFlags hm = getHideMethods();
		// Converted the same way as the rows, so it can match an entry in the list.
		String mps = methodPrototypeForList(current.methodPrototype());
		if (methodOrder != NO_SORT) {
		    // Each prototype is converted first and then inserted in order, so SORT_BY_METHOD_NAME
		    // sorts on the name and SORT_BY_RETURN_TYPE on the leading type.
		    StringSorter elements = new StringSorter();
		    Enumeration enumeration = cm.methodPrototypes(hm);
		    while (enumeration.hasMoreElements()) {
			Object prototype = enumeration.nextElement();
			elements.addElementAndSort(methodPrototypeForList(prototype.toString()));
		    }
		    if (!mtdList.selectItemIfSameList(elements.elements(), mps)) {
			int idx = mtdList.listAndSelectItem(elements.elements(),
							    mps);
			if (idx < 0) {
			    current.methodManager((MethodManager)null);
			}
		    }
		} else {
		    if (!mtdList.selectItemIfSameList(cm.methodPrototypes(hm),
						      mps)) {
			int idx = mtdList.listAndSelectItem(cm.methodPrototypes(hm),
							    mps);
			if (idx < 0) {
			    current.methodManager((MethodManager)null);
			}
		    }
		}
	    }
	}
	updateCurrent();
    }

    protected void updateMenuActivity() {
	if (debugMenu != null) {
	    debugMenu.updateActivity(current);
	}
	super.updateMenuActivity();
    }

    /**
     * Updates the debug menu of every open Browser frame; frames of other kinds are skipped.
     */
    public static void updateDebugger() {
	Enumeration e = allFrames();
	while (e.hasMoreElements()) {
	    Object frame = e.nextElement();
	    if (frame instanceof Browser) {
		DebugMenu dm = ((Browser)frame).debugMenu;
		if (dm != null) {
		    dm.updateDebugger();
		}
	    }
	}
    }

    // method order
    public void setMethodOrder(int order) {
	// The new order is stored even when the refresh fails.
	methodOrder = order;
	try {
	    updateMethods();
	} catch (BriletoException ex) {
	    // we ignore this error here.
	}
	BriletoProperties.put(PROPERTY_ORDER_METHOD + startup.projectName(),
			      "" + order);
    }

    public void viewSource(String fullClassName, int line) {
	PackageManager pkgm = current.packageManager();
	int sep = fullClassName.lastIndexOf('.');
	// A name without a dot is looked up in java.lang: "String" gives sep -1 and class "String",
	// while "a.b.C" gives package "a.b" and class "C".
	String pkgName = (sep > 0) ? fullClassName.substring(0, sep)
				   : "java.lang";
	pkgm = PackageManager.findPackage(pkgName);
	ClassManager cm = pkgm.findClass(fullClassName.substring(sep + 1));
	if (cm == null) {
	    information("class not found: " + fullClassName);
	} else {
	    String fileName =
		cm.getCodePath().sourceFileManager().name();
	    CodeLocation cl = null;
	    try {
		// Finds the method and cursor range for the file line; a line it cannot place is reported
		// and nothing moves.
		cl = new CodeLocation(current, fileName, line, null, 0, -1);
	    } catch (CodeLocationException ex) {
		information("not found line " + line + " in " + fullClassName);
		return;
	    }
	    current = cl.codePath();
	    update();
	    int[] pos = cl.cursorPos();
	    // Selection happens after update() so the code of the new path is already shown.
	    codeData.select(pos[0], pos[1]);
	}
    }

    public void setBreakPoint(DebuggerManager dm) {
	int lineNumber = lineNumberInFile();
	// A negative line means no class is selected, so no breakpoint is set.
	if (lineNumber >= 0) {
	    dm.setBreakPoint(current.classManager().fullClassName(),
			    lineNumber);
	}
    }

    public void resetBreakPoint(DebuggerManager dm) {
	int lineNumber = lineNumberInFile();
	if (lineNumber >= 0) {
	    dm.resetBreakPoint(current.classManager().fullClassName(),
			       lineNumber);
	}
    }

    /**
     * Counts from the start line of the current method, or of the class if none, adding one for
     * each line separator before the selection start. With a start line of 10 and the cursor after
     * two separators the result is 12.
     */
    private int lineNumberInFile() {
	ClassManager cm = current.classManager();
	if (cm == null) return -1;
	MethodManager mm = current.methodManager();
	int lineNumberInFile; 
	if (mm != null) {
	    lineNumberInFile = mm.startLine();
	} else {
	    lineNumberInFile = cm.startLine();
	}
	String code = codeData.getCode();
	int position = codeData.getSelectionStart();
	int index = -1;
	// Lines are counted by the platform line separator, not by "\n".
	String lineSep = System.getProperty("line.separator");
	while ((index = code.indexOf(lineSep, index + 1)) >= 0) {
	    if (index < position) {
		lineNumberInFile++;		
	    } else break;
	}
	return lineNumberInFile;
    }

    /**
     * Returns null when this window has no debug menu.
     */
    public DebuggerManager currentDebugger() {
	return (debugMenu == null) ? null : debugMenu.currentDebugger();
    }
}
