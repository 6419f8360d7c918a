package brileto.gui.menu;

import java.awt.Event;
import java.util.Enumeration;
import java.util.Observer;

import brileto.debug.DebuggerManager;
import brileto.gui.component.DCheckboxMenuItem;
import brileto.gui.component.DMenu;

/*
	====================

	Brileto // Class:SelectDebuggerMenu

	====================

  Debug > select debugger: lists the running debuggers
  and checks the current one.
*/

public class SelectDebuggerMenu extends DMenu {

	private DebuggerManager current;

public SelectDebuggerMenu(String label) {
	super(label);
}

/*
	====================

	List the debuggers again. If the current one is
	gone, the newest becomes current.
	====================
*/
public void updateDebugger() {
	clear();
	DebuggerManager last = null;
	boolean found = false;
	for (Enumeration e = DebuggerManager.list(); e.hasMoreElements();) {
		last = (DebuggerManager)e.nextElement();
		add(new DCheckboxMenuItem(last.name(), last));
		found |= (last == current);
	}
	selectDebugger(found ? current : last);
}

/*
	====================

	Make dm current; the DebugMenu that holds this menu
	then observes the packets of dm.
	====================
*/
public void selectDebugger(DebuggerManager dm) {
	if (current != null && getParent() instanceof Observer) {
		current.deleteObserver((Observer)getParent());
	}
	current = dm;
	if (current != null && getParent() instanceof Observer) {
		current.addObserver((Observer)getParent());
	}
	for (int i = 0; i < countItems(); i++) {
		DCheckboxMenuItem item = (DCheckboxMenuItem)getItem(i);
		item.setState(item.getTarget() == current);
	}
}

public DebuggerManager currentDebugger() {
	return current;
}

public boolean postEvent(Event evt) {
	if (evt.target instanceof DCheckboxMenuItem
	    && ((DCheckboxMenuItem)evt.target).getParent() == this) {
		selectDebugger((DebuggerManager)((DCheckboxMenuItem)evt.target).getTarget());
		if (getParent() instanceof DebugMenu) {
			((DebugMenu)getParent()).updateActivity();
		}
		return true;
	}
	return super.postEvent(evt);
}

}
