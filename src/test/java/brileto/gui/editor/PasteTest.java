package brileto.gui.editor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import brileto.gui.component.DTextField;

/** In a JVM of its own: nothing has been copied yet. */
public class PasteTest {
    @Test
    public void pasteWithNothingCopiedLeavesTheTextAlone() {
        DTextField field = new DTextField("abc");
        field.getEditData().paste();
        assertEquals("abc", field.getText());
    }
}
