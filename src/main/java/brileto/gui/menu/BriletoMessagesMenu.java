package brileto.gui.menu;

import java.util.Enumeration;
import java.util.Hashtable;

import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.lang.IdentifierSpec;
import brileto.sys.CodePath;

/*
	//Class: BriletoMessagesMenu
*/


public class BriletoMessagesMenu extends DMenu {


Hashtable idspecs;	// message name -> IdentifierSpec

BriletoMessagesMenu(String s) {
	super(s);
	idspecs = new Hashtable();

}

/*
	====================
	
	Add IdentifierSpec to menu.
	====================
*/
public void add(IdentifierSpec idspec) {

	// One IdentifierSpec may carry several names, and each becomes its own entry.
	Enumeration enumeration = idspec.names();

	while (enumeration.hasMoreElements()) {
		String nm = (String)enumeration.nextElement();
		// A name already present now maps to this spec. The table keeps only the last spec for a
		// repeated name.
		idspecs.put(nm, idspec);
		add(nm);	// install name
	}
}

/*
	====================
	
	Clear menu.
	====================
*/
public void clear() {
	int i = countItems();
	// Remove from the end so the remaining indices stay valid.
	while (--i >= 0) {
		remove(i);
	}
	// A fresh table drops every mapping from the previous fill.
	idspecs = new Hashtable();
}

/*
	====================
	
	Spawn implementers for the message named by item.
	================
*/
void spawn(String item, BriletoFrame frame, CodePath codePath) {

	// The spec is null when item is not a name added since the last clear(), and it is passed on
	// as null.
	IdentifierSpec idSpec = (IdentifierSpec)idspecs.get(item);

	frame.spawnImplementers(codePath, idSpec, item);
}

/*
	====================
	
	Spawn implementers for the message named by the
	selected code, if any.
	================
*/
void spawn(CodePath codePath, BriletoFrame frame) {

	String selected = frame.getSelectedCode();

	// A null or empty selection does nothing. A selection not in the table passes a null spec.
	if (selected != null && selected.length() > 0) {
		IdentifierSpec idSpec = (IdentifierSpec)idspecs.get(selected);
		frame.spawnImplementers(codePath, idSpec, selected);
	}
}
}
