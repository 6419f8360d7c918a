/*
 * Search window that runs a grep engine, chosen by name at run time, over a code path and lists
 * the matches. The user picks an engine with the radio checkboxes and edits the path and pattern.
 * An action in the pattern field calls start, which clears the listing, aborts any running search,
 * loads the engine class and runs it with this frame as listener. The engine then calls executing,
 * result, message and finished or aborted, and each appends an entry to the listing.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DCheckbox;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.sys.CodePath;
import brileto.util.CodeLocation;
import brileto.util.Command;
import brileto.util.Grep;
import brileto.util.GrepListener;

//-----------------------------------------------------------------------------
public class BriletoGrepFrame extends ListingFrame implements GrepListener {

	private TextField patternField;
	private TextField codePathField;
	private CheckboxGroup grepCheckbox;
	/**
	 * The engine of the latest search, kept so that a new start or stop can abort it.
	 */
	Grep grep;
	
//-----------------------------------------------------------------------------
public static void openOn(CodePath _codePath) {
	new BriletoGrepFrame(_codePath).open();
	}
public static void openOn(CodePath _codePath, String pattern, String title) {
	new BriletoGrepFrame(_codePath, pattern, title).open();
	}
public BriletoGrepFrame(CodePath _codePath) {
	this(_codePath, "", "Grep");
	}
public BriletoGrepFrame(CodePath _codePath, String pattern, String title) {
	super(_codePath, title);
	patternField.setText(pattern);
	codePathField.setText(_codePath.printString());
	}
protected Component createListingItems() {
	Panel modePanel = new Panel();
	modePanel.setLayout(new GridLayout(1,5));
	grepCheckbox = new CheckboxGroup();
	modePanel.add(new DLabel("search engine:"));
	modePanel.add(new DCheckbox("External", grepCheckbox, false));
	modePanel.add(new DCheckbox("Simple", grepCheckbox, false));
	modePanel.add(new DCheckbox("Expression", grepCheckbox, false));
	// Java is the default engine; the labels matter because start builds class names from them.
	modePanel.add(new DCheckbox("Java", grepCheckbox, true));

	codePathField = new DTextField();
	Panel topPanel = new Panel();
	topPanel.setLayout(new BorderLayout());
	topPanel.add(WEST, new DLabel("search code path:"));
	topPanel.add(CENTER, codePathField);

	patternField = new DTextField();
	Panel bottomPanel = new Panel();
	bottomPanel.setLayout(new BorderLayout());
	bottomPanel.add(WEST, new DLabel("egrep pattern:"));
	bottomPanel.add(CENTER, patternField);
	
	Panel northPanel = new Panel();
	northPanel.setLayout(new BorderLayout());
	northPanel.add(NORTH, topPanel);
	northPanel.add(CENTER, modePanel);
	northPanel.add(SOUTH, bottomPanel);
	
	Panel panel = new Panel();
	panel.setLayout(new BorderLayout());
	panel.add(NORTH, northPanel);
	panel.add(CENTER, super.createListingItems());
	return panel;
	}
public boolean action(Event event, Object arg) {
	if (event.target == patternField) {
		// An empty pattern consumes the event without searching.
		if (patternField.getText().length() > 0) {
			start();
			}
		return true;
		}
	return super.action(event, arg);
	}
public void start() {
	// Old results are cleared and a running search aborted before the new engine is built, so the
	// two searches don't mix in one listing.
	syncAndClearListItems();
	stop();
	// grep engine class is chosen by the selected checkbox label
	String grepName = 
		"brileto.util." + grepCheckbox.getCurrent().getLabel() + "Grep";
	// With Simple selected the class loaded is brileto.util.SimpleGrep; a class that is missing or
	// not a Grep is reported in the listing and nothing runs.
	try {
		grep = (Grep)Class.forName(grepName).newInstance();
		}
	catch (Exception e) {
		addMessage(e.toString());
		return;
		}
	grep.setCodePath(new CodePath(codePathField.getText()));
	grep.setPattern(patternField.getText());
	grep.setGrepListener(this);
	grep.execute();
	}
public void stop() {
	if (grep != null) {
		grep.abort();
		}
	}
public void executing(Command command) {
	addMessageWithDate("grep started");
	}
public void finished(Command command, int exitStatus) {
	// Any nonzero exit status is reported as abnormal.
	if (exitStatus == 0) {
		addMessageWithDate("grep finished");
		}
	else {
		addMessageWithDate("grep finished abnormaly");
		}
	}
public void aborted(Command command, Exception exception) {
	addMessageWithDate("grep aborted: " + exception.getMessage());
	}
public void result(Grep grep, CodeLocation location) {
	addItem(location);
	}
public void message(Grep grep, String message) {
	addMessage(message);
	}
}
