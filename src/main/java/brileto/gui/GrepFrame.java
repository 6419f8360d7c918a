/*
 * A listing window that runs a text search over a code path and lists each location it finds. The
 * pattern field sits in a row above the inherited list. Pressing enter in that field, or calling
 * start, syncs and clears the current items, aborts any search still running, and builds a new
 * search with Grep.getInstance, with this frame as its listener. Hits arrive through result and
 * become list items. executing, finished, aborted and message append text to the message log,
 * which is shown while no item is selected.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.sys.CodePath;
import brileto.sys.BriletoException;
import brileto.util.CodeLocation;
import brileto.util.Command;
import brileto.util.Grep;
import brileto.util.GrepListener;

public class GrepFrame extends ListingFrame implements GrepListener {
    private Label patternLabel;
    private TextField patternField;
    private Panel patternPane;

    /**
     * The current search: start replaces it, stop aborts it, and it is null until the first start.
     */
    Grep grep;
    /**
     * Where the grep searches; subclasses hand CodePath.nullCodePath to initialize to search
     * every project.
     */
    private CodePath grepPath;

    /**
     * Creates the frame, shows it, and starts the search at once.
     */
    static void openOn(CodePath cp, String pattern, String title)
	throws BriletoException {
	GrepFrame frame = new GrepFrame(cp, pattern, title);
	frame.open();
	frame.start();
    }

    public GrepFrame(CodePath startup, String pattern, String title)
	throws BriletoException {

	super(startup, title);
	initialize(startup, pattern, title);
    }

    protected void initialize(CodePath startup, String pattern, String title)
	throws BriletoException {
	grepPath = startup;
	// A null title falls back to one built from the pattern, so pattern "foo" gives "Occurences
	// of: 'foo'".
	if (title != null)
	    setTitle(title);
	else
	    setTitle("Occurences of: '" + pattern + "'");
	// Relies on createListingItems having already built patternField during the superclass
	// construction.
	patternField.setText(pattern);
    }

    /**
     * Builds the pattern row (label on the west, field in the centre) and places it north of the
     * inherited list panel.
     */
    protected Component createListingItems() {
	patternField = new DTextField();
	patternLabel = new DLabel("egrep pattern:");

	patternPane = new Panel();
	patternPane.setLayout(new BorderLayout());
	patternPane.add("West", patternLabel);
	patternPane.add("Center", patternField);

	Container container = new Panel();
	container.setLayout(new BorderLayout());
	container.add("North", patternPane);
	container.add("Center", super.createListingItems());
	return container;
    }

    protected void showPattern(boolean on) {
	if (on)
	    patternPane.show();
	else
	    patternPane.hide();
	// pack re-lays out the frame, so hiding or showing the pattern row resizes the window.
	pack();
    }

    public boolean action(Event event, Object what) {
	if (event.target == patternField) {
	    String pattern = patternField.getText();
	    // An empty pattern starts nothing, but the event still counts as handled, so it never
	    // reaches super.action.
	    if (pattern.length() > 0) {
		setTitle("Occurence of: '" + pattern + "'");
		start();
	    }
	    return true;
	}
	return super.action(event, what);
    }

    public void start() {
	syncAndClearListItems();
	// The old search is aborted after the list is cleared and before the new Grep instance
	// replaces it.
	stop();
	grep = Grep.getInstance(grepPath, patternField.getText(), this);

	// The label text comes from the new Grep instance rather than staying fixed at its initial
	// text.
	patternLabel.setText(grep.getPatternLabel());
	grep.execute();
    }

    public void stop() {
	if (grep != null)
	    grep.abort();
    }

    public void executing(Command activeCommand) {
        addMessageWithDate("grep started");
    }

    public void finished(Command activeCommand, int exitCode) {
	// Only exit code 0 counts as a normal finish.
	if (exitCode == 0)
	    addMessageWithDate("grep finished");
	else
	    addMessageWithDate("grep finished abnormaly");
    }

    public void aborted(Command activeCommand, Exception ex) {
	if (ex == null)
	    addMessageWithDate("grep aborted ");
	else
	    addMessageWithDate("grep aborted: " + ex.getMessage());
    }

    public void result(Grep source, CodeLocation cp) {
	addItem(cp);
    }

    public void message(Grep source, String mesg) {
	addMessage(mesg);
    }

    /**
     * Used when items are spawned into a new frame, which keeps the same pattern; on failure the
     * error is shown and null is returned.
     */
    protected ListingFrame copyCreate(CodePath startup) {
	try {
	    return new GrepFrame(startup, patternField.getText(),
			    "Same elements for: " + startup.printString());
	} catch (BriletoException e) {
	    information("fail to copy frame: " + e.getMessage());
            return null;
        }
    }
}
