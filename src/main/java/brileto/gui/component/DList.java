/*
 * Extends the AWT list with a selection tracker, so that clicking an already selected item
 * deselects it on Win32 or JDK 1.1. It also applies the list font and colors from
 * BriletoProperties and offers helpers that fill the list, select an item and scroll it into view.
 * Each mutator records getSelectedIndex() in lastSelectedIndex after the superclass call, and
 * postEvent compares against that value. The Solaris-specific repaint path in clear and reshape
 * only runs after makePanel has wrapped the list in a panel.
 */
package brileto.gui.component;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.List;
import java.awt.Panel;
import java.util.Enumeration;

import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class DList extends List implements UseProperties {
    /**
     * Index seen at the last select, deselect or content change; -1 means nothing is remembered as
     * selected. postEvent uses it to detect a repeat click on the same item.
     */
    int lastSelectedIndex = -1;
    /**
     * Set only by makePanel; while null, the Solaris resize steps in clear and reshape are
     * skipped.
     */
    Panel panel;


    // コンストラクタ
    public DList() {
        updateProperties();
    }

    // コンストラクタ
    public DList(int rows, boolean multipleSelections) {
        super(rows, multipleSelections);
        updateProperties();
    }

    public void addItem(String item, int index) {
        super.addItem(item, index);
        lastSelectedIndex = getSelectedIndex();
    }

    public void replaceItem(String item, int index) {
        super.replaceItem(item, index);
        lastSelectedIndex = getSelectedIndex();
    }

    /**
     * On Win32 the items are removed through delItems, which refreshes lastSelectedIndex again
     * after the reset above. On Solaris with a panel, a dummy item is added and cleared, then
     * reshape forces a re-layout. An empty list is left untouched.
     */
    public void clear() {
        lastSelectedIndex = -1;
        if(countItems() > 0){
            if(SystemManager.onWin32){
                delItems(0,countItems()-1);
            }else{
                super.clear();
            }
            if(panel != null && SystemManager.onSolaris){
                addItem("");
                super.clear();
                reshape();
            }
        }
    }

    public void delItems(int start, int end) {
        super.delItems(start, end);
        lastSelectedIndex = getSelectedIndex();
    }

    public void select(int index) {
        super.select(index);
        lastSelectedIndex = getSelectedIndex();
    }

    public void deselect(int index) {
        super.deselect(index);
        lastSelectedIndex = getSelectedIndex();
    }

    /**
     * For a LIST_SELECT whose index equals lastSelectedIndex, the event is rewritten in place to
     * LIST_DESELECT and the item is deselected before dispatch, so listeners see a deselection.
     * Any other selection just becomes the new lastSelectedIndex.
     */
    public boolean postEvent(Event event) {
        // 選択済みの項目を再度選択したら選択解除として扱う
        if (SystemManager.onJDK1_1 || SystemManager.onWin32) {
            if (event.id == Event.LIST_SELECT) {
                int i = getSelectedIndex();
                if (i == lastSelectedIndex) {
                    i = lastSelectedIndex;
                    lastSelectedIndex = -1;
                    event.id = Event.LIST_DESELECT;
                    super.deselect(i);
                } else {
                    lastSelectedIndex = i;
                }
            }
        }
        return super.postEvent(event);
    }


    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.list");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);

        Color color = BriletoProperties.getColor("color.list.foreground");    // 全体の文字色
        if (color != null) setForeground(color);

        color = BriletoProperties.getColor("color.list.background");
        if (color != null) setBackground(color);
    }

    /**
     * Wraps this list as the only Center child of a new BorderLayout panel and keeps a reference
     * to that panel, which is what enables the Solaris resize handling.
     */
    public Panel makePanel(){
            panel = new Panel();
            panel.setLayout(new BorderLayout());
            panel.add("Center", this);
            return panel;
    }

    /**
     * Resizing to one pixel taller than the panel and then back to the panel size forces the peer
     * to lay out again; without a panel, or off Solaris, nothing happens.
     */
    public void reshape(){
        // Solaris では一旦大きさを変えてから panel の大きさに合わせ直す
        if(panel != null && SystemManager.onSolaris){
            Dimension d = panel.size();
            resize(d.width,d.height+1);
            resize(d);
        }
    }

    /**
     * A negative index clears the current selection and does no scrolling. Otherwise the item is
     * selected if needed and scrolled when it falls outside the window of rows around
     * getVisibleIndex().
     */
    public void selectAndVisible(int index){
        int currentSelect = getSelectedIndex();
        if(index < 0){
            if(currentSelect >= 0)
                deselect(currentSelect);
            return;
        }else{
            if(currentSelect != index){
                select(index);
            }
            int rows = getRows()-1;
            // Example: with getRows() of 10, rows is 9 and limit is 4, so the target is placed
            // about four rows from the edge of the visible area.
            int limit = rows / 2;
            int vindex = getVisibleIndex();

            if(SystemManager.onWin32){
                if(vindex < 0) vindex = 0;
                // Win32 treats vindex as the top row. With vindex 0 and index 20, the item is
                // outside 1..8, so makeVisible(16) brings it in near the middle.
                if(index <= vindex || index >= vindex+rows){
                    makeVisible(Math.max(index - limit,0));
                }
            }else{
                // Here vindex is treated as the bottom row and raised to at least rows. With
                // vindex 0 (raised to 9) and index 20, makeVisible(min(24, countItems()-1)) is
                // called.
                if(vindex < rows){
                    vindex = rows;
                }
                if(index <= vindex-rows || index >= vindex){
                    makeVisible(Math.min(index+limit,countItems()-1));
                }
            }
        }
    }

    /**
     * Walks the list and the enumeration in step and returns false at the first differing string,
     * or when either side runs out first. Items already passed keep any selection changes made, so
     * a false result can still leave the selection changed. On a full match, only items equal to
     * selectItem stay selected; a null selectItem deselects everything.
     */
    public boolean selectItemIfSameList(Enumeration e, String selectItem){
        int count = countItems();
        for(int index = 0; index < count; index++){
            if(e.hasMoreElements()){
                String s = getItem(index);
                if (s.equals((String)e.nextElement())){
                    if(s.equals(selectItem)){
                        if(!isSelected(index)){
                            selectAndVisible(index);
                        }
                    }else if(isSelected(index)){
                        deselect(index);
                    }
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }
        if(e.hasMoreElements()){
            return false;
        }
        return true;
    }

    /**
     * Refills the list and returns the index of the last item equal to selectedItem, or -1 if none
     * matches; with duplicates the later one wins. reshape runs before the selection so scrolling
     * uses the resized list.
     */
    public int listAndSelectItem(Enumeration items, String selectedItem){
        clear();
        int index = 0;
        int selectedIndex = -1;
        while(items.hasMoreElements()) {
            String item = (String)items.nextElement();
            addItem(item);
            if(item.equals(selectedItem))
                selectedIndex = index;
            index++;
        }
        reshape();
        if( selectedIndex >= 0){
            selectAndVisible(selectedIndex);
        }
        return selectedIndex;
    }

}
