/*
 * Text area that keeps an EditData model in step with its contents and sends key presses to the
 * key handler that EditProperties returns. On Windows it records pressed keys in a bit set so a
 * CTRL release without a recorded press can be replayed as a press. When SystemManager asks for
 * it, a Win32TextComponentPatch also shifts selection offsets between callers and the native
 * component. That patch needs a copy of the text, which every getText call refreshes.
 */
package brileto.gui.editor;

import java.awt.Event;
import java.awt.TextArea;
import java.util.BitSet;

import brileto.sys.SystemManager;

public class EditArea extends TextArea implements EditDataViewer {

    private EditData editData;

    private BitSet keys;	//used only in win32

    private Win32TextComponentPatch win32patch;	//used only in win32

    public EditArea() {
        super();
        initialize();
    }

    public EditArea(int rows, int columns) {
        super(rows, columns);
        initialize();
    }

    void initialize() {
        editData = new EditData(this);
        if (SystemManager.onWin32) {
            keys = new BitSet(256);
            if (SystemManager.needWin32TextComponentPatch) {
                win32patch = new Win32TextComponentPatch();
            }
        }
    }

    /**
     * Each read also updates editData with the caret position and refreshes the patch's copy of
     * the text; this is why the mutators below call getText after changing contents when the patch
     * is active.
     */
    public String getText() {
        String result = super.getText();
        if (editData != null) {
            editData.update(getSelectionStart());
        }
        if (win32patch != null) {
            win32patch.setText(result);
        }
        return result;
    }

    public void setText(String text) {
        super.setText(text);
        if (win32patch != null) {
            win32patch.setText(text);
        }
        editData.reset();
    }

    public void appendText(String add) {
        super.appendText(add);
        if (win32patch != null) {
            getText();
        }
    }

    public void insertText(String add, int pos) {
        super.insertText(add, pos);
        if (win32patch != null) {
            getText();
        }
    }

    public void replaceText(String add, int pos, int p2) {
        super.replaceText(add, pos, p2);
        if (win32patch != null) {
            getText();
        }
    }

    /**
     * With the patch, a caret (equal ends) shifts both ends by the same adjustPoint offset, while
     * a range adjusts each end separately.
     */
    public void select(int pos1, int pos2) {	//only win32
        if (win32patch != null) {
            if (pos1 == pos2) {
                int i = win32patch.adjustPoint(pos1);
                pos1 += i;
                pos2 += i;
            } else {
                pos1 += win32patch.adjustRange(pos1);
                pos2 += win32patch.adjustRange(pos2);
            }
        }
        super.select(pos1, pos2);
    }

    public int getSelectionStart() {	//only win32
        int result = super.getSelectionStart();
        if (win32patch != null) {
            // Subtracts the patch's correction from the native offset before handing it to
            // callers.
            result -= win32patch.adjustForGetSelection(result);
        }
        return result;
    }

    public int getSelectionEnd() {	//only win32
        int result = super.getSelectionEnd();
        if (win32patch != null) {
            result -= win32patch.adjustForGetSelection(result);
        }
        return result;
    }

    public boolean mouseDown(Event event, int x, int y) {
        if (editData != null) {
            editData.update();
        }
        return super.mouseDown(event, x, y);
    }

    public EditData getEditData() {
        return editData;
    }

    public boolean keyDown(Event event, int key) {
        if (editData != null) {
            // The handler depends on whether the area is editable; without one the key goes to the
            // default TextArea handling.
            EditKeyHandler handler = EditProperties.getKeyHandler(isEditable());
            if (handler != null) {
                editData.update();	//maybe not necessary
                editData.pushStatus();
                //CTRL  keyDown do not come in unix
                //ALT   keyUp never comes in win
                //SHIFT allways with modifiers-integer
                if (keys != null && event.key > 0 && event.key < 256) {
                    keys.set(event.key);	//win95&nt only
                }

                if (win32patch != null) {
                    win32patch.patchEvent(event);
                }
                return handler.handleKey(editData, event);
            }
        }
        return super.keyDown(event, key);
    }

    public boolean keyUp(Event event, int key) {
        if (keys != null && editData != null && event.key > 0 && event.key < 256
            && EditProperties.getKeyHandler(isEditable()) != null) {
            // A CTRL key release whose press was never recorded is replayed as a keyDown so the
            // handler still sees it. The bit is then cleared and the release consumed.
            if ((event.modifiers & Event.CTRL_MASK) != 0 && !keys.get(event.key)) {
                keyDown(event, key);
            }
            keys.clear(event.key);
            return true;
        } else {
            return super.keyUp(event, key);
        }
    }

    public int displayLines() {
        // Whole lines that fit in the current height, using the font size as line height, e.g. 300
        // pixels at size 12 gives 25.
        return size().height / getFont().getSize();
    }
}
