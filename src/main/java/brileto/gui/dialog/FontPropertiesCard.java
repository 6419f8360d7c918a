/*
 * Lets the user pick a default font size from a fixed list, and a font name for code, lists,
 * labels, dialogs and everything else. Each name choice lists the toolkit's font names, adds
 * "Fixed" when not on JDK 1.1 and on Solaris, and appends the stored name if it is absent. An
 * unset font property falls back to the default font name both when the choice is built and when
 * accept compares, so a choice left on that fallback writes nothing. accept compares the size
 * numerically and each font name textually, and writes a property only when it changed.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import brileto.gui.component.DChoice;
import brileto.gui.component.DLabel;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

class FontPropertiesCard extends PropertiesCard
{
    Choice sizeSelector;
    Choice codeSelector;
    Choice listSelector;
    Choice labelSelector;
    Choice dialogSelector;
    Choice defaultSelector;
    private static final String SIZE = "font.default.size";
    private static final String CODE = "font.code.name";
    private static final String LIST = "font.list.name";
    private static final String LABEL = "font.label.name";
    private static final String DIALOG = "font.dialog.name";
    private static final String DEFAULT = "font.default.name";

    static FontPropertiesCard on()
    {
	FontPropertiesCard card = new FontPropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	Container list1 = new Panel();
	list1.setLayout(new GridLayout(0,1));
	Container list = new Panel();
	list.setLayout(new GridLayout(0,1));
	sizeSelector = new DChoice();
	sizeSelector.addItem("8");
	sizeSelector.addItem("9");
	sizeSelector.addItem("10");
	sizeSelector.addItem("11");
	sizeSelector.addItem("12");
	sizeSelector.addItem("14");
	sizeSelector.addItem("16");
	sizeSelector.addItem("18");
	sizeSelector.addItem("20");
	sizeSelector.addItem("22");
	sizeSelector.addItem("24");
	// A stored size missing from the list, for example "13", leaves the first added item "8"
	// selected, which accept would then compare and store.
	String sizeName = BriletoProperties.getString(SIZE);
	if(sizeName != null && sizeName.length() > 0) {
	    sizeSelector.select(sizeName);
	}
	list1.add(new DLabel("size:", Label.RIGHT));
	list1.add(new DLabel("code:", Label.RIGHT));
	list1.add(new DLabel("list:", Label.RIGHT));
	list1.add(new DLabel("label:", Label.RIGHT));
	list1.add(new DLabel("dialog:", Label.RIGHT));
	list1.add(new DLabel("other:", Label.RIGHT));
	list.add(sizeSelector);
	list.add(codeSelector = createFontSelector(CODE));
	list.add(listSelector = createFontSelector(LIST));
	list.add(labelSelector = createFontSelector(LABEL));
	list.add(dialogSelector = createFontSelector(DIALOG));
	list.add(defaultSelector = createFontSelector(DEFAULT));
	Container all = new Panel();
	all.setLayout(new BorderLayout());
	all.add("West", list1);
	all.add("Center", list);
	setLayout(new BorderLayout());
	add("North", all);
    }
    private Choice createFontSelector(String name)
    {
	Choice selector = new Choice();
	String[] list = getToolkit().getFontList();
	for(int i = 0; i < list.length; i++) {
	    selector.addItem(list[i]);
	}
	if(!SystemManager.onJDK1_1 && SystemManager.onSolaris) {
	    selector.addItem("Fixed");
	}
	String selectName = getFontName(name);
	// Selecting an unknown name leaves the selection unchanged, so the name is appended and
	// selected when the first try does not take.
	selector.select(selectName);
	if(!selector.getSelectedItem().equals(selectName)) {
	    selector.addItem(selectName);
	    selector.select(selectName);
	}
	return selector;
    }
    private String getFontName(String property)
    {
	String font = BriletoProperties.getString(property);
	if(font != null){
	    return font;
	}
	return BriletoProperties.getString(DEFAULT);
    }
    public void accept()
    {
	// Sizes compare as numbers, so a stored "10" with "10" selected writes nothing.
	int originalSize = BriletoProperties.getInteger(SIZE);
	String size = sizeSelector.getSelectedItem();
	if(originalSize !=  Integer.parseInt(size)){
	    BriletoProperties.put(SIZE, size);
	}
	accept(codeSelector, CODE);
	accept(listSelector, LIST);
	accept(labelSelector, LABEL);
	accept(dialogSelector, DIALOG);
	// The default name is handled last, so the earlier comparisons for unset properties still fall
	// back to the old default name.
	accept(defaultSelector, DEFAULT);
    }
    private void accept(Choice selector, String property)
    {
	String font = selector.getSelectedItem();
	if(!font.equals(getFontName(property))){
	    BriletoProperties.put(property, font);
	}
    }
}
