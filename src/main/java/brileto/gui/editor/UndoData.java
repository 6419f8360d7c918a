package brileto.gui.editor;

/**
 * One step of the UndoBuffer: at pos, oldText was replaced by newText.
 */
class UndoData {
    int pos;
    String oldText;
    String newText;

    UndoData(int pos, String oldText, String newText) {
	this.pos = pos;
	this.oldText = oldText;
	this.newText = newText;
    }
}
