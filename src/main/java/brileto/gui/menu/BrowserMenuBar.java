/*
 * Extends the shared menu bar with browser entries for files, packages, classes and methods, plus
 * option checkboxes that filter the method list. The create* hooks build the menus. The
 * update*Activity hooks enable or disable items according to which managers the current CodePath
 * holds, then call the superclass. The action* hooks match the chosen label and pass unmatched
 * labels to the superclass. Package, class and method actions cast the frame to Browser, so they
 * assume a Browser window, and hideMethods turns the option checkboxes into an AccessFlags set.
 */
package brileto.gui.menu;

import java.awt.Event;
import java.awt.MenuItem;
import java.util.Enumeration;

import brileto.gui.Browser;
import brileto.gui.ChangeListFrame;
import brileto.gui.LocationFrame;
import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.gui.dialog.MethodOrder;
import brileto.lang.AccessFlags;
import brileto.lang.MethodPrototype;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.HeaderManager;
import brileto.sys.Manager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoNoClassException;

public class BrowserMenuBar extends BriletoMenuBar {
	/**
	 * Set by createOptionMenu and read by hideMethods, which reads checkbox states by label from
	 * it.
	 */
	private DMenu optionMenu;
	/**
	 * Built in createMethodEditMenu; action recognises its items by their parent menu rather than
	 * by label.
	 */
	private DMenu addPrototypeMenu;
	/**
	 * Kept so updateMethodOrder can refresh the order submenu after it is built.
	 */
	private MethodOrderMenu methodOrderMenu;

	/**
	 * Each label is both the text shown and the command string the action* hooks compare against,
	 * so renaming one changes which branch it reaches.
	 */
	protected static final String MENU_GO_TO_LINE = "go to line";
	protected static final String MENU_SPAWN_CHANGES = "spawn changes";
	protected static final String MENU_SPAWN_FILE = "spawn file";
	protected static final String MENU_NEW_CLASS = "new class";
	protected static final String MENU_NEW_INTERFACE = "new interface";
	protected static final String MENU_NEW_CONSTRUCTOR = "new constructor";
	protected static final String MENU_NEW_METHOD = "new method";
	protected static final String MENU_SET_PROTOTYPE = "set prototype";
	protected static final String MENU_NEW_PACKAGE = "new package";
	protected static final String MENU_ORDER = "order";
	protected static final String MENU_CHANGE_ORDER = "change order";
	protected static final String MENU_REMOVE_PACKAGE = "remove package";
	protected static final String MENU_REMOVE_CLASS = "remove class";
	protected static final String MENU_REMOVE_METHOD = "remove method";
	protected static final String MENU_RENAME_PACKAGE = "rename package";
	protected static final String MENU_RENAME_CLASS = "rename class";
	protected static final String MENU_RENAME_METHOD = "rename method";
	protected static final String MENU_HIDE_CLASS_METHODS = "hide class methods";
	protected static final String MENU_HIDE_INSTANCE_METHODS = "hide instance methods";
	protected static final String MENU_HIDE_PUBLIC_METHODS = "hide public methods";
	protected static final String MENU_HIDE_FRIENDLY_METHODS = "hide friendly methods";
	protected static final String MENU_HIDE_PROTECTED_METHODS = "hide protected methods";
	protected static final String MENU_HIDE_PRIVATE_METHODS = "hide private methods";


	public BrowserMenuBar(DebugMenu dm) {
		super(dm);
	}

	/**
	 * Adds two checkbox groups after the inherited options: static versus instance methods, then
	 * the four access levels.
	 */
	protected DMenu createOptionMenu() {
		DMenu menu = super.createOptionMenu();
		menu.addSeparator();
		menu.addCheckboxItem(MENU_HIDE_CLASS_METHODS);
		menu.addCheckboxItem(MENU_HIDE_INSTANCE_METHODS);
		menu.addSeparator();
		menu.addCheckboxItem(MENU_HIDE_PUBLIC_METHODS);
		menu.addCheckboxItem(MENU_HIDE_FRIENDLY_METHODS);
		menu.addCheckboxItem(MENU_HIDE_PROTECTED_METHODS);
		menu.addCheckboxItem(MENU_HIDE_PRIVATE_METHODS);

		optionMenu = menu;
		return menu;
	}

	protected void createFileEditMenu(DMenu menu) {
		menu.add(MENU_GO_TO_LINE);
		menu.addSeparator();
		menu.add(MENU_SPAWN_CHANGES);
		menu.add(MENU_SPAWN_FILE);
		menu.addSeparator();
	}

	protected void createPackageEditMenu(DMenu menu) {
		menu.add(MENU_NEW_PACKAGE);
		menu.add(MENU_REMOVE_PACKAGE);
		menu.add(MENU_RENAME_PACKAGE);
		menu.addSeparator();
	}

	protected void createClassEditMenu(DMenu menu) {
		menu.add(MENU_NEW_CLASS);
		menu.add(MENU_NEW_INTERFACE);
		menu.add(MENU_REMOVE_CLASS);
		menu.add(MENU_RENAME_CLASS);
		menu.addSeparator();
	}

	protected void createMethodEditMenu(DMenu menu) {
		addPrototypeMenu = new DMenu(MENU_SET_PROTOTYPE);
		// MethodPrototype enumerates description strings, and a null element marks where a
		// separator goes in the prototype submenu.
		Enumeration e = new MethodPrototype();
		while (e.hasMoreElements()) {
			String desc = (String) e.nextElement();
			if (desc == null) {
				addPrototypeMenu.addSeparator();
			} else {
				addPrototypeMenu.add(desc);
			}
		}

		menu.add(methodOrderMenu = new MethodOrderMenu(MENU_ORDER));
		// The order submenu and the change order dialog are separate entries; only the latter is
		// enabled or disabled by updateMethodMenuActivity.
		menu.add(MENU_CHANGE_ORDER);
		menu.addSeparator();
		menu.add(MENU_NEW_CONSTRUCTOR);
		menu.add(MENU_NEW_METHOD);
		menu.add(addPrototypeMenu);
		menu.add(MENU_REMOVE_METHOD);
		menu.add(MENU_RENAME_METHOD);
		menu.addSeparator();
	}

	/**
	 * Forwards to the order submenu, so createMethodEditMenu must have run first.
	 */
	public void updateMethodOrder(int num) {
		methodOrderMenu.update(num);
	}

	protected void updateFileMenuActivity(DMenu mm, BriletoFrame tf, CodePath cp) {
		// Spawning a file needs a class or a method in the path; the action itself opens the
		// path's source file manager.
		if (cp.classManager() == null && cp.methodManager() == null) {
			mm.disable(MENU_SPAWN_FILE);
		} else {
			mm.enable(MENU_SPAWN_FILE);
		}
		super.updateFileMenuActivity(mm, tf, cp);
	}

	protected void updatePackageMenuActivity(DMenu mm, BriletoFrame tf, CodePath cp) {
		// New package needs a project, while remove and rename need a selected package.
		if (cp.projectManager() == null) {
			mm.disable(MENU_NEW_PACKAGE);
		} else {
			mm.enable(MENU_NEW_PACKAGE);
		}
		if (cp.packageManager() == null) {
			mm.disable(MENU_REMOVE_PACKAGE);
			mm.disable(MENU_RENAME_PACKAGE);
		} else {
			mm.enable(MENU_REMOVE_PACKAGE);
			mm.enable(MENU_RENAME_PACKAGE);
		}
		super.updatePackageMenuActivity(mm, tf, cp);
	}

	protected void updateClassMenuActivity(DMenu mm, BriletoFrame tf, CodePath cp) {
		// New class and interface need a package, while remove and rename need a selected class.
		if (cp.packageManager() == null) {
			mm.disable(MENU_NEW_CLASS);
			mm.disable(MENU_NEW_INTERFACE);
		} else {
			mm.enable(MENU_NEW_CLASS);
			mm.enable(MENU_NEW_INTERFACE);
		}
		if (cp.classManager() == null) {
			mm.disable(MENU_REMOVE_CLASS);
			mm.disable(MENU_RENAME_CLASS);
		} else {
			mm.enable(MENU_REMOVE_CLASS);
			mm.enable(MENU_RENAME_CLASS);
		}
		super.updateClassMenuActivity(mm, tf, cp);
	}

	protected void updateMethodMenuActivity(DMenu mm, BriletoFrame tf, CodePath cp) {
		ClassManager cnm = cp.classManager();
		if (cnm == null) {
			mm.disable(MENU_CHANGE_ORDER);
			mm.disable(MENU_NEW_CONSTRUCTOR);
			mm.disable(MENU_NEW_METHOD);
			addPrototypeMenu.disable();
		} else {
			boolean isInterface = false;
			// If the class spec cannot be read, the class is treated as not an interface, so the
			// constructor and prototype entries stay enabled.
			try {
				isInterface = cnm.spec().isInterface();
			} catch (BriletoException e) {
			}

			mm.enable(MENU_CHANGE_ORDER);
			// For an interface, constructor and prototype entries are disabled, but new method
			// stays enabled.
			if (isInterface) {
				mm.disable(MENU_NEW_CONSTRUCTOR);
				addPrototypeMenu.disable();
			} else {
				mm.enable(MENU_NEW_CONSTRUCTOR);
				addPrototypeMenu.enable();
			}
			mm.enable(MENU_NEW_METHOD);
		}
		// A HeaderManager in the method slot is handled like no method: remove and rename stay
		// disabled.
		if (cp.methodManager() == null || cp.methodManager() instanceof HeaderManager) {
			mm.disable(MENU_REMOVE_METHOD);
			mm.disable(MENU_RENAME_METHOD);
		} else {
			mm.enable(MENU_REMOVE_METHOD);
			mm.enable(MENU_RENAME_METHOD);
		}
		super.updateMethodMenuActivity(mm, tf, cp);
	}

	protected void actionFileMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_GO_TO_LINE)) {
			new LocationFrame(cp).open();
		} else if (command.equals(MENU_SPAWN_CHANGES)) {
			ChangeListFrame.openOn(cp);
		} else if (command.equals(MENU_SPAWN_FILE)) {
			Manager man = cp.sourceFileManager();
			// Opens a separate frame rooted only at the source file manager, titled with that
			// manager's name.
			new BriletoFrame(new CodePath(man)
				, "Source File '" + man.name() + "'"
			).open();
		} else {
			super.actionFileMenu(command, tf, cp);
		}
	}

	protected void actionOptionMenu(String command, BriletoFrame tf, CodePath cp) {
		// Every option command first refreshes the browser's method list; a failure there is
		// ignored and the superclass still handles the command.
		try {
			((Browser) tf).updateMethods();
		} catch (BriletoException e) {
		}
		super.actionOptionMenu(command, tf, cp);
	}

	protected void actionPackageMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_NEW_PACKAGE)) {
			((Browser) tf).newPackage(cp);
		} else if (command.equals(MENU_REMOVE_PACKAGE)) {
			((Browser) tf).remove(cp);
		} else if (command.equals(MENU_RENAME_PACKAGE)) {
			((Browser) tf).rename(cp);
		} else {
			super.actionPackageMenu(command, tf, cp);
		}
	}

	protected void actionClassMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_NEW_CLASS)) {
			((Browser) tf).newClass(cp, false/*not interface*/);
		} else if (command.equals(MENU_NEW_INTERFACE)) {
			((Browser) tf).newClass(cp, true/*interface*/);
		} else if (command.equals(MENU_REMOVE_CLASS)) {
			((Browser) tf).remove(cp);
		} else if (command.equals(MENU_RENAME_CLASS)) {
			((Browser) tf).rename(cp);
		} else {
			super.actionClassMenu(command, tf, cp);
		}
	}

	protected void actionMethodMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_CHANGE_ORDER)) {
			new MethodOrder(tf, cp).show();
		} else if (command.equals(MENU_NEW_CONSTRUCTOR)) {
			((Browser) tf).newMethod(cp, true/*constructor*/);
		} else if (command.equals(MENU_NEW_METHOD)) {
			((Browser) tf).newMethod(cp, false/*normal method*/);
		} else if (command.equals(MENU_REMOVE_METHOD)) {
			((Browser) tf).remove(cp);
		} else if (command.equals(MENU_RENAME_METHOD)) {
			((Browser) tf).rename(cp);
		} else {
			super.actionMethodMenu(command, tf, cp);
		}
	}

	public boolean action(Event event, Object arg, BriletoFrame tf, CodePath cp) throws BriletoNoClassException {
		// Prototype items are matched by parent menu because their labels come from
		// MethodPrototype; the label in arg is mapped back to a description for newMethod.
		if ((event.target instanceof MenuItem) && ((MenuItem) event.target).getParent() == addPrototypeMenu) {
			((Browser) tf).newMethod(cp, MethodPrototype.getDescription((String) arg));
			return true;
		} else {
			return super.action(event, arg, tf, cp);
		}
	}

	public AccessFlags hideMethods() {
		// Each checked box adds one flag; for example, with hide class methods and hide private
		// methods checked, the result holds STATIC and PRIVATE.
		AccessFlags af = new AccessFlags();
		if (optionMenu.getState(MENU_HIDE_CLASS_METHODS)) {
			af.enableAccessFlags(AccessFlags.STATIC);
		}
		if (optionMenu.getState(MENU_HIDE_INSTANCE_METHODS)) {
			af.enableAccessFlags(AccessFlags.NON_STATIC);
		}

		if (optionMenu.getState(MENU_HIDE_PUBLIC_METHODS)) {
			af.enableAccessFlags(AccessFlags.PUBLIC);
		}
		if (optionMenu.getState(MENU_HIDE_FRIENDLY_METHODS)) {
			af.enableAccessFlags(AccessFlags.FRIENDLY);
		}
		if (optionMenu.getState(MENU_HIDE_PROTECTED_METHODS)) {
			af.enableAccessFlags(AccessFlags.PROTECTED);
		}
		if (optionMenu.getState(MENU_HIDE_PRIVATE_METHODS)) {
			af.enableAccessFlags(AccessFlags.PRIVATE);
		}
		return af;
	}
}
