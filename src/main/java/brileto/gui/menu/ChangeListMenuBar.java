/*
 * Adds load and save entries to the file menu of a change list window and sends them to
 * ChangeListFrame. The boolean argument picks merge over overload when loading and marked entries
 * over all when saving. Other commands pass to ListingMenuBar.
 */
package brileto.gui.menu;

import brileto.gui.ChangeListFrame;
import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.sys.CodePath;

public class ChangeListMenuBar extends ListingMenuBar {
	protected static final String MENU_LOAD_OVERLOAD = "load(overload)";
	protected static final String MENU_LOAD_MERGE = "load(merge)";
	protected static final String MENU_SAVE_ALL = "save all";
	protected static final String MENU_SAVE_MARKED = "save marked";

	protected boolean createFileEditMoreMenu(DMenu menu) {
		menu.add(MENU_LOAD_OVERLOAD);
		menu.add(MENU_LOAD_MERGE);
		menu.add(MENU_SAVE_ALL);
		menu.add(MENU_SAVE_MARKED);
		return false;
	}

	protected void actionFileMenu(String command, BriletoFrame tf, CodePath cp) {
		// The cast comes before dispatch, so every file command, including those passed on, needs
		// a ChangeListFrame.
		ChangeListFrame clf = (ChangeListFrame) tf;

		if (command.equals(MENU_LOAD_OVERLOAD)) {
			clf.loadFromFile(false);
		} else if (command.equals(MENU_LOAD_MERGE)) {
			clf.loadFromFile(true);
		} else if (command.equals(MENU_SAVE_ALL)) {
			clf.saveIntoFile(false);
		} else if (command.equals(MENU_SAVE_MARKED)) {
			clf.saveIntoFile(true);
		} else {
			super.actionFileMenu(command, tf, cp);
		}
	}
}
