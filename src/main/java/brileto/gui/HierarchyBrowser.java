/*
 * A browser that lists a hierarchy, one row per code path, filling the rows from a background
 * thread. With a class list it lists the class hierarchy. Without one, it lists the hierarchy for
 * the current method's name in the method list. The codePath vector is offset by one from the
 * rows: index 0 holds base, index 1 holds the current code shown as row 0, and the thread appends
 * one entry per further row. Selecting a row either makes that row's code current or only changes
 * the method. A BriletoException while doing so clears the class manager and notifies other
 * frames.
 */
package brileto.gui;

import java.awt.Event;
import java.awt.List;
import java.util.Enumeration;
import java.util.Vector;

import brileto.gui.menu.DebugMenu;
import brileto.gui.menu.HierarchyMenuBar;
import brileto.gui.menu.BriletoMenuBar;
import brileto.lang.AccessFlags;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.BriletoException;

/** hierarchy browser
 */
public class HierarchyBrowser extends Browser implements Runnable {
    /**
     * Index of the selected hierarchy row; its code is at codePath.elementAt(selection + 1).
     */
    int selection = -1;

    /**
     * Row-to-code mapping shifted by one, since element 0 is the base and not a row.
     */
    Vector codePath = new Vector();
    Thread hierarchyThread;
    private static final String PROPERTY_LIST_WIDTH_CLASS =
				    "attribute.hierarching.list.width.class";

    AccessFlags getHideMethods() {
	return ((HierarchyMenuBar) getMenuBar()).hideMethods();
    }

    static Browser openOn(CodePath base, CodePath current, String className) {
	HierarchyBrowser browser =
					new HierarchyBrowser(base, current, className);
	browser.open();
	browser.start();
	return browser;
    }

    protected void start() {
	hierarchyThread = new Thread(this, getClass().getName());
	hierarchyThread.start();
    }

    public void run() {
	Thread currentThread = Thread.currentThread();
	// Only the thread made in start fills the list; any other caller of run returns at once.
	if (currentThread == hierarchyThread) {
	    // short pause before the hierarchy is listed
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
	    }
	    ClassManager cm = current.classManager();
	    List list;
	    String mthdStr;
	    // With a class list the hierarchy is asked for with a null method name; otherwise the
	    // method list is filled using the current method's name.
	    if (clsList != null) {
		list = clsList;
		mthdStr = null;
	    } else {
		list = mtdList;
		mthdStr = current.methodManager().name();
	    }
	    for (Enumeration e = cm.hierarchy(mthdStr); e.hasMoreElements(); ) {
		CodePath code = (CodePath) e.nextElement();
		// The code is appended together with its row, so row i keeps matching codePath element i +
		// 1.
		codePath.addElement(code);
		list.addItem(code.printString());
		try {
		    // Pauses between rows; an interrupt is ignored and the listing continues.
		    Thread.sleep(100);
		} catch (InterruptedException ex) {
		}
	    }
	    return;
	}
    }

    public HierarchyBrowser(CodePath base, CodePath current, String className) {
	super(base, current, className);
	// Element 0 is base and element 1 matches the row added just below, so row 0 maps to element
	// 1.
	codePath.addElement(new CodePath(base));
	codePath.addElement(new CodePath(current));
	String currentName = current.printString();
	if (clsList != null)
	    clsList.addItem(currentName);
	else
	    mtdList.addItem(currentName);
	selection = 0;
    }

    /**
     * Ignores the item name, so every class item shares one width property.
     */
    protected String propertyNameOfClassListWidth(String classItemName) {
	return PROPERTY_LIST_WIDTH_CLASS;
    }

    public boolean handleEvent(Event event) {
	try {
	    if (event.target == clsList || event.target == mtdList) {
		if (event.id == Event.LIST_SELECT ||
			    event.id == Event.LIST_DESELECT) {
		    // If the user does not confirm leaving pending edits, the view is refreshed and
		    // current stays as it was.
		    if (!acceptWithConfirm()) {
			update();
		    } else {
			// A click in the method list, while a class list exists, only changes the method
			// within the current class.
			if (event.target == mtdList && clsList != null) {
			    current.methodManager(getSelectedMethodPrototype());
			    updateCurrent();
			} else {
			    selection = ((List) event.target).getSelectedIndex();
			    CodePath newCode =
					    (CodePath) codePath.elementAt(selection + 1);
			    if (event.target == clsList) {
				current = newCode;
				current.methodManager(getSelectedMethodPrototype());
				updateMethods();
			    } else {
				// A deselect gives selection -1, which reads element 0 (the base) but sets current
				// to startup instead.
				current =
					(selection < 0) ? startup : newCode;
				updateCurrent();
			    }
			}
		    }
		    return true;
		}
	    }
	} catch (BriletoException e) {
	    // On failure the class manager is cleared and other frames are notified before redrawing.
	    current.classManager((ClassManager) null);
	    BriletoFrame.updateNotify(current);
	    update();
	    return true;
	}
	return super.handleEvent(event);
    }

    /**
     * Re-selects the saved row in whichever list holds the hierarchy, then refreshes the methods.
     */
    public void updateClasses() throws BriletoException {
	if (clsList != null) {
	    clsList.selectAndVisible(selection);
	    clsList.reshape();
	    super.updateMethods();
	} else
	    updateMethods();
    }

    public void updateMethods() throws BriletoException {
	if (clsList != null) {
	    super.updateMethods();
	} else {
	    mtdList.selectAndVisible(selection);
	    mtdList.reshape();
	    updateCurrent();
	}
    }

    protected BriletoMenuBar createMenuBar() {
	return new HierarchyMenuBar(debugMenu = new DebugMenu("Debug", this));
    }
}
