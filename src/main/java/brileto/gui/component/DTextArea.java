/*
 * Configures an EditArea with the "font.code" font and code colors from BriletoProperties. On
 * Win32 it moves focus to the area before selecting, and it calls setEditable only when the flag
 * actually changes.
 */
package brileto.gui.component;

import java.awt.Color;
import java.awt.Font;

import brileto.gui.editor.EditArea;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DTextArea extends EditArea implements UseProperties {

    public DTextArea() {
        updateProperties();
    }

    public DTextArea(int rows, int columns) {
        super(rows, columns);
        updateProperties();
    }

    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.code");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);

        Color color = BriletoProperties.getColor("color.code.foreground");    // 文字色
        if (color != null) setForeground(color);

        color = BriletoProperties.getColor("color.code.background");
        if (color != null) setBackground(color);
    }

    /**
     * A zero-length selection at pos, which places the caret there.
     */
    public void select(int pos) {
        select(pos, pos);
    }

    /**
     * requestFocus is called first so that the selection is applied while this area has focus.
     */
    public void select(int start, int end) {
        // Win32 では選択前にフォーカスを移す
        if (SystemManager.onWin32) {
            requestFocus();
        }
        super.select(start, end);
    }

    /**
     * Calls through only when the value changes, so repeated calls with the same flag do nothing.
     */
    public void setEditable(boolean b) {
        if (super.isEditable() != b) {
            super.setEditable(b);
        }
    }

}
