package brileto.gui.editor;

import java.awt.Event;

import brileto.sys.SystemManager;

/**
 *  Unix like Data Manipulation Key Layout.
 */
class SimpleEditKeyHandler extends SimpleViewKeyHandler {

    /** Handles keys pressed without Ctrl or Meta. */
    public boolean withNone(EditData ed, Event evt) {
	// These shifted keys are returned unhandled before the edit cases run, the same as in the view
	// handler.
	boolean extendSelection = evt.shiftDown();
	if (extendSelection && SystemManager.needWin32TextComponentPatch) {
	    // Shifted cursor keys are left to the native text component.
	    switch (evt.key) {
	    case Event.END: 	// go to end of line
	    case Event.PGUP: 	// previousPage
	    case Event.PGDN: 	// nextPage
	    case Event.UP: 	// previous line
	    case Event.DOWN: 	// next line
	    case Event.LEFT: 	// previous char
	    case Event.RIGHT: 	// next char
		return false;
	    }
	}

	switch (evt.key) {
	case 8: // C-h : Delete char before Point
	    // A selection is cut instead of deleting one character. A true result means the key is
	    // consumed.
	    if (ed.cutSelectedText())
		break;

	    if (!extendSelection)
		ed.backSpace();
	    else
		// Delete the character before point.
		ed.anchor().backwardChar().delete();
	    break;
	case 127: // Delete char after Point
	    if (SystemManager.needWin32TextComponentPatch && extendSelection)
		return false;

	    if (ed.cutSelectedText())
		break;

	    // Delete the character after point (at).
	    ed.anchor().forwardChar().delete();
	    break;

	case 9: // HT(tab)  : tab-to-tab-stop
	    ed.tab(extendSelection);
	    break;

	case 10: // C-j : newline and indent ( a.k.a. C_Return)
	    if (!extendSelection)
		ed.returnAndIndent();
	    else
		ed.insert("\n");
	    break;

	case Event.INSERT: // Insert
	    if (SystemManager.needWin32TextComponentPatch && extendSelection)
		return false;
	    return false;

	default:
	    // Cursor keys go to the view handler first. Only keys it leaves unhandled may become typed
	    // text.
	    if ( super.withNone(ed, evt) )
		return true;

	    char val = (char)evt.key;
	    // Codes that do not fit in a char, control codes below 32 and undefined characters are
	    // never inserted.
	    if (val != evt.key || val < 32 || !Character.isDefined(val))
		return false;

	    String s = val + "";
	    ed.insert(s);
	}
	return true;
    }


    /** Handles keys pressed with Ctrl. */
    public boolean withCtrl(EditData ed, Event evt) {
	switch (evt.key) {
	// With Ctrl held, the key may arrive as the letter or as control code 19.
	case 's':
	case 19: // C-s : Accept request and Synchronize
	    ed.setStatus("Accept and Syncing... ");
	    Thread.yield();
	    // Observer 2 is notified only if observer 1 returns true. Either false reports "aborted".
	    if (ed.notifyObserver(EditDataObserver.ACCEPT)
		&& ed.notifyObserver(EditDataObserver.SYNC))
		ed.setStatus("Accept and Syncing... done.");
	    else
		ed.setStatus("Accept and Syncing... aborted.");
	    break;

	default:
	    return super.withCtrl(ed, evt);
	}
	return true;
    }
}
