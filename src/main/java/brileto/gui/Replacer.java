/*
 * Drives incremental search and replace over an EditData, using the editor's selection as the
 * cursor. forward and backward search from the current selection, select the match and remember
 * the direction. next repeats the last direction. replace swaps a selected match for the
 * replacement and can move on to the next one. replaceAll repeats that until no match is found.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DButton;
import brileto.gui.component.DDialog;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.gui.editor.EditData;

/*****************************
**                          **
**      Replacer            **
**                          **
*****************************/

public class Replacer extends DDialog {
protected EditData target;
/**
 * Direction of the last search; next() and replace() follow it.
 */
protected boolean forward = true;
protected TextField searchStringField = new DTextField(30);
protected TextField replaceStringField = new DTextField(30);
protected Button backwardButton = new DButton("<< backward");
protected Button forwardButton = new DButton("forward >>");
protected Button nextButton = new DButton("next");
protected Button replaceNextButton = new DButton("replace & next");
protected Button replaceStayButton = new DButton("replace & stay");
protected Button replaceAllButton = new DButton("replace all");
protected Button closeButton = new DButton("done");

public Replacer(Frame owner, EditData target) {
	super(owner, false);
	setTitle("search & replace");
	this.target = target;
	Container p1 = new Panel();
	p1.setLayout(new GridLayout(2, 1));
	p1.add(new DLabel("search string:", Label.RIGHT));
	p1.add(new DLabel("replace string:", Label.RIGHT));
	Container e2 = new Panel();
	e2.setLayout(new GridLayout(2, 1));
	e2.add(searchStringField);
	e2.add(replaceStringField);
	// The editor's current selection becomes the initial search string.
	searchStringField.setText(target.getSelectedText());
	Container e0 = new Panel();
	e0.setLayout(new BorderLayout());
	e0.add("West", p1);
	e0.add("Center", e2);
	Container e3 = new Panel();
	e3.setLayout(new GridLayout(4, 1));
	e3.add(nextButton);
	e3.add(replaceStayButton);
	e3.add(replaceNextButton);
	e3.add(replaceAllButton);
	Container e1 = new Panel();
	e1.setLayout(new BorderLayout());
	e1.add("West", backwardButton);
	e1.add("Center", e3);
	e1.add("East", forwardButton);
	Container e4 = new Panel();
	e4.setLayout(new BorderLayout());
	e4.add("Center", closeButton);
	setLayout(new BorderLayout());
	add("North", e0);
	add("Center", e1);
	add("South", e4);
	pack();
}

public void setSearchString(String searchString) {
	searchStringField.setText(searchString);
}

/**
 * Replacement controls follow the editor's editability; searching stays available either way.
 */
public void updateActivity() {
	if (target.isEditable()) {
		replaceStringField.setEditable(true);
		replaceStayButton.enable();
		replaceNextButton.enable();
		replaceAllButton.enable();
	} else {
		replaceStringField.setEditable(false);
		replaceStayButton.disable();
		replaceNextButton.disable();
		replaceAllButton.disable();
	}
}

/**
 * Pressing Enter in either text field acts as "next".
 */
public boolean action(Event evt, Object arg) {
	if ((evt.target == searchStringField) ||
		(evt.target == replaceStringField)) {
		next();
	} else if (evt.target == backwardButton) {
		backward();
	} else if (evt.target == forwardButton) {
		forward();
	} else if (evt.target == nextButton) {
		next();
	} else if (evt.target == replaceNextButton) {
		replace(true);
	} else if (evt.target == replaceStayButton) {
		replace(false);
	} else if (evt.target == replaceAllButton) {
		replaceAll();
	} else if (evt.target == closeButton) {
		hide();
	} else {
		return super.action(evt, arg);
	}
	return true;
}

protected boolean next() {
	if (forward) {
		return forward();
	} else {
		return backward();
	}
}

protected boolean backward() {
	forward = false;
	// Starting one before the selection start skips the match that is currently selected. When
	// nothing is found the caret moves to the top, so a later backward search returns false at
	// once.
	int start = target.getSelectionStart();
	if (start <= 0) {
		return false;
	}
	String pattern = searchStringField.getText();
	if (pattern.length() == 0) {
		return false;
	}
	String d = target.getText();
	int found = d.lastIndexOf(pattern, start-1);
	if (found < 0) {
		target.select(0, 0);
		return false;
	} else {
		target.select(found, found+pattern.length());
		return true;
	}
}

protected boolean forward() {
	forward = true;
	String pattern = searchStringField.getText();
	if (pattern.length() == 0) {
		return false;
	}
	String d = target.getText();
	int docHi = d.length();
	// Searching from the selection end skips the current match. When nothing is found the caret
	// moves to the end of the text.
	int start = target.getSelectionEnd();
	if (start >= docHi) {
		return false;
	}
	int found = d.indexOf(pattern, start);
	if (found < 0) {
		target.select(docHi, docHi);
		return false;
	} else {
		target.select(found, found+pattern.length());
		return true;
	}
}

protected boolean replace(boolean force) {
	if (!target.isEditable()) {
		return false;
	}
	// Any non-empty selection is replaced, whether or not it equals the search string.
	int start = target.getSelectionStart();
	int end = target.getSelectionEnd();
	if (start != end) {
		String newText = replaceStringField.getText();
		target.replaceText(newText, start, end);
		// The caret goes after the new text when going forward, or stays at its start when going
		// backward. That way the next search can't find the text just inserted.
		if (forward) {
			start += newText.length();
		}
		target.select(start, start);
	}
	// With force false, the call only replaces and always returns false.
	if (force) {
		return next();
	}
	return false;
}

/**
 * Each round replaces the current selection and searches on; the loop ends when a search fails or
 * the text is read-only.
 */
protected void replaceAll() {
	while (replace(true)) {}
}
}

/* end of Replacer.java */
