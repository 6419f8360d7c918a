package brileto.gui.menu;

/*
	====================

	Brileto // Class:HierarchyMenuBar

	====================

  The menu bar of the hierarchy browser, which offers
  the menus of a browser.
*/

public class HierarchyMenuBar extends BrowserMenuBar {

public HierarchyMenuBar(DebugMenu dm) {
	super(dm);
}

}
