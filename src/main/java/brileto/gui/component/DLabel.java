/*
 * Label that applies the font.label property in each of its constructors and again on each
 * updateProperties call.
 */
package brileto.gui.component;

import java.awt.Font;
import java.awt.Label;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DLabel extends Label implements UseProperties {

	public DLabel() {
		super();
		updateProperties();
	}

	public DLabel(String label) {
		super(label);
		updateProperties();
	}

	public DLabel(String label, int alignment) {
		super(label, alignment);
		updateProperties();
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.label");
		// Skipped when the property is missing or the font already matches.
		if (font != null && !font.equals(getFont()))
			this.setFont(font);
	}
}
