/*
 * Button that takes its font from the font.button property.
 */
package brileto.gui.component;

import java.awt.Button;
import java.awt.Font;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DButton extends Button implements UseProperties {

	public DButton() {
		super();
	}

	public DButton(String label) {
		super(label);
		updateProperties();
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.button");
		// A missing property or an unchanged font leaves the font as it is; only the label
		// constructor applies the font at once.
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}
}
