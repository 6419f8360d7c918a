/*
 * Builds the File menu of a listing window and routes the chosen labels to the ListingFrame it
 * belongs to. The same string constants are added as item labels in createFileEditMenu and
 * compared in actionFileMenu, so a label doubles as its action key. Labels not handled here pass
 * to the superclass, which handles the shared items.
 */
package brileto.gui.menu;

import brileto.gui.ListingFrame;
import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.sys.CodePath;

/*
	====================

	Brileto // Class:ListingMenuBar

	====================

  The menu bar of a ListingFrame. Its File menu marks
  and spawns the listed items, and searches and replaces
  through them. Subclasses add their own items through
  createFileCommandMenu and createFileEditMoreMenu,
  which return true when a separator should follow.
*/

public class ListingMenuBar extends BriletoMenuBar {

	/**
	 * Each label is both the text shown and the key that actionFileMenu matches with equals, so it
	 * must differ from every label the superclass handles.
	 */
	protected static final String MENU_MARK_ALL = "mark all";
	protected static final String MENU_UNMARK_ALL = "unmark all";
	protected static final String MENU_SPAWN_MARKED = "spawn marked";
	protected static final String MENU_SPAWN_UNMARKED = "spawn unmarked";
	protected static final String MENU_SPAWN_PACKAGE = "spawn matching package";
	protected static final String MENU_SPAWN_CLASS = "spawn matching class";
	protected static final String MENU_SPAWN_METHOD = "spawn matching method";
	protected static final String MENU_MARK_PACKAGE = "mark matching package";
	protected static final String MENU_MARK_CLASS = "mark matching class";
	protected static final String MENU_MARK_METHOD = "mark matching method";
	protected static final String MENU_REPLACE = "search/replace in list";

public ListingMenuBar() {
	super();
}

public DMenu getFileMenu() {
	return fileMenu;
}

protected void createFileEditMenu(DMenu menu) {
	// A separator follows only when the hook added items, so the menu never opens with an empty
	// group.
	if (createFileCommandMenu(menu))
		menu.addSeparator();
	menu.add(MENU_MARK_ALL);
	menu.add(MENU_UNMARK_ALL);
	menu.add(MENU_MARK_PACKAGE);
	menu.add(MENU_MARK_CLASS);
	menu.add(MENU_MARK_METHOD);
	menu.addSeparator();
	menu.add(MENU_SPAWN_MARKED);
	menu.add(MENU_SPAWN_UNMARKED);
	menu.add(MENU_SPAWN_PACKAGE);
	menu.add(MENU_SPAWN_CLASS);
	menu.add(MENU_SPAWN_METHOD);
	menu.addSeparator();
	menu.add(MENU_REPLACE);
	menu.addSeparator();
	// The separator after the replace item is always there; this second hook adds its items below
	// it, and a closing separator follows only when the hook returns true.
	if (createFileEditMoreMenu(menu))
		menu.addSeparator();
}

/*
	====================

	Hooks for the items of subclasses.
	====================
*/
protected boolean createFileCommandMenu(DMenu menu) {
	// The default adds nothing and returns false, so no separator is added.
	return false;
}

protected boolean createFileEditMoreMenu(DMenu menu) {
	return false;
}

/*
	====================

	The matching items go by the package, class or
	method of the current row.
	====================
*/
protected void actionFileMenu(String menuItem, BriletoFrame frame, CodePath path) {
	// This cast throws ClassCastException if the menu bar sits on a frame that is not a
	// ListingFrame.
	ListingFrame listingFrame = (ListingFrame)frame;

	// The package and class items narrow path with packageCodePath or classCodePath, and the
	// method items use path whole. For spawnMarkedItems, true spawns the marked rows and false the
	// unmarked ones.
	if (menuItem.equals(MENU_MARK_ALL))
		listingFrame.markAll();
	else if (menuItem.equals(MENU_UNMARK_ALL))
		listingFrame.unmarkAll();
	else if (menuItem.equals(MENU_MARK_PACKAGE))
		listingFrame.markMatchingItems(path.packageCodePath(), false, true);
	else if (menuItem.equals(MENU_MARK_CLASS))
		listingFrame.markMatchingItems(path.classCodePath(), false, true);
	else if (menuItem.equals(MENU_MARK_METHOD))
		listingFrame.markMatchingItems(path, false, true);
	else if (menuItem.equals(MENU_SPAWN_MARKED))
		listingFrame.spawnMarkedItems(true);
	else if (menuItem.equals(MENU_SPAWN_UNMARKED))
		listingFrame.spawnMarkedItems(false);
	else if (menuItem.equals(MENU_SPAWN_PACKAGE))
		listingFrame.spawnMatchingItems(path.packageCodePath(), false);
	else if (menuItem.equals(MENU_SPAWN_CLASS))
		listingFrame.spawnMatchingItems(path.classCodePath(), false);
	else if (menuItem.equals(MENU_SPAWN_METHOD))
		listingFrame.spawnMatchingItems(path, false);
	else if (menuItem.equals(MENU_REPLACE))
		listingFrame.replace(editData);
	else
		super.actionFileMenu(menuItem, frame, path);
}

}
