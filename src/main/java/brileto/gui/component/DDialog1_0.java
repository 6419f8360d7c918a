/*
 * JDK 1.0 dialog peer for DDialog: events its base class leaves unhandled, and every action event,
 * go to the owning DDialog panel.
 */
package brileto.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;

import brileto.sys.SystemManager;
import brileto.sys.UseProperties;

public class
DDialog1_0 extends DelegateEventDialog implements UseProperties {
	private DDialog parent;

	public DDialog1_0(DDialog parent, Frame f, boolean modal) {
		super(f,modal);
		this.parent = parent;
	}

	public
	boolean mouseMove(Event e2, int x, int y) {
		// On Solaris the pointer gives focus: locate is applied down through nested containers,
		// with the point shifted into each one's coordinates, until it finds a non-container or
		// the same container again.
		if (SystemManager.onSolaris) {
			Component comp = locate(x,y);
			Container previous = null;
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
		return parent.handleEvent(e);
	}

	public boolean action(Event e, Object obj) {
		return parent.action(e,obj);
	}
}
