package brileto.gui.editor;

import java.util.Vector;

/**
 * The newest change is at index 0. At most 300 entries are kept; older ones are dropped.
 */
public class UndoBuffer {
    private EditData editData;

    /** Undo/Redo Buffer (Vector of UndoData) */
    private Vector undoBuffer;

    /** index of next element for undoing (0: top of the buffer). */
    private int undoPoint;

    /** Undoing */
    private boolean undoing;

    /** Packed */
    private boolean packed;    // Avoid unnecessary pushes.

    public UndoBuffer(EditData ed) {
	this.editData = ed;
	this.undoBuffer = new Vector();
	initialize();
    }

    /** Reset the undo state. */
    private void initialize() {
	this.undoPoint = 0;
	this.undoing = false;
	this.packed = false;
    }

    /** Clear and initialize undo buffer. */
    public void clear() {
	this.undoBuffer.removeAllElements();
	initialize();
    }

    /** Push last Replacement to undo/redo buffer. */
    public void push(int pos, String oldString, String newString) {
	// After pack(), the top entry is already merged into the one below it, so it is overwritten
	// rather than stacked.
	if (packed) {
	    UndoData top = (UndoData)undoBuffer.elementAt(0);
	    top.pos = pos;
	    top.oldText = oldString;
	    top.newText = newString;
	    packed = false;
	} else {
	    undoBuffer.insertElementAt( new UndoData(pos,
						     oldString,
						     newString), 0 );
	    // A push made during undo lands above undoPoint, so undoPoint shifts to keep pointing at
	    // the same entry.
	    if (undoing)
		undoPoint++;
	}
	// Any edit outside undo restarts undoing from the newest change.
	if (!this.undoing)
	    undoPoint = 0;

	if (undoBuffer.size() > 300) {
	    undoBuffer.setSize(300);
	    if (undoPoint >= 300)
		undoPoint = 300;
	}
    }

    /** Reset undo point, which points to top of undo buffer. */
    public void resetPoint() {
	if (!undoing)
	    undoPoint = 0;
    }

    /**
     * Undo from current undo point, which points to a next undo data in undo
     * buffer.
     */
    public boolean undo() {
	// Entry 0 is already merged into entry 1, so undoing it alone would repeat part of that
	// change.
	if (undoPoint == 0 && packed) {	// Avoid undo of operation itself.
	    undoPoint++;
	}
	// Past the oldest entry: report failure and wrap to the top.
	if (undoPoint >= undoBuffer.size()) {
	    undoPoint = 0;
	    return false;
	}
	undoing = true;
	UndoData undoData = (UndoData)undoBuffer.elementAt(undoPoint);
	// Example: pos 5, newText "ab", oldText "x". Characters 5..7 become "x" and the point lands at
	// 6.
	editData.replaceText(undoData.oldText,
			   undoData.pos,
			   undoData.pos + undoData.newText.length());
	editData.select( undoData.pos + undoData.oldText.length() );
	undoPoint++;
	undoing = false;
	return true;
    }

    /**
     * Pack the two most recent changes of the undo buffer into one when
     * the newer one directly follows the older one.
     */
    public void pack() {
	if (packed || undoBuffer.size() < 2)
	    return;

	UndoData head = (UndoData)undoBuffer.elementAt(0);
	UndoData next = (UndoData)undoBuffer.elementAt(1);
	// Merges only when head starts where next's text ends. Example: "a" typed at 4, then "b" at 5,
	// gives "ab" at 4.
	if (next.pos + next.newText.length() == head.pos) {
	    next.oldText = next.oldText + head.oldText;
	    next.newText = next.newText + head.newText;
	    packed = true;
	}
    }
}
