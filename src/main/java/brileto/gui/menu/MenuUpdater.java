package brileto.gui.menu;

import brileto.gui.component.DMenu;
import brileto.sys.ClassManager;

/*
	====================

	Brileto // Class:MenuUpdater

	====================

  Enables the execute items of a Class menu in the
  background: execute and execute with args for a class
  with a main method, and also execute with HTML for an
  applet.
*/

public class MenuUpdater extends Thread {

	private ClassManager classManager;
	private DMenu menu;

public MenuUpdater(ClassManager classManager, DMenu menu) {
	this.classManager = classManager;
	this.menu = menu;
}

public void run() {
	boolean applet = classManager.isApplet();
	if (applet || classManager.hasMainMethod()) {
		menu.enable(BriletoMenuBar.MENU_EXECUTE);
		menu.enable(BriletoMenuBar.MENU_EXECUTE_WITH_ARGS);
	}
	if (applet) {
		menu.enable(BriletoMenuBar.MENU_EXECUTE_WITH_HTML);
	}
}

}
