/*
 * Lets the user type one or more "file:line" locations, turns each into a code location and
 * appends it to the inherited listing. The constructor takes a default file from the path's source
 * file manager. action parses every typed line and drops lines with no line number. It also drops
 * lines whose location has no class. It then selects the first newly added item.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;
import java.util.StringTokenizer;

import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.sys.CodePath;
import brileto.sys.PathedManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;
import brileto.util.CodeLocation;
import brileto.util.CodeLocationException;

//
// LocationFrame class
//
public class LocationFrame extends ListingFrame {
TextField inputField;
String defaultPath;
String defaultFile;

public LocationFrame(CodePath path) {
	this(path, "Location Frame on: "+path.printString());
}

/**
 * defaultPath and defaultFile stay null when the path has no package manager; defaultFile also
 * needs a source file manager.
 */
public LocationFrame(CodePath path, String title) {
	super(path, title);
	PathedManager pm = path.packageManager();
	if (pm != null) {
		defaultPath = pm.path()+File.separator;
		if (path.sourceFileManager() != null) {
			defaultFile = path.sourceFileManager().name();
		}
	}
}

/**
 * Puts a labelled input row above whatever listing the parent class builds, so the typed locations
 * feed the same list.
 */
protected Component createListingItems() {
	Container p1 = new Panel();
	p1.setLayout(new BorderLayout());
	p1.add("West", new DLabel("file:line"));
	p1.add("Center", inputField = new DTextField());
	Container p0 = new Panel();
	p0.setLayout(new BorderLayout());
	p0.add("North", p1);
	p0.add("Center", super.createListingItems());
	return p0;
}

/**
 * Events from other components go to the parent; an empty or blank entry is consumed without
 * clearing the field.
 */
public boolean action(Event e, Object arg) {
	if (e.target != inputField) {
		return super.action(e, arg);
	}
	String input = inputField.getText().trim();
	if (input.length() == 0) {
		return true;
	}
	inputField.setText("");
	// Remembers the count before adding so the first new item can be selected afterwards.
	int nItems = list.countItems();
	// Pasted text may hold several locations, one per line, and each is handled independently.
	StringTokenizer tokens = new StringTokenizer(input, "\n\r");
	while (tokens.hasMoreTokens()) {
		String line = tokens.nextToken();
		int index = 0;
		int lineNo = 0;
		int length = line.length();
		int j = line.indexOf(':');
		String file;
		if (j >= 0) {
			int l = line.lastIndexOf('(', j);
			if (l >= 0) {
				index = l + 1;
			}
			file = line.substring(index, j);
			index = j + 1;
		} else if (defaultFile != null) {
			file = defaultFile;
		} else {
			continue;
		}
		char c;
		// Only leading digits after the colon count, so "A.java:42: error" still yields 42.
		while ((index < length)
				&& ((c = line.charAt(index)) >= '0')
				&& (c <= '9')) {
			lineNo = lineNo * 10 + (c - '0');
			index++;
		}
		// Zero means no digits were found, so the line is skipped.
		if (lineNo == 0) {
			continue;
		}
		String query = line.trim();
		CodeLocation location;
		CodePath locationPath;
		try {
			location = new CodeLocation(startup,
							file,
							lineNo,
							query,
							0,
							-1);
			locationPath = location.codePath();
		} catch (CodeLocationException ex) {
			location = null;
			locationPath = null;
		}
		// A failed construction and a location outside any class are reported the same way and
		// skipped.
		if (locationPath == null
				|| locationPath.classManager() == null) {
			SystemManager.messageln("fail to search location "+file+":"+lineNo+", sorry.");
			continue;
		}
		addItem(location);
		list.reshape();
	}
	list.reshape();
	// Selection only happens when something was added; a selection failure is shown as
	// information, not thrown.
	if (list.countItems() > nItems) {
		list.selectAndVisible(nItems);
		try {
			select(nItems);
		} catch (BriletoException ex) {
			information(ex.getMessage());
		}
	}
	return true;
}

protected ListingFrame copyCreate(CodePath path) {
	return new LocationFrame(path, "Same elements for: "+path.printString());
}
}

// end of LocationFrame.java
