/*
 * Choice that uses the font.label property and handles focus itself: focus events are consumed,
 * and Tab moves focus to the next component.
 */
package brileto.gui.component;

import java.awt.Choice;
import java.awt.Event;
import java.awt.Font;

import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DChoice extends Choice implements UseProperties {

	public DChoice() {
		super();
		updateProperties();
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.label");
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}

	public void requestFocus() { super.requestFocus(); }

	/**
	 * Returning true marks both focus events as handled, so they are not passed on.
	 */
	public boolean gotFocus(Event e,Object what) { return true; }

	public boolean lostFocus(Event e, Object what) { return true; }

	public boolean keyDown(Event e, int key) {
		if (key == Event.TAB) { nextFocus(); return true; } // tab key moves focus to the next component
		// Other keys are left to default handling.
		return false;
	}
}
