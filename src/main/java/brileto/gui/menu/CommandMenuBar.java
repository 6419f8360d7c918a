/*
 * Adds a stop entry to the file menu, which calls CommandFrame.stop; other file commands pass to
 * ListingMenuBar.
 */
package brileto.gui.menu;

import brileto.gui.CommandFrame;
import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.sys.CodePath;

public class CommandMenuBar extends ListingMenuBar {
	protected static final String MENU_STOP = "stop";

	protected boolean createFileCommandMenu(DMenu menu) {
		menu.add(MENU_STOP);
		return true;
	}

	protected void actionFileMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_STOP)) {
			((CommandFrame) tf).stop();
		} else {
			super.actionFileMenu(command, tf, cp);
		}
	}
}
