/*
 * Clipboard peer that always stores strings in its inherited local copy and, when
 * EditProperties.useSystemClipboard is set, also in the system clipboard. Reads prefer the system
 * clipboard and fall back to the local copy when any step fails.
 */
package brileto.gui.editor;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class ClipBoard1_1 extends ClipBoard1_0 implements ClipBoardPeer, ClipboardOwner {

    public ClipBoard1_1() {
	super();
    }

    public void setString(String string) {
	super.setString(string);
	if (EditProperties.useSystemClipboard) {
	    try {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		clip.setContents(new StringSelection(string), this);
		if (getString(clip).equals(string)) {
		    return;
		}
		// contents did not arrive on the first attempt; set them once more
		clip.setContents(new StringSelection(string), this);
	    } catch (Exception e) {
	    }
	}
    }

    public String getString() {
	if (EditProperties.useSystemClipboard) {
	    try {
		return getString(Toolkit.getDefaultToolkit().getSystemClipboard());
	    } catch (Exception e) {
	    }
	}
	return super.getString();
    }

    /**
     * A null transferable, a non-string flavour or any exception yields the local copy instead.
     */
    String getString(Clipboard clip) {
	try {
	    Transferable transferable = clip.getContents(this);
	    if (transferable != null) {
		return (String) transferable.getTransferData(DataFlavor.stringFlavor);
	    }
	} catch (Exception e) {
	}
	return super.getString();
    }

    public void lostOwnership(Clipboard c, Transferable t) {
    }
}
