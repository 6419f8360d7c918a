/*
 * Creates a menu item with the "font.menu" font that can carry an arbitrary target object, set
 * once at construction and read back through getTarget.
 */
package brileto.gui.component;

import java.awt.Font;
import java.awt.MenuItem;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DMenuItem extends MenuItem implements UseProperties {
    /**
     * Stays null when the label-only constructor is used.
     */
    Object target;

    public DMenuItem(String label) {
        this(label, null);
    }

    public DMenuItem(String label, Object target) {
        super(label);
        this.target = target;
        updateProperties();
    }

    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.menu");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);
    }

    public Object getTarget() {
        return target;
    }
}
