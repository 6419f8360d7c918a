package brileto.gui.editor;

import java.awt.Event;

import brileto.sys.SystemManager;

/**
 * Handles cursor movement and selection only, leaving text untouched. A true result means the key
 * was consumed; false passes it on.
 */
class SimpleViewKeyHandler implements EditKeyHandler {

    /**
     *  Main function to dispatch given key-strokes.
     */
    public boolean handleKey(EditData ed, Event evt) {
	boolean ctrl = evt.controlDown();
	boolean meta = evt.metaDown();

	// Shift is not dispatched on. Each handler reads it to choose between moving and extending the
	// selection.
	if (!ctrl && !meta)
	    return withNone(ed, evt);
	else if (ctrl && !meta)
	    return withCtrl(ed, evt);
	else if (!ctrl && meta)
	    return withMeta(ed, evt);
	else
	    return withMetaCtrl(ed, evt);
    }

    public boolean withNone(EditData ed, Event evt) {
	boolean extendSelection = evt.shiftDown();
	// A value of -1 marks a move that is not vertical, so no column is restored.
	int targetColumn = -1;

	// Home is absent from this list, so shifted Home is still handled here.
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
	case Event.HOME: 	// go to beginning of line
	    ed.anchorAtSelection().beginningOfLine();
	    break;

	case Event.END: 	// go to end of line
	    ed.anchorAtSelection().endOfLine();
	    break;

	case Event.PGUP: 	// previousPage
	    ed.anchorAtSelection().previousPage();
	    break;

	case Event.PGDN: 	// nextPage
	    ed.anchorAtSelection().nextPage();
	    break;

	case Event.UP: 		// previous line
	    // Read before the anchor moves, because it is restored only after select() or move()
	    // below.
	    targetColumn = ed.getTargetColumn();
	    ed.anchorAtSelection().previousLine();
	    break;

	case Event.DOWN: 	// next line
	    targetColumn = ed.getTargetColumn();
	    ed.anchorAtSelection().nextLine();
	    break;

	case Event.LEFT: 	// previous char
	    ed.anchorAtSelection().backwardChar();
	    break;

	case Event.RIGHT: 	// next char
	    ed.anchorAtSelection().forwardChar();
	    break;

	default:
	    return false;
	}

	// With Shift the selection grows from the moved anchor; without it the point simply moves
	// there.
	if (extendSelection)
	    ed.select();
	else
	    ed.move();
	
	// Keep the column the cursor aimed at across vertical moves.
	if ( targetColumn >= 0 )
	    ed.setTargetColumn(targetColumn);
	return true;
    }

    /** Handles keys pressed with Ctrl. */
    public boolean withCtrl(EditData ed, Event evt) {
	boolean extendSelection = evt.shiftDown();
	switch (evt.key) {
	// Without Shift these keys break out and return false, so they stay unhandled.
	case Event.HOME: // C-S-Home 	select to beginning of text
	    if (extendSelection)
		ed.anchorAtSelection().beginningOfText().select();
	    else
		break;
	    return true;

	case Event.END: // C-S-End	select to end of text
	    if (extendSelection)
		ed.anchorAtSelection().endOfText().select();
	    else
		break;
	    return true;

	// First crosses non-letter/digit characters, then the word itself, landing at the word's
	// start.
	case Event.LEFT: // C-S-left	select to beginning of word
	    if (extendSelection)
		ed.anchorAtSelection()
		    .beginningOfUnLetterOrDigit()
		    .beginningOfLetterOrDigit().select();
	    else
		break;
	    return true;

	case Event.RIGHT: // C-S-right 	select to end of word
	    if (extendSelection)
		ed.anchorAtSelection()
		    .endOfUnLetterOrDigit()
		    .endOfLetterOrDigit().select();
	    else
		break;
	    return true;

	default:
	    break;
	}
	return false;
    }

    /** Handles keys pressed with Meta. */
    public boolean withMeta(EditData ed, Event evt) {
	// No Meta bindings exist here, so this always returns false.
	switch (evt.key) {
	default:
	    break;
	}
	return false;
    }

    /** Handles keys pressed with both Ctrl and Meta. */
    public boolean withMetaCtrl(EditData ed, Event evt) {
	switch (evt.key) {
	default:
	    break;
	}
	return false;
    }
}
