/*
 * Builds a menu whose items and checkbox items receive the "font.menu" font from
 * BriletoProperties. It adds helpers that find, enable, disable or read items by their label text.
 * Label lookups scan from the last item down, so with duplicate labels the lowest item in the menu
 * is found.
 */
package brileto.gui.component;

import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuItem;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DMenu extends Menu implements UseProperties {

    public DMenu(String label) {
        this(label, false);
    }

    public DMenu(String label, boolean tearOff) {
        super(label, tearOff);
        updateProperties();
    }

    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.menu");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);
    }

    /**
     * Plain labels are wrapped in DMenuItem so they pick up the menu font.
     */
    public void add(String label) {
        // メニューを追加する.
        add(new DMenuItem(label));
    }

    /**
     * Inserts by moving items out and back in. For example, with five items and index 2, the three
     * items from position 2 on are removed, the new item is appended at 2, and the saved three
     * return at 3 to 5 in their old order.
     */
    public void insert(MenuItem item, int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index less than zero.");
        }
        MenuItem[] items = new MenuItem[countItems()-index];
        int i;
        // メニュー項目を避難する.
        for (i = 0; i < items.length; i++) {
            items[i] = getItem(index);
            remove(index);
        }
        // 新規メニュー項目を追加する.
        add(item);
        // 避難していたメニュー項目を再度追加する.
        for (i = 0; i < items.length; i++) {
            add(items[i]);
        }
    }

    /**
     * The font is set explicitly as well; the returned item is the one added to the menu.
     */
    public CheckboxMenuItem addCheckboxItem(String label) {
        DCheckboxMenuItem ccmi =  new DCheckboxMenuItem(label);
        ccmi.setFont(BriletoProperties.getFont("font.menu"));
        add(ccmi);
        return ccmi;
    }

    /**
     * Returns the highest matching position, or -1 when no label matches.
     */
    public int indexOf(String label) {
        for (int i = countItems()-1; i >= 0; i--) {
            if(getItem(i).getLabel().equals(label)) return i;
        }
        return -1;
    }

    /**
      * 指定された文字列(label)に対応するメニューを返す.
      */
    public MenuItem getItem(String label) {
        int i;
        for (i = countItems()-1; i >= 0; i--) {
            MenuItem item = getItem(i);
            if (item.getLabel().equals(label)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reports false both for a missing label and for an item that is not a checkbox item.
     */
    public boolean getState(String label) {
        MenuItem item = getItem(label);
        if ((item != null) && (item instanceof CheckboxMenuItem)) {
            return ((CheckboxMenuItem)item).getState();
        }
        return false;
    }

    /**
     * A missing label is only reported on standard error; no exception is thrown.
     */
    public void enable(String label) {
        MenuItem item = getItem(label);
        if (item != null) {
            item.enable();
        } else {
            System.err.println("BUG: Could not enable MenuItem: "+label);
        }
    }

    public void disable(String label) {
        MenuItem item = getItem(label);
        if (item != null) {
            item.disable();
        } else {
            System.err.println("BUG: Could not disable MenuItem: "+label);
        }
    }

    /**
     * Removes items from the end so the remaining indexes stay valid during the loop.
     */
    public void clear() {
        for (int i = countItems()-1; i >= 0; i--) {
            remove(i);
        }
    }


}
