/*
 * Checkbox, alone or in a group, that applies the font.label property when it is built and on each
 * updateProperties call.
 */
package brileto.gui.component;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Font;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DCheckbox extends Checkbox implements UseProperties {

	public DCheckbox(String label) {
		super(label);
		updateProperties();
	}

	public DCheckbox(String label, CheckboxGroup group, boolean state) {
		super(label,group,state);
		updateProperties();
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.label");
		// Nothing is set when the property is missing or the font is already in use.
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}
}
