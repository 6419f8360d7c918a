/*
 * JDK 1.1 Dialog that hosts a DDialog panel, uses the font.dialog property, and passes unhandled
 * events and all action events to that panel.
 */
package brileto.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;

import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DDialog1_1 extends Dialog implements UseProperties {
	private DDialog parent;

	public DDialog1_1(DDialog parent, Frame f, boolean modal) {
		super(f,modal);
		this.parent = parent;
	}
	
	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.dialog");
		if (font != null && !font.equals(getFont()))
			setFont(font);
	}
	
	public
	boolean mouseMove(Event e2, int x, int y) {
		if (SystemManager.onSolaris) {
			Component comp = locate(x,y);
			Container previous = null;
			// Example: a point (50,40) over a panel at (10,20) becomes (40,20) for the panel's own
			// locate; the loop ends on a non-container or when locate returns the container it was
			// called on.
			while (comp instanceof Container && comp != previous) {
				previous = (Container) comp;
				Point parentPoint = previous.location();
				x -= parentPoint.x; y -= parentPoint.y;
				comp = previous.locate(x,y);
			}
			if (comp != null) {
				comp.requestFocus();
				return true;
			}
		}
		return super.mouseMove(e2,x,y);
	}

	public boolean handleEvent(Event e) {
		if (super.handleEvent(e)) return true;
		// Only events the Dialog left unhandled reach the panel.
		return parent.handleEvent(e);
	}

	public boolean action(Event e, Object obj) {
		return parent.action(e,obj);
	}
}
