/*
 * Builds the AWT menu bar shared by the browser frames and routes its selections to the frame, the
 * edit data and the system managers. Field initializers build the File, Edit, Option, Project,
 * Package, Class, Method and History menus, and the constructor then adds the non-null ones to the
 * bar. The frame calls updateActivity with its current code path to enable or disable items and to
 * record that path in the History menu. It calls action for each event; action finds the handler
 * by comparing the item's parent menu by identity with the stored menus, and each handler then
 * picks the command by label string. Subclasses extend the menus through the create, update and
 * action hooks. The EditData given to setEditData is shared by the Edit menu actions and by the
 * search/replace and macro windows.
 */
package brileto.gui.menu;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.io.File;
import java.util.Enumeration;

import brileto.gui.Browser;
import brileto.gui.MacroEditor;
import brileto.gui.Replacer;
import brileto.gui.BriletoFrame;
import brileto.gui.Transcript;
import brileto.gui.component.DMenu;
import brileto.gui.component.DMenuBar;
import brileto.gui.dialog.BriletoFileDialog;
import brileto.gui.editor.EditData;
import brileto.gui.editor.EditProperties;
import brileto.lang.DescriptionException;
import brileto.lang.IdentifierSpec;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.HeaderManager;
import brileto.sys.MethodManager;
import brileto.sys.PluginManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;
import brileto.sys.BriletoNoClassException;
import brileto.sys.BriletoProperties;
import brileto.util.Compile;
import brileto.util.Grep;

/*
  
 		====================

		Brileto // Class:BriletoMenuBar
		
		====================
  
  Part of common framework for Brileto browsers.
  This menu bar has some common and some browser specific
  sub menus.
*/

public class BriletoMenuBar extends DMenuBar {

	/**
	 * Field initializers run in textual order before the constructor body. createFileMenu calls
	 * the overridable createFileEditMenu hook, so a subclass override runs before that subclass's
	 * own fields are initialized.
	 */
	protected DMenu fileMenu = createFileMenu();
	protected DMenu editMenu = createEditMenu();
	protected DMenu optionMenu = createOptionMenu();
	protected DMenu projectMenu = createProjectMenu();
	protected DMenu packageMenu = createPackageMenu();
	protected DMenu classMenu = createClassMenu();
	protected DMenu methodMenu = createMethodMenu();
	/**
	 * Has no initializer because createOptionMenu assigns it while the field at 52 is initialized.
	 * An initializer here would run later and overwrite that assignment.
	 */
	protected DMenu pluginMenu;
	protected DMenu historyMenu = createHistoryMenu();
	/**
	 * Assigned as a side effect of createMethodMenu at 56. Like pluginMenu, it must keep no
	 * initializer so that assignment survives.
	 */
	protected BriletoMessagesMenu messagesMenu;

	/**
	 * Titles of the top-level menus on the bar.
	 */
	protected static final String MENU_FILE = "File";
	protected static final String MENU_EDIT = "Edit";
	protected static final String MENU_OPTION = "Option";
	protected static final String MENU_PROJECT = "Project";
	protected static final String MENU_PACKAGE = "Package";
	protected static final String MENU_CLASS = "Class";
	protected static final String MENU_METHOD = "Method";
	protected static final String MENU_HISTORY = "History";

	/**
	 * Item labels. The action handlers compare the selected label to these strings with equals or
	 * startsWith, so changing a label changes both what is shown and what is matched. Padding
	 * spaces, as in the shift labels, are part of the match.
	 */
	protected static final String MENU_BEGINNING_OF_BLOCK = "beginning of block";
	protected static final String MENU_COMPILE = "compile";
	protected static final String MENU_COMPILE_UPDATED = "compile updated sources";
	protected static final String MENU_COPY = "copy";
	protected static final String MENU_CUT = "cut";
	protected static final String MENU_END_OF_BLOCK = "end of block";
	protected static final String MENU_EXECUTE_WITH_ARGS = "execute with args";
	protected static final String MENU_EXECUTE_WITH_HTML = "execute with HTML";
	protected static final String MENU_EXECUTE = "execute";
	protected static final String MENU_GREP = "grep";
	protected static final String MENU_HIERARCHY = "hierarchy";
	protected static final String MENU_IMPLEMENTERS = "implementers";
	protected static final String MENU_PASTE = "paste";
	protected static final String MENU_MACRO = "macros ...";
	protected static final String MENU_PROPERTIES = "properties";
	protected static final String MENU_CLOSE = "close";
	protected static final String MENU_RAISE_TRANSCRIPT = "raise transcript";
	protected static final String MENU_REBUILD_DATABASE = "rebuild database";
	protected static final String MENU_SEARCH_REPLACE = "search/replace";
	protected static final String MENU_SENDERS = "senders";
	protected static final String MENU_SELECT_BLOCK = "select block";
	protected static final String MENU_SHIFT_BLOCK_RIGHT = "shift block right {>>}";
	protected static final String MENU_SHIFT_BLOCK_LEFT = "shift block left  {<<}";
	protected static final String MENU_SHIFT_LINE_RIGHT = "shift lines right  >>";
	protected static final String MENU_SHIFT_LINE_LEFT = "shift lines left   <<";
	/**
	 * The trailing space keeps this label distinct from MENU_SPAWN. actionProjectMenu tests
	 * startsWith(MENU_SPAWN), so it accepts either label.
	 */
	protected static final String MENU_SPAWN_PROJECT = "spawn "; // trailing space!!
	protected static final String MENU_SPAWN = "spawn";
	protected static final String MENU_SYNC_DATABASE = "sync database";
	protected static final String MENU_SYNC = "sync";
	protected static final String MENU_USERS = "users";
	protected static final String MENU_MESSAGES = "messages";
	protected static final String MENU_PLUGIN = "plugins ...";

	/**
	 * Property key whose integer value is the number of slots in the History menu's ring of
	 * entries.
	 */
	private static final String HISTORY_LIST_LINES = "attribute.history.lines";

	/**
	 * Slot where the next new history entry is written. It wraps to 0 when it reaches the
	 * configured maximum.
	 */
	private int historyListPosition;

	/**
	 * Target of the Edit menu. While it is null, cut and paste are disabled and actionEditMenu
	 * ignores every Edit item.
	 */
	EditData editData;

	/**
	 * Created on the first search/replace and reused after that. close disposes it and sets this
	 * to null, so a later search/replace builds a new one.
	 */
	Replacer replacer;

	/**
	 * Created on the first "macros ..." selection and reused for later ones.
	 */
	MacroEditor macroEditor;

	private static String buffer = new String();

/*
	====================
	
	Construct instance.
	====================
*/
public BriletoMenuBar() {
	// Builds the bar without a debug menu.
	this(null);
}

/**
 * The menus already exist here because field initializers ran first. The add order fixes the
 * left-to-right order on the bar, with the debug menu placed between Edit and Option. A create
 * method that returns null leaves its menu off the bar.
 */
public BriletoMenuBar(DebugMenu debugMenu) {
	super();

	if (fileMenu != null) 
		add(fileMenu);
	if (editMenu != null) 
		add(editMenu);
	if (debugMenu != null) 
		add(debugMenu);
	if (optionMenu != null) 
		add(optionMenu);
	if (projectMenu != null) 
		add(projectMenu);
	if (packageMenu != null) 
		add(packageMenu);
	if (classMenu != null) 
		add(classMenu);
	if (methodMenu != null) 
		add(methodMenu);
	if (historyMenu != null) 
		add(historyMenu);
}

/*
	====================
	
	Close Menu Bar.
	====
*/
public void close() {

	// Hides before disposing and then drops the reference, so the Edit menu never reuses a
	// disposed window.
	if (replacer != null) {
		replacer.hide();
		replacer.dispose();
		replacer = null;
	}
}

/*
	====================
	
	Set edit data used by the Edit menu.
	====
*/
public void setEditData(EditData ed) {
	// Read by updateEditMenuActivity to decide whether cut and paste are enabled, and by
	// actionEditMenu as the target of each Edit action.
	editData = ed;
}

/*
	====================
	
	Update Menu Bar activity.
	====
*/
public void updateActivity(BriletoFrame frame, CodePath path) {

	// Each menu is updated through its own hook. The history hook runs last and records the path
	// on every call, so each updateActivity call can add a History entry.
	if (fileMenu != null) 
		updateFileMenuActivity(fileMenu, frame, path);
	if (editMenu != null) 
		updateEditMenuActivity(editMenu, frame, path);
	if (optionMenu != null) 
		updateOptionMenuActivity(optionMenu, frame, path);
	if (projectMenu != null) 
		updateProjectMenuActivity(projectMenu, frame, path);
	if (packageMenu != null) 
		updatePackageMenuActivity(packageMenu, frame, path);
	if (classMenu != null) 
		updateClassMenuActivity(classMenu, frame, path);
	if (methodMenu != null) 
		updateMethodMenuActivity(methodMenu, frame, path);
	if (historyMenu != null) 
		updateHistoryMenuActivity(historyMenu, frame, path);
}

/*
	====================
	
	Process action event coming from the Menu.
	====================
*/
public boolean action(Event evt, Object arg, BriletoFrame frame, CodePath codePath) throws BriletoNoClassException {

	// Returning false lets the caller handle events that do not come from a menu item.
	if (!(evt.target instanceof MenuItem)) {
		return false;
	}

	boolean done = true;
	// The saved cursor is restored in the finally block. The toolkit sync flushes the wait cursor
	// to the screen before a possibly long action starts.
	int savedCursor = frame.getCursorType();
	frame.setCursor(Frame.WAIT_CURSOR);
	frame.getToolkit().sync();

	// The item's parent identifies which menu it came from. Items in the plugins and messages
	// submenus have those submenus as parents, so they reach actionPluginMenu and
	// messagesMenu.spawn instead of the Option or Method handler.
	Menu parent = (Menu)((MenuItem)evt.target).getParent();
	String menuItem = arg.toString();

	// The cursor comes back however the action ends.
	try {
		// The Project, Package and Class handlers receive the path cut down to that level. Because
		// the parent menu is checked first, the same label, such as "sync", can mean different
		// things in different menus. Exceptions from a handler propagate to the caller after the
		// cursor is restored.
		if (parent == fileMenu)
			actionFileMenu(menuItem, frame, codePath);
		else if (parent == editMenu)
			actionEditMenu(menuItem, frame, codePath);
		else if (parent == optionMenu)
			actionOptionMenu(menuItem, frame, codePath);
		else if (parent == projectMenu)
			actionProjectMenu(menuItem, frame, codePath.projectCodePath());
		else if (parent == packageMenu)
			actionPackageMenu(menuItem, frame, codePath.packageCodePath());
		else if (parent == classMenu)
			actionClassMenu(menuItem, frame, codePath.classCodePath());
		else if (parent == methodMenu)
			actionMethodMenu(menuItem, frame, codePath);
		else if (parent == messagesMenu)
			messagesMenu.spawn(menuItem, frame, codePath);
		else if (parent == pluginMenu)
			actionPluginMenu(menuItem, frame, codePath);
		else if (parent == historyMenu)
			actionHistoryMenu(menuItem, frame, codePath);
		else
			done = false;
	} finally {
		frame.setCursor(savedCursor);
	}
	// True whenever a known menu was matched, even if the label matched no branch in its handler.
	return done;
}

/*
	====================
	
	Create File menu.
	====================
*/
protected final DMenu createFileMenu() {
	// Items added by the createFileEditMenu hook come before the three fixed items.
	DMenu menu = new DMenu(MENU_FILE);
	createFileEditMenu(menu);
	menu.add(MENU_RAISE_TRANSCRIPT);
	menu.add(MENU_SYNC_DATABASE);
	menu.add(MENU_CLOSE);
	return menu;
}

/*
	====================
	
	Create Edit menu.
	====================
*/
protected final DMenu createEditMenu() {
	DMenu menu = new DMenu(MENU_EDIT, true);

	menu.add(MENU_COPY);
	menu.add(MENU_CUT);
	menu.add(MENU_PASTE);
	menu.addSeparator();
	menu.add(MENU_SEARCH_REPLACE);
	menu.add(MENU_MACRO);
	menu.addSeparator();
	menu.add(MENU_PROPERTIES);
	return menu;
}

/*
	====================
	
	Option menu.
	====================
*/
protected DMenu createOptionMenu() {
	// Unlike the other create methods this one is not final. It also builds pluginMenu and fills
	// it with the labels registered with PluginManager, then nests it inside the Option menu.
	DMenu menu = new DMenu(MENU_OPTION);
	pluginMenu = new DMenu(MENU_PLUGIN);
	PluginManager.addPluginLabels(pluginMenu);
	menu.add(pluginMenu);
	return menu;
}

/*
	====================
	
	Project menu.
	====================
*/
protected final DMenu createProjectMenu() {
	DMenu menu = new DMenu(MENU_PROJECT);
	menu.add(MENU_SYNC);
	menu.add(MENU_GREP);
	menu.addSeparator();
	menu.add(MENU_REBUILD_DATABASE);
	menu.addSeparator();
	menu.add(MENU_SPAWN);
	return menu;
}

/*
	====================
	
	Package menu.
	====================
*/
protected final DMenu createPackageMenu() {
	DMenu menu = new DMenu(MENU_PACKAGE);
	menu.add(MENU_SYNC);
	menu.add(MENU_COMPILE);
	menu.add(MENU_COMPILE_UPDATED);
	menu.add(MENU_GREP);
	menu.addSeparator();
	// Items added by the hook appear between the grep separator and "rebuild database".
	createPackageEditMenu(menu);
	menu.add(MENU_REBUILD_DATABASE);
	menu.addSeparator();
	menu.add(MENU_SPAWN);
	return menu;
}

/*
	====================
	
	Class menu.
	====================
*/
protected final DMenu createClassMenu() {
	DMenu menu = new DMenu(MENU_CLASS);
	menu.add(MENU_SYNC);
	menu.add(MENU_COMPILE);
	menu.add(MENU_EXECUTE);
	menu.add(MENU_EXECUTE_WITH_ARGS);
	menu.add(MENU_EXECUTE_WITH_HTML);
	menu.add(MENU_GREP);
	menu.addSeparator();
	createClassEditMenu(menu);
	menu.add(MENU_SPAWN);
	menu.add(MENU_HIERARCHY);
	menu.add(MENU_IMPLEMENTERS);
	menu.add(MENU_USERS);
	return menu;
}
/*
	====================
	
	Method menu.
	====================
*/
protected final DMenu createMethodMenu() {
	DMenu menu = new DMenu(MENU_METHOD);

	// The messages submenu starts disabled. updateMethodMenuActivity fills it and enables it only
	// when it ends up with at least one item.
	messagesMenu = new BriletoMessagesMenu(MENU_MESSAGES);
 	messagesMenu.disable();
 	
	createMethodEditMenu(menu);
	menu.add(MENU_SPAWN);
	menu.add(MENU_HIERARCHY);
	menu.add(MENU_IMPLEMENTERS);
	menu.add(MENU_SENDERS);
	menu.add(messagesMenu);
	return menu;
}

/*
	====================
	
	History menu.
	====================
*/
protected final DMenu createHistoryMenu() {
	// Starts empty and is filled by updateHistoryMenuActivity.
	return new DMenu(MENU_HISTORY);
}

/*
	====================
	
	Create additions for File menu. Subclasses should
	override this method to customize menu.
	====================
*/
protected void createFileEditMenu(DMenu menu) {}

/*
	====================
	
	Create additions for Package menu. Subclasses should
	override this method to customize menu.
	====================
*/
protected void createPackageEditMenu(DMenu menu) {}

/*
	====================
	
	Create additions for Class menu. Subclasses should
	override this method to customize menu.
	====================
*/
protected void createClassEditMenu(DMenu menu) {}

/*
	====================
	
	Create additions for Method menu. Subclasses should
	override this method to customize menu.
	====================
*/
protected void createMethodEditMenu(DMenu menu) {}

/*
	====================
	
	Update File menu activity. Subclasses should
	override this method to customize menu.
	====================
*/
protected void updateFileMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {}

/*
	====================
	
	Update Edit menu activity. Subclasses may
	override this method to customize menu.
	====================
*/
protected void updateEditMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {

	// Copy is always enabled. Cut and paste need edit data that reports itself editable.
	menu.enable(MENU_COPY);

	if (editData != null && editData.isEditable()) {
		menu.enable(MENU_CUT);
		menu.enable(MENU_PASTE);
	} else {
		menu.disable(MENU_CUT);
		menu.disable(MENU_PASTE);
	}

	menu.enable(MENU_PROPERTIES);

	// The replacer is refreshed only while it is shown.
	if (replacer != null && replacer.isVisible())
		replacer.updateActivity();
}

/*
	====================
	
	Update Option menu activity.
	====================
*/
protected void updateOptionMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {
	
	// Enabling of the plugin items is left to PluginManager for the current frame and path.
	PluginManager.updateMenuActivity(pluginMenu, frame, path);
}

/*
	====================
	
	Update Project menu activity. Subclasses may
	override this method to customize menu.
	====================
*/
protected void updateProjectMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {

	// Without a project manager every Project item is disabled. With one, only grep still depends
	// on Grep.canExecute.
	if (path.projectManager() == null) {
		menu.disable(MENU_SYNC);
		menu.disable(MENU_GREP);
		menu.disable(MENU_REBUILD_DATABASE);
		menu.disable(MENU_SPAWN);
	} else {
		menu.enable(MENU_SYNC);
		
		if (Grep.canExecute())
			menu.enable(MENU_GREP);
		else
			menu.disable(MENU_GREP);

		menu.enable(MENU_REBUILD_DATABASE);
		menu.enable(MENU_SPAWN);
	}
}

/*
	====================
	
	Update Package menu activity. Subclasses may
	override this method to customize menu.
	====================
*/
protected void updatePackageMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {

	// Both compile items are gated together by Compile.canExecute for this path, and grep by
	// Grep.canExecute.
	if (path.packageManager() == null) {
		menu.disable(MENU_SYNC);
		menu.disable(MENU_COMPILE);
		menu.disable(MENU_COMPILE_UPDATED);
		menu.disable(MENU_GREP);
		menu.disable(MENU_REBUILD_DATABASE);
		menu.disable(MENU_SPAWN);
	} else {
		menu.enable(MENU_SYNC);

		if (!Compile.canExecute(path)) {
			menu.disable(MENU_COMPILE);
			menu.disable(MENU_COMPILE_UPDATED);
		} else {
			menu.enable(MENU_COMPILE);
			menu.enable(MENU_COMPILE_UPDATED);
		}
		
		if (Grep.canExecute())
			menu.enable(MENU_GREP);
		else
			menu.disable(MENU_GREP);

		menu.enable(MENU_REBUILD_DATABASE);
		menu.enable(MENU_SPAWN);
	}
}

/*
	====================
	
	Update Class menu activity. Subclasses may
	override this method to customize menu.
	====================
*/
protected void updateClassMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {
	
	// The gated items are reset to disabled first, so each stays off unless a condition below
	// turns it on. None of the three execute items is enabled in this method. When
	// ClassManager.canExecute is true, a MenuUpdater thread is started with the class manager and
	// this menu.
	menu.disable(MENU_COMPILE);
	menu.disable(MENU_EXECUTE);
	menu.disable(MENU_EXECUTE_WITH_ARGS);
	menu.disable(MENU_EXECUTE_WITH_HTML);
	menu.disable(MENU_GREP);
	menu.disable(MENU_IMPLEMENTERS);
	menu.disable(MENU_USERS);

	ClassManager classManager = path.classManager();

	if (classManager == null) {
		menu.disable(MENU_SYNC);
		menu.disable(MENU_COMPILE);
		menu.disable(MENU_GREP);
		menu.disable(MENU_SPAWN);
		menu.disable(MENU_HIERARCHY);
		menu.disable(MENU_IMPLEMENTERS);
		menu.disable(MENU_USERS);
	} else {
		menu.enable(MENU_SYNC);

		// Compile is enabled only when a class manager exists and Compile.canExecute accepts the
		// path.
		if (Compile.canExecute(path)) {
			menu.enable(MENU_COMPILE);
		}
		if (ClassManager.canExecute()) {
			(new MenuUpdater(classManager, menu)).start();
		}
		menu.enable(MENU_SPAWN);
		menu.enable(MENU_HIERARCHY);

		// Users needs grep too. Implementers also requires the class to be an interface.
		if (Grep.canExecute()) {
			menu.enable(MENU_GREP);
			menu.enable(MENU_USERS);
			if (classManager.isInterface()) {
				menu.enable(MENU_IMPLEMENTERS);
			}
		}
	}
}

/*
	====================
	
	Update Method menu activity. Subclasses may
	override this method to customize menu.
	====================
*/
protected void updateMethodMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {

	// Resets the method items first. A null manager or a HeaderManager leaves them all disabled.
	menu.disable(MENU_IMPLEMENTERS);
	menu.disable(MENU_SENDERS);
	menu.disable(MENU_MESSAGES);
	menu.disable(MENU_SPAWN);
	menu.disable(MENU_HIERARCHY);

	MethodManager methodManager = path.methodManager();

	if (methodManager != null && !(methodManager instanceof HeaderManager)) {

		menu.enable(MENU_SPAWN);
		menu.enable(MENU_HIERARCHY);

		// Implementers, senders and the messages list all depend on ClassManager.canExecute. The
		// submenu is emptied before it is filled again, so entries from a previous method do not
		// remain.
		if (ClassManager.canExecute()) {
			menu.enable(MENU_IMPLEMENTERS);
			menu.enable(MENU_SENDERS);
			messagesMenu.clear();

			// Only specs whose isMethod() returns 0 or more are listed. A DescriptionException
			// ends the loop but keeps the entries already added.
			try {
				Enumeration messages = methodManager.messages();
				while (messages.hasMoreElements()) {
		 			IdentifierSpec idents = (IdentifierSpec)messages.nextElement();
		 			if (idents.isMethod() >= 0) {
		 				messagesMenu.add(idents);
		 			}
		 		}
			} catch (DescriptionException e) {
			}

			// The messages submenu stays disabled when no method messages were found.
			if (messagesMenu.countItems() != 0)
	 			menu.enable(MENU_MESSAGES);
		}
	}
}

/*
	====================
	
	Update History menu activity. Subclasses may
	override this method to customize menu.
	Every selection is added to the History menu
	(no duplicates), labelled with the print string
	of its code path.
	====================
*/
protected void updateHistoryMenuActivity(DMenu menu, BriletoFrame frame, CodePath path) {

	// The History menu is a ring with no duplicates, keyed by the path's print string. With a
	// maximum of 3, the first three new paths are inserted at slots 0, 1 and 2. A fourth path
	// wraps the position to 0, removes the oldest entry there, inserts the new one at 0 and leaves
	// the position at 1.
	int itemCount = menu.countItems();
	String addItem = path.printString();

	for (int i = 0; i < itemCount; i++) {
		if (menu.getItem(i).getLabel().equals(addItem)) {
			// Already on list.
			return;
		}
	}

	// New one, add it.
	MenuItem item = new MenuItem(addItem);
	int maxSz = BriletoProperties.getInteger(HISTORY_LIST_LINES);
	if (historyListPosition == maxSz)
		historyListPosition = 0;

	// A slot is removed only if it already holds an item, so the list grows until it reaches the
	// maximum and then replaces entries in place.
	if (historyListPosition < itemCount && menu.getItem(historyListPosition) != null)
		menu.remove(historyListPosition);

	menu.insert(item, historyListPosition++);
}

/*
	====================
	
	Process menu item from File menu.
	====
*/
protected void actionFileMenu(String menuItem, BriletoFrame frame, CodePath path) {

	// Labels that match no branch are ignored.
	if (menuItem.equals(MENU_RAISE_TRANSCRIPT))
		Transcript.raise();
	else if (menuItem.equals(MENU_SYNC_DATABASE))
		SystemManager.sync();
	else if (menuItem.equals(MENU_CLOSE))
		frame.close();
}

/*
	====================
	
	Process menu item from Edit menu.
	====
*/
protected void actionEditMenu(String menuItem, BriletoFrame frame, CodePath path) {

	// Cut and paste check editability again here because the menu state may have been set before
	// the edit data changed.
	if (editData == null) {
		return;
	}

	if (menuItem.equals(MENU_COPY)) {
		editData.copy();
	} else if (menuItem.equals(MENU_CUT)) {
		if (editData.isEditable()) {
			editData.cut();
		}
	} else if (menuItem.equals(MENU_PASTE)) {
		if (editData.isEditable()) {
			editData.paste();
		}
	} else if (menuItem.equals(MENU_SEARCH_REPLACE)) {
		// Built with the frame and edit data current at its first use.
		if (replacer == null) {
			replacer = new Replacer(frame, editData);
		}
		replacer.show();
	} else if (menuItem.equals(MENU_MACRO)) {
		if (macroEditor == null) {
			macroEditor = new MacroEditor(frame, editData);
		}
		macroEditor.show();
	} else if (menuItem.equals(MENU_PROPERTIES)) {
		EditProperties.showDialogOn(frame);
	}
}

/*
	====================
	
	Process menu item from Option menu.
	Subclasses should override this method
	to customize.
	====================
*/
protected void actionOptionMenu(String menuItem, BriletoFrame frame, CodePath path) {
}

/*
	====================
	
	Process menu item from Plugin menu.
	====
*/
private void actionPluginMenu(String menuItem, BriletoFrame frame, CodePath path) {

	// The selected label is passed unchanged to PluginManager, which looks up the plugin by it.
	PluginManager.invoke(menuItem, frame, path);
}

/*
	====================
	
	Process menu item from History menu.
	====
*/
private void actionHistoryMenu(String menuItem, BriletoFrame frame, CodePath path) {

	// Each history selection is logged to the transcript together with the frame and the current
	// path.
	Transcript.getTranscript().message("actionHistoryMenu " + menuItem + " " + frame + " " + path.printString() + "\n");

	// The label is a path print string, so a CodePath is rebuilt from it. Only Browser frames act
	// on it, and other frames ignore the selection.
	CodePath selectPath = new CodePath(menuItem);

	if (frame instanceof Browser) {
		((Browser)frame).select(selectPath);
	}
}

/*
	====================
	
	Process menu item from Project menu.
	====
*/
protected void actionProjectMenu(String menuItem, BriletoFrame frame, CodePath codePath) {

	// startsWith matches both "spawn" and "spawn ", so either spawn label triggers a spawn here.
	if (menuItem.equals(MENU_SYNC)) {
		frame.sync(codePath);
	} else if (menuItem.equals(MENU_GREP)) {
		frame.grep(codePath);
	} else if (menuItem.equals(MENU_REBUILD_DATABASE)) {
		frame.rebuild(codePath);
	} else if (menuItem.startsWith(MENU_SPAWN)) {
		frame.spawn(codePath);
	}
}

/*
	====================
	
	Process menu item from Package menu.
	====================
*/
protected void actionPackageMenu(String menuItem, BriletoFrame frame, CodePath codePath) {

	// The boolean passed to compile is false for "compile" and true for "compile updated sources".
	if (menuItem.equals(MENU_SYNC)) {
		frame.sync(codePath);
	} else if (menuItem.equals(MENU_COMPILE)) {
		frame.compile(codePath, false);
	} else if (menuItem.equals(MENU_COMPILE_UPDATED)) {
		frame.compile(codePath, true);
	} else if (menuItem.equals(MENU_GREP)) {
		frame.grep(codePath);
	} else if (menuItem.equals(MENU_REBUILD_DATABASE)) {
		frame.rebuild(codePath);
	} else if (menuItem.equals(MENU_SPAWN)) {
		frame.spawn(codePath);
	}
}

/*
	====================
	
	Process menu item from Class menu.
	====================
*/
protected void actionClassMenu(String menuItem, BriletoFrame frame, CodePath codePath) {

	if (menuItem.equals(MENU_SYNC))	 {
		frame.sync(codePath);
	} else if (menuItem.equals(MENU_COMPILE))  {
		frame.compile(codePath, false);
	} else if (menuItem.equals(MENU_EXECUTE))	{
		// Runs with no arguments in the frame's current debugger.
		codePath.classManager().execute(null, frame.currentDebugger());
	} else if (menuItem.equals(MENU_EXECUTE_WITH_ARGS))   {
		// A null reply means the request was cancelled, and nothing is executed.
		String result = frame.request("arguments:");
		if (result != null) {
			codePath.classManager().execute(result, frame.currentDebugger());
		}
	} else if (menuItem.equals(MENU_EXECUTE_WITH_HTML))   {
		// get key
		// The key is cut at the first '#'. For example, the print string "p.C#run" gives the key
		// "html.p.C", so all paths in one class share one stored HTML file.
		String key = "html."+codePath.printString();
		int ind = key.indexOf('#');
		if (ind >= 0) {
			key = key.substring(0,ind);
		}
		// check if defined
		String stored = BriletoProperties.getString(key);
		// A stored property gives the file to start from. Otherwise the default is the class name
		// plus ".html" in the source file's directory.
		File fl = stored != null ? BriletoFile.create(stored) :
				BriletoFile.create(codePath.sourceFileManager().directory(),
							codePath.className()+".html");
		// Filling stored with the default path lets the comparison at 840 write the property only
		// when the user picks a path string different from the one offered.
		if (stored == null) {
			stored = fl.getPath();
		}
		// ask
		BriletoFileDialog fd = new BriletoFileDialog(frame, "HTML file for execute");
		fd.setDirectory(fl.getParent());
		fd.setFile(fl.getName());
		fd.setPostFix(".html");
		// A null reply means the dialog was cancelled, and nothing is run or stored.
		String htmlfl = fd.request();
		if (htmlfl != null) {
			fl = BriletoFile.create(htmlfl);
			// The chosen path must be an existing regular file. Otherwise the user is told and no
			// property is written.
			if (fl.isFile()) {
				if (!htmlfl.equals(stored)) {
					// Records the chosen file under the class's key, so the next "execute with
					// HTML" for that class offers it first.
					BriletoProperties.putWithoutNotify(key, htmlfl);
				}
				codePath.classManager().executeWithHTML(htmlfl, frame.currentDebugger());
			} else {
				frame.information(htmlfl + " is not a HTML file.");
			}
		}
	} else if (menuItem.equals(MENU_GREP)) {
		frame.grep(codePath);
	} else if (menuItem.equals(MENU_SPAWN)) {
		frame.spawn(codePath);
	} else if (menuItem.equals(MENU_HIERARCHY)) {
		frame.spawnHierarchy(codePath);
	} else if (menuItem.equals(MENU_IMPLEMENTERS)) {
		frame.spawnImplementers(codePath);
	} else if (menuItem.equals(MENU_USERS)) {
		frame.spawnUsers(codePath);
	}
}

/*
	====================
	
	Process menu item from Method menu.
	====================
*/
protected void actionMethodMenu(String menuItem, BriletoFrame	frame, CodePath codePath) {

	// The path arrives at full depth here, unlike the Project, Package and Class handlers, so
	// method-level spawns see the selected method.
	if (menuItem.equals(MENU_SPAWN)) {
		frame.spawn(codePath);
	} else if (menuItem.equals(MENU_HIERARCHY)) {
		frame.spawnHierarchy(codePath);
	} else if (menuItem.equals(MENU_IMPLEMENTERS)) {
		frame.spawnImplementers(codePath);
	} else if (menuItem.equals(MENU_SENDERS)) {
		frame.spawnSenders(codePath);
	} else if (menuItem.equals(MENU_MESSAGES)) {
	}
}

}
