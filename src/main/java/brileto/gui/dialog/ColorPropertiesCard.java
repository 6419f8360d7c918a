/*
 * Offers four colour choices: foreground and background for code and for lists. Each choice lists
 * "default" followed by the sorted colour names from the properties, and starts on the stored
 * name. A stored name missing from the list is appended so it can still be selected. accept writes
 * a property only when the selection differs from the stored name, and a missing property counts
 * as "default".
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;

import brileto.gui.component.DLabel;
import brileto.sys.BriletoProperties;
import brileto.util.StringSorter;

class ColorPropertiesCard extends PropertiesCard
{
    Choice codeForeground;
    Choice codeBackground;
    Choice listForeground;
    Choice listBackground;
    private static final String CODE_FOREGROUND = "color.code.foreground";
    private static final String CODE_BACKGROUND = "color.code.background";
    private static final String LIST_FOREGROUND = "color.list.foreground";
    private static final String LIST_BACKGROUND = "color.list.background";
    private static final String DEFAULT = "default";

    static ColorPropertiesCard on()
    {
	ColorPropertiesCard card = new ColorPropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	Container list1 = new Panel();
	// Zero rows means any number of rows in one column. The blank first label lines up with the
	// header row of the grid beside it.
	list1.setLayout(new GridLayout(0,1));
	Container list = new Panel();
	// With two columns, items fill row by row: the header labels, then the code pair, then the
	// list pair.
	list.setLayout(new GridLayout(0,2));

	list1.add(new DLabel(""));
	list1.add(new DLabel("code:", Label.RIGHT));
	list1.add(new DLabel("list:", Label.RIGHT));

	list.add(new Label("foreground"));
	list.add(new Label("background"));
	list.add(codeForeground = createColorSelector(CODE_FOREGROUND));
	list.add(codeBackground = createColorSelector(CODE_BACKGROUND));
	list.add(listForeground = createColorSelector(LIST_FOREGROUND));
	list.add(listBackground = createColorSelector(LIST_BACKGROUND));

	Container all = new Panel();
	all.setLayout(new BorderLayout());
	all.add("West", list1);
	all.add("Center", list);
	setLayout(new BorderLayout());
	add("North", all);
    }
    private Choice createColorSelector(String name)
    {
	Choice selector = new Choice();
	selector.addItem(DEFAULT);
	Enumeration names = StringSorter.sort(BriletoProperties.getColorNames());
	while(names.hasMoreElements()){
	    selector.addItem((String)names.nextElement());
	}
	String selectName = getColorName(name);
	if(selectName == null){
	    selector.select(0);
	} else {
	    // Selecting a name that is not an item leaves the selection where it was, so the check
	    // below catches it. For example, a stored "teal" absent from the list is added and then
	    // selected.
	    selector.select(selectName);
	    if(!selector.getSelectedItem().equals(selectName)) {
		selector.addItem(selectName);
		selector.select(selectName);
	    }
	}
	return selector;
    }
    private String getColorName(String property)
    {
	String color = BriletoProperties.getString(property);
	if(color != null){
	    return color;
	}
	// A missing property maps to "default", the first item, so an untouched choice compares equal
	// in accept and writes nothing.
	return DEFAULT;
    }
    public void accept()
    {
	accept(codeForeground, CODE_FOREGROUND);
	accept(codeBackground, CODE_BACKGROUND);
	accept(listForeground, LIST_FOREGROUND);
	accept(listBackground, LIST_BACKGROUND);
    }
    private void accept(Choice selector, String property)
    {
	String color = selector.getSelectedItem();
	// Choosing "default" while a colour is stored writes the literal text "default" as the
	// property value.
	if(!color.equals(getColorName(property))){
	    BriletoProperties.put(property, color);
	}
    }
}
