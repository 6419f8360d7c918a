package brileto.gui.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.MenuComponent;
import java.awt.MenuContainer;

import brileto.gui.Browser;
import brileto.gui.component.DMenu;

/*
	====================

	Brileto // Class:MethodOrderMenu

	====================

  Method > order: the item index is the order
  (Browser.NO_SORT, SORT_BY_METHOD_NAME, SORT_BY_RETURN_TYPE).
*/

public class MethodOrderMenu extends DMenu {

	private static final String[] ORDERS = {
		"no sort", "sort by method name", "sort by return type",
	};

public MethodOrderMenu(String label) {
	super(label);
	for (int i = 0; i < ORDERS.length; i++) {
		addCheckboxItem(ORDERS[i]);
	}
}

/*
	====================

	Check the item of the current order.
	====================
*/
public void update(int order) {
	for (int i = 0; i < countItems(); i++) {
		((CheckboxMenuItem)getItem(i)).setState(i == order);
	}
}

/*
	====================

	An item chosen sets the order of the browser
	that holds this menu.
	====================
*/
public boolean postEvent(Event evt) {
	for (int i = 0; i < countItems(); i++) {
		if (evt.target == getItem(i)) {
			update(i);
			MenuContainer parent = getParent();
			while (parent instanceof MenuComponent) {
				parent = ((MenuComponent)parent).getParent();
			}
			if (parent instanceof Browser) {
				((Browser)parent).setMethodOrder(i);
			}
			return true;
		}
	}
	return super.postEvent(evt);
}

}
