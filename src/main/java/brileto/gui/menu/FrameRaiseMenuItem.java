/*
 * Menu item that, when chosen, shows its frame and requests focus, labelled by default with the
 * frame's title at construction.
 */
package brileto.gui.menu;

import java.awt.Event;
import java.awt.Frame;

import brileto.gui.component.DMenuItem;

public class FrameRaiseMenuItem extends DMenuItem {
	Frame frame;

	FrameRaiseMenuItem(Frame frame, String label) {
		super(label);
		this.frame = frame;
	}

	FrameRaiseMenuItem(Frame frame) {
		this(frame, frame.getTitle());
	}

	public boolean postEvent(Event ev) {
		frame.show();
		frame.requestFocus();
		return true;
	}
}
