/*
 * Applies the "font.menu" font from BriletoProperties to a menu bar at construction and whenever
 * updateProperties is called again.
 */
package brileto.gui.component;

import java.awt.Font;
import java.awt.MenuBar;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DMenuBar extends MenuBar implements UseProperties{
    public DMenuBar() {
        updateProperties();
    }

    /**
     * The font is replaced only when the property is set and differs from the current font.
     */
    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.menu");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);
    }
}
