/*
 * Extends the replacer so a search moves through the listing's items. When super.forward or
 * super.backward finds nothing in the current text, it steps to the next or previous item and
 * tries again. A neighbour in the same code only moves the list highlight, because its text is
 * already loaded. Any other item goes through ListingFrame.select, which may ask for confirmation
 * and stops the search if declined. Newly loaded text gets the caret at its start going forward,
 * or at its end going backward, and running past either end of the list beeps and returns false.
 */
package brileto.gui;

import brileto.gui.editor.EditData;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;

class ListingReplacer extends Replacer {
    private ListingFrame listingFrame;
    private int index;

    ListingReplacer(ListingFrame frame, EditData editData) {
	super(frame, editData);
	listingFrame = frame;
    }

    protected boolean backward() {
	int sel = listingFrame.selection;
	// With no selection, backward searching starts from the last item.
	if (sel < 0) {
	    sel = listingFrame.list.countItems() - 1;
	    try {
		if (!listingFrame.select(sel))
		    return false;
	    } catch (BriletoException e) {
		listingFrame.information(e.getMessage());
		return false;
	    }
// the following sets the caret to the end
	    int i = target.getText().length();
	    target.select(i, i);
	}
	while (!super.backward()) {
	    sel--;
	    if (sel < 0) {
		SystemManager.beep();
		return false;
	    } else if (listingFrame.itemAt(sel).isSameCode(
			    listingFrame.itemAt(sel + 1))) {
		listingFrame.list.selectAndVisible(sel);
	    } else {
		try {
		    if (!listingFrame.select(sel))
			return false;
		} catch (BriletoException e) {
		    listingFrame.information(e.getMessage());
		    return false;
		}
// the following sets the caret to the end
		int i = target.getText().length();
		target.select(i, i);
	    }
	}
	return true;
    }

    protected boolean forward() {
	int sel = listingFrame.selection;
	// With no selection, forward searching starts from the first item with the caret at position
	// 0.
	if (sel < 0) {
	    sel = 0;
	    try {
		if (!listingFrame.select(sel))
		    return false;
	    } catch (BriletoException e) {
		listingFrame.information(e.getMessage());
		return false;
	    }
	    target.select(0, 0);
	}
	while (!super.forward()) {
	    sel++;
	    if (sel >= listingFrame.list.countItems()) {
		SystemManager.beep();
		return false;
	    } else if (listingFrame.itemAt(sel).isSameCode(
			    listingFrame.itemAt(sel - 1))) {
		listingFrame.list.selectAndVisible(sel);
	    } else {
		try {
		    if (!listingFrame.select(sel))
			return false;
		} catch (BriletoException e) {
		    listingFrame.information(e.getMessage());
		    return false;
		}
		target.select(0, 0);
	    }
	}
	return true;
    }
}
