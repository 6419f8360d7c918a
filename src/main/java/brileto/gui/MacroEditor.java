/*
 * Edits named text macros grouped into categories and pastes them into an editor. The category
 * table is static, so every editor shares it. It is filled once, when the class loads, from a
 * "<name>.macros" property file for each name in the categories setting. Choosing a category
 * points macroMap at its Properties, which the macro list and newMacro then use. Changes stay in
 * memory until sync writes every category back to its file.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import brileto.gui.component.DButton;
import brileto.gui.component.DDialog;
import brileto.gui.component.DList;
import brileto.gui.component.DTextArea;
import brileto.gui.component.DTextField;
import brileto.gui.editor.EditData;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

//
// MacroEditor class
//
public class MacroEditor extends DDialog {
/**
 * Key of the comma-separated category list in BriletoProperties; newCategory extends that same
 * value.
 */
private static String CATEGORY_NAMES = "macro.categories";
private static String categoryNames;
/**
 * Maps a category name to its Properties of macro name to macro text; shared by all instances.
 */
private static Hashtable categoryMap = new Hashtable();

/**
 * Macros of the current category; null until a category is chosen or created.
 */
private Hashtable macroMap;
protected EditData target;

protected List categories = new DList(7, false);
protected List macros = new DList(7, false);

protected TextField newCategory = new DTextField(15);
protected TextField newMacro = new DTextField(20);
protected TextArea macroContent = new DTextArea(5, 35);

protected Button copy = new DButton("copy");
protected Button paste = new DButton("paste");
protected Button sync = new DButton("sync");
protected Button close = new DButton("close");

static {
	// A category whose file can't be read is reported and left out of the map, so it doesn't
	// appear in the list.
	categoryNames = BriletoProperties.getString(CATEGORY_NAMES);
	if (categoryNames != null) {
		StringTokenizer categories = new StringTokenizer(categoryNames, ",");
		while (categories.hasMoreTokens()) {
			String name = categories.nextToken();
			String pathName = name+".macros";
			try {
				Properties properties = SystemManager.loadProperties(pathName);
				categoryMap.put(name, properties);
			} catch (IOException ex) {
				SystemManager.error("can't load macro file: "+pathName);
			}
		}
	}
}

public MacroEditor(Frame owner, EditData target) {
	super(owner, false);
	setTitle("macro editor");
	this.target = target;
	Container e2 = new Panel();
	e2.setLayout(new BorderLayout());
	e2.add("Center", categories);
	e2.add("South", newCategory);
	Container e3 = new Panel();
	e3.setLayout(new BorderLayout());
	e3.add("Center", macros);
	e3.add("South", newMacro);
	Container e0 = new Panel();
	e0.setLayout(new GridLayout(1, 2));
	e0.add(e2);
	e0.add(e3);
	Container p1 = new Panel();
	p1.add(copy);
	p1.add(paste);
	p1.add(sync);
	p1.add(close);
	setLayout(new BorderLayout());
	add("North", e0);
	add("Center", macroContent);
	add("South", p1);
	pack();
}

/**
 * The list is rebuilt from the shared map on each show, so categories created in another editor
 * appear too; order follows Hashtable enumeration.
 */
public void show() {
	categories.clear();
	for (Enumeration e = categoryMap.keys();
		e.hasMoreElements();) {
		String category = (String) e.nextElement();
		categories.addItem(category);
	}
	super.show();
}

public boolean action(Event e, Object arg) {
	if (e.target == copy) {
		copy();
	} else if (e.target == paste) {
		paste();
	} else if (e.target == sync) {
		sync();
	} else if (e.target == close) {
		hide();
	} else if (e.target == newCategory) {
		newCategory();
	} else if (e.target == newMacro) {
		newMacro();
	} else if (e.target == categories) {
		categories(arg);
	} else if (e.target == macros) {
		macros(arg);
	} else {
		return false;
	}
	return true;
}

protected void copy() {
	// The counterpart of paste: the editor's selected text becomes the macro text.
	String selection = target.getSelectedText();
	if (selection != null) {
		macroContent.setText(selection);
	}
}

/**
 * A non-empty selection is replaced, otherwise the text is inserted at the caret. The inserted
 * text is then selected: replacing 3..7 with "abc" leaves 3..6 selected.
 */
protected void paste() {
	if (!target.isEditable()) {
		return;
	}
	int selectionStart = target.getSelectionStart();
	int selectionEnd = target.getSelectionEnd();
	String input = macroContent.getText();
	if (selectionStart != selectionEnd) {
		target.replaceText(input, selectionStart, selectionEnd);
	} else {
		target.insertText(input, selectionStart);
	}
	target.select(selectionStart, selectionStart+input.length());
}

/**
 * Writes every category, not only the current one; a failed save is reported and the rest still
 * get written.
 */
protected void sync() {
	for (Enumeration e = categoryMap.keys();
			e.hasMoreElements();) {
		String category = (String) e.nextElement();
		Properties properties =
			(Properties) categoryMap.get(category);
		String pathName = category+".macros";
		try {
			SystemManager.saveProperties(pathName, properties);
		} catch (IOException ex) {
			SystemManager.error("can't save macro file: "+
								pathName);
		}
	}
}

protected void newCategory() {
	String str = newCategory.getText();
	// An empty or duplicate category name only beeps and leaves the current category unchanged.
	if (str.length() == 0 || categoryMap.containsKey(str)) {
		SystemManager.beep();
	} else {
		macroMap = new Properties();
		categoryMap.put(str, macroMap);
		categories.addItem(str);
		// The new category becomes current and its macro list starts empty.
		categories.select(categories.countItems()-1);
		macros.clear();
		// The name is also added to the stored category list, so the next class load looks for its
		// file.
		categoryNames = (categoryNames == null) ? str :
							categoryNames+","+str;
		BriletoProperties.put(CATEGORY_NAMES, categoryNames);
	}
}

protected void newMacro() {
	// With no current category, the one named in the category field is taken, or created.
	if (macroMap == null) {
		if (newCategory.getText().length() == 0) {
			SystemManager.beep();
			return;
		}
		// Selecting an existing category goes through categories(), which also makes it current.
		if (categoryMap.containsKey(newCategory.getText()))
			categories(newCategory.getText());
		else
			newCategory();
	}
	String macro = newMacro.getText();
	// A name that already exists only gets new text, so the list never shows it twice.
	if (!macroMap.containsKey(macro)) {
		macros.addItem(macro);
		macros.select(macros.countItems()-1);
	}
	macroMap.put(macro, macroContent.getText());
}

/**
 * arg is the category name; copying it into the field lets newMacro reuse it.
 */
protected void categories(Object arg) {
	newCategory.setText((String) arg);
	macroMap = (Hashtable) categoryMap.get(arg);
	macros.clear();
	for (Enumeration e = macroMap.keys();
			e.hasMoreElements();) {
		String macro = (String) e.nextElement();
		macros.addItem(macro);
	}
}

protected void macros(Object arg) {
	newMacro.setText((String) arg);
	String content = (String) macroMap.get(arg);
	macroContent.setText(content);
}
}

// end of MacroEditor.java
