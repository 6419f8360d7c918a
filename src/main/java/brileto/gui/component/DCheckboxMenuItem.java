/*
 * Checkbox menu item that uses the font.menu property and carries an optional target object, which
 * getTarget returns to whoever handles the item.
 */
package brileto.gui.component;

import java.awt.CheckboxMenuItem;
import java.awt.Font;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DCheckboxMenuItem extends CheckboxMenuItem implements UseProperties {
/**
 * Null when the label-only constructor is used.
 */
Object target;
	public 
	DCheckboxMenuItem(String label) {
		super(label);
		updateProperties();
	}

	public 
	DCheckboxMenuItem(String label, Object target) {
		this(label);
		this.target = target;
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.menu");
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}

	public Object getTarget() { return target; } 
}
