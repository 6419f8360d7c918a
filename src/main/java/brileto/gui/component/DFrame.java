/*
 * Frame base class for the system's windows: it uses the font.default property, closes through
 * close() on window destroy or Alt+F4, and shows a wait cursor while list and action events are
 * handled. close can be overridden, as Transcript does, to ask first or to refuse.
 */
package brileto.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DFrame extends DelegateEventFrame implements UseProperties {

	public DFrame() {
		super();
	}

	public DFrame(String title) {
		super(title);
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.default");
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}

	public boolean postEvent0(Event e) {
		switch (e.id) {
		case Event.WINDOW_DESTROY:
			close();
			return true;
		case Event.KEY_ACTION_RELEASE:
			// Alt+F4 closes the frame
			if (e.key == Event.F4
			    && e.modifiers == Event.ALT_MASK) {
				// Only Alt alone matches; with Shift also held the modifiers differ, and the event
				// goes on to the superclass.
				close();
				return true;
			}
			break;
		case Event.LIST_SELECT:
		case Event.LIST_DESELECT:
		case Event.ACTION_EVENT: {
			int prev = getCursorType();
			setCursor(Frame.WAIT_CURSOR);
			getToolkit().sync();
				Thread.yield();
				try {
					return super.postEvent0(e);
				} finally {
					// The cursor saved before is restored even when the handler throws.
					setCursor(prev);
				}
			}
		}
		return super.postEvent0(e);
	}

	// event override ------
	public final
	boolean mouseEnter(Event e2, int x, int y) {
		// requestFocus to active component at first.
		if (SystemManager.onSolaris && !SystemManager.onJDK1_2) {
			Component comp = locate(x,y);
			if (comp != null) {
				Component previous = null;
				while (comp instanceof Container) {
					Point parentPoint = comp.location();
					x -= parentPoint.x; y -= parentPoint.y;
					previous = comp;
					comp = comp.locate(x,y);
					if (comp == null || comp == previous)
						break; 
				}
				// A locate that finds nothing leaves the focus to the last container found.
				(comp != null ? comp : previous).requestFocus();
				return true;
			}
		}
		return super.mouseEnter(e2,x,y);
	}

	/**
	 * Hides and disposes at once and reports success.
	 */
	public boolean close() {
		hide(); dispose();
		return true;
	}
}
