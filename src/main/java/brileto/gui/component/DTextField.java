/*
 * Configures an EditField with the list font and the code colors from BriletoProperties. It
 * provides a caret-placing select(int) and a setEditable that acts only when the state changes.
 */
package brileto.gui.component;

import java.awt.Color;
import java.awt.Font;

import brileto.gui.editor.EditField;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DTextField extends EditField implements UseProperties {
    public DTextField() {
        updateProperties();
    }

    public DTextField(int columns) {
        super(columns);
        updateProperties();
    }

    public DTextField(String text) {
        super(text);
        updateProperties();
    }

    public DTextField(String text, int columns) {
        super(text, columns);
        updateProperties();
    }

    public void updateProperties() {
        // The field uses the "font.list" key while taking its colors from the code keys below.
        Font font = BriletoProperties.getFont("font.list");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);

        Color color = BriletoProperties.getColor("color.code.foreground");    // 文字色
        if (color != null) setForeground(color);

        color = BriletoProperties.getColor("color.code.background");
        if (color != null) setBackground(color);
    }

    /**
     * An empty selection at pos, which positions the caret.
     */
    public void select(int pos) {
        select(pos, pos);
    }

    public void setEditable(boolean b) {
        if (super.isEditable() != b) {
            super.setEditable(b);
        }
    }
}
