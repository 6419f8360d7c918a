/*
 * A frame that pairs a selectable list of ListItems with the inherited code display. It supports
 * marking items, spawning subsets into new frames, and replacing across items. The items vector
 * and the list rows stay index-aligned. selection indexes both, and -1 means no item, in which
 * case the display shows the message log. Selection always goes through select. If the new item is
 * in the same code, only the cursor moves; otherwise, after acceptWithConfirm, current is switched
 * and the display is redrawn. syncAndClearListItems syncs the managers of the listed code and then
 * empties items, rows and messages; restart and subclasses refill them afterwards.
 */
package brileto.gui;

import java.awt.Component;
import java.awt.Event;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import brileto.gui.component.DList;
import brileto.gui.component.SplitPanel;
import brileto.gui.editor.EditData;
import brileto.gui.menu.ListingMenuBar;
import brileto.gui.menu.BriletoMenuBar;
import brileto.sys.CodePath;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoProperties;
import brileto.util.ListItem;

public class ListingFrame extends BriletoFrame {
    protected DList list;
    /**
     * Parallel to the list rows: element i is the item shown in row i.
     */
    private Vector items = new Vector();
    protected int selection = -1;
    /**
     * Log shown while no item is selected; it grows until syncAndClearListItems empties it.
     */
    private StringBuffer messages = new StringBuffer();
    /**
     * Created on first replace, reused afterwards, and disposed on close.
     */
    private ListingReplacer listingReplacer;

    ListingFrame(CodePath code, String name) {
	super(code, name);
    }

    protected BriletoMenuBar createMenuBar() {
	return new ListingMenuBar();
    }

    protected Component createDisplayItems() {
	SplitPanel splitPane = new SplitPanel(true);
	splitPane.add(createListingItems());
	splitPane.addSplitHandle();
	splitPane.add(super.createDisplayItems());
	return splitPane;
    }

    protected Component createListingItems() {
	list = new DList(BriletoProperties.getInteger("attribute.listing.lines"), false);
	return list.makePanel();
    }

    public CodePath codePath() {
	return new CodePath(current);
    }

    public int getSelection() {
	return selection;
    }

    public boolean handleEvent(Event event) {
	if (event.target == list) {
	    // On an action event the row's mark is toggled, and the row is selected if it is not
	    // selected already.
	    int sel = list.getSelectedIndex();
	    switch (event.id) {
		case Event.LIST_SELECT:
		case Event.LIST_DESELECT:
		try {
		    select(sel);
		} catch (BriletoException e) {
		    information(e.getMessage());
		}
		if (SystemManager.onWin32) codeData.requestFocus();
		return true;

		case Event.ACTION_EVENT:
		if (isMarked(sel))
		    unmark(sel);
		else
		    mark(sel);
		if (selection != sel)
		    try {
			select(sel);
		    } catch (BriletoException e) {
			information(e.getMessage());
		    }
		return true;
	    }
	}
	return super.handleEvent(event);
    }

    protected boolean select(int sel) throws BriletoException {
	CodePath code = CodePath.nullCodePath;
	// Choosing the row already selected, or a negative index, is treated as deselecting: sel
	// becomes -1 and the code is the null path.
	if (sel >= 0 && sel != selection) {
	    ListItem item = itemAt(sel);
	    code = item.codePath();
	    if (selection != -1) {
		ListItem oldItem = itemAt(selection);
		// Another item in the code already shown only moves the cursor, so no confirmation is
		// asked.
		if (item.isSameCode(oldItem)) {
		    selectInSameCode(sel, item);
		    return true;
		}
	    }
	} else {
	    sel = -1;
	}
	// Returns false only when the user declines; the list highlight is then put back to the
	// previous selection.
	if (acceptWithConfirm()) {
	    selectCode(sel, code);
	    return true;
	} else {
	    restoreSelection();
	    return false;
	}
    }

    void selectInSameCode(int sel, ListItem item) {
	selection = sel;
	list.selectAndVisible(selection);
	int pos[];
	pos = item.cursorPos();
	// cursorPos gives two positions, which are handed to codeData.select.
	codeData.select(pos[0], pos[1]);
    }

    void selectCode(int sel, CodePath code) {
	selection = sel;
	current = code;
	list.selectAndVisible(selection);
	updateCurrent();
    }

    void restoreSelection() {
	if (selection < 0) {
	    list.deselect(list.getSelectedIndex());
	} else
	    list.select(selection);
    }
    protected void update() {
	if (selection < 0) {
	    int sel = list.getSelectedIndex();
	    if (sel >= 0)
		list.deselect(sel);
	} else if (!list.isSelected(selection))
	    list.selectAndVisible(selection);
	super.update();
    }

    protected void updateCode() {
	// With no selection the display shows the message log instead of code.
	if (selection == -1)
	    setCode(messages.toString());
	else {
	    DList aux = list;
	    list = null;
	    // list is null only while super.updateCode runs; afterwards the cursor is placed at the
	    // item's position.
	    super.updateCode();
	    list = aux;
	    int pos[] = itemAt(selection).cursorPos();
	    codeData.select(pos[0], pos[1]);
	}
    }

    protected void updateButtonActivity() {
	// With no selection both buttons are off; otherwise the first is on if the item changed or the
	// code is editable, and the second follows editability.
	if (selection == -1)
	    updateButtonActivity(false, false);
	else
	    updateButtonActivity(itemAt(selection).isChanged() ||
			    codeData.isEditable(), codeData.isEditable());
    }

    public void mark(int i) {
	ListItem li = itemAt(i);
	// The rows are rebuilt only when the mark actually changes, but update always runs.
	if (!li.isMarked()) {
	    li.setMark(true);
	    updateList();
	}
	update();
    }

    public void unmark(int i) {
	ListItem li = itemAt(i);
	if (li.isMarked()) {
	    li.setMark(false);
	    updateList();
	}
	update();
    }

    public boolean isMarked(int i) {
	return itemAt(i).isMarked();
    }

    public void markAll() {
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    if (!li.isMarked())
		li.setMark(true);
	}
	updateList();
	update();
    }

    public void unmarkAll() {
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    if (li.isMarked())
		li.setMark(false);
	}
	updateList();
	update();
    }

    void updateList() {
	list.clear();
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    // Marked rows start with "M " and others with two spaces, so the text lines up.
	    list.addItem(
		((li.isMarked()) ? "M " : "  ") +
			li.listString());
	}
	list.reshape();
	// Clearing the list drops the highlight, so the selection is restored afterwards.
	if (selection != -1)
	    list.selectAndVisible(selection);
    }

    protected Enumeration itemElements() {
	return items.elements();
    }

    /**
     * Always accepts; subclasses return false to reject an item without adding a row.
     */
    protected boolean addItem(ListItem li) {
	items.addElement(li);
	list.addItem(((li.isMarked()) ? "M " : "  ") +
			li.listString());
	return true;
    }

    protected ListItem itemAt(int index) {
	return (ListItem) items.elementAt(index);
    }

    /**
     * The new frame opens only if at least one item matched and cloned; a null clone is skipped.
     */
    public void spawnMatchingItems(CodePath cp, boolean includeCurrent) {
	ListingFrame newInstance = copyCreate(cp);
	boolean addedSomething = false;
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    if (li.codePath().matches(cp, includeCurrent)) {
		ListItem newItem = li.cloneItem();
		if (newItem != null) {
		    newInstance.addItem(newItem);
		    addedSomething = true;
		}
	    }
	}
	if (addedSomething)
	    newInstance.open();
    }

    public void markMatchingItems(CodePath cp,
		    boolean includeCurrent, boolean marked) {
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    if (li.codePath().matches(cp, includeCurrent)) {
		li.setMark(marked);
	    }
	}
	updateList();
    }

    /**
     * Copies the items whose mark equals the argument, so false copies the unmarked ones.
     */
    public void spawnMarkedItems(boolean marked) {
	ListingFrame newInstance = copyCreate(startup);
	boolean addedSomething = false;
	for (int i = 0; i < items.size(); i++) {
	    ListItem li = itemAt(i);
	    if (li.isMarked() == marked) {
		ListItem newItem = li.cloneItem();
		if (newItem != null) {
		    newInstance.addItem(newItem);
		    addedSomething = true;
		}
	    }
	}
	if (addedSomething)
	    newInstance.open();
    }

    /**
     * Appends to the existing items without clearing them first.
     */
    public void start(Enumeration newItems) {
	for (; newItems.hasMoreElements(); ) {
	    ListItem item = (ListItem) newItems.nextElement();
	    addItem(item);
	}
	list.reshape();
    }

    protected boolean syncAndClearListItems() {
        try {
            // Deselecting first asks about pending edits; if declined, nothing is synced or
            // cleared.
            if (!select(-1)) {
		SystemManager.information("Could not restart compilation:\n"+
				    startup.printString());
		return false;
	    }
        } catch (BriletoException e) {
            information(e.getMessage());
	    return false;
        }
	// A list opened from a change file has no startup manager to sync.
	if (startup.getManager() != null)
	    startup.getManager().sync();
// sync the managers of the listed code, skipping consecutive matches
	CodePath last = startup;
	ListItem item;
	CodePath cp;
	for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
	    item = (ListItem) e.nextElement();
	    cp = item.codePath();
	    if (cp != null && !cp.matches(last)) {
		cp.getManager().sync();
		last = cp;
	    }
	}
	list.clear();
	// The items, rows and messages are emptied together, so indices stay aligned.
	items.setSize(0);
	messages.setLength(0);
	update();
	return true;
    }

    protected void restart(Enumeration newItems) {
	if (syncAndClearListItems())
	    start(newItems);
    }

    protected String getMessages() {
	return messages.toString();
    }

    protected void addMessage(String message) {
	// Null or empty messages are ignored; new text is shown at once only while nothing is
	// selected.
	if (message != null && message.length() > 0) {
	    messages.append(message);
	    if (selection == -1)
		setCode(messages.toString());
	}
    }

    protected void addMessageWithDate(String headline) {
	addMessage("--- " + headline + ": " + (new Date()).toString() + "\n");
    }

    public boolean close() {
	// The replacer is disposed only if the frame actually closed.
	if (!super.close())
	    return false;
	if (listingReplacer != null) {
	    listingReplacer.hide();
	    listingReplacer.dispose();
	    listingReplacer = null;
	}
	return true;
    }

    protected ListingFrame copyCreate(CodePath startup) {
	return new ListingFrame(startup,
			"Same elements for: " + startup.printString());
    }

    public void replace(EditData editData) {
	replace(editData, null);
    }

    public void replace(EditData editData, String searchForString) {
	if (listingReplacer == null)
	    listingReplacer = new ListingReplacer(this, editData);
	// A null search string keeps whatever the reused replacer already holds.
	if (searchForString != null)
	    listingReplacer.setSearchString(searchForString);
	listingReplacer.show();
    }
}
