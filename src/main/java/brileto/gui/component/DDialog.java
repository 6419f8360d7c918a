/*
 * Panel that forms the content of a Dialog peer chosen by JDK version, and forwards title, pack,
 * show, hide and dispose to that peer. The peers pass events they leave unhandled back to this
 * panel. show raises the owning frame, sizes the peer and centres it over that frame or over the
 * screen.
 */
package brileto.gui.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Rectangle;

import brileto.gui.Transcript;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;

public class
DDialog extends Panel implements UseProperties {
	private Dialog peer;

	public DDialog(Frame f, boolean modal) {
		super();
		setLayout(new BorderLayout());
		if (SystemManager.onJDK1_1) {
			this.peer = new DDialog1_1(this,f,modal);
		} else {
			this.peer = new DDialog1_0(this,f,modal);
		}
		peer.setTitle("dialog");
		peer.add("Center",this);
	}

	public
	void updateProperties() {
		Font font = BriletoProperties.getFont("font.dialog");
		// The peer's font is the one compared, but the font is set on this panel.
		if (font != null && !font.equals(peer.getFont()))
			setFont(font);
	}

	public void setTitle(String title) { peer.setTitle(title); }

	public void pack() { peer.pack(); }

	public Frame getFrame() { return getFrame(this); }

	public static
	Frame getFrame(Component c) {
		// Returns the nearest Frame ancestor, or the transcript window when there is none.
		for (Component parent=c.getParent();
			parent != null;
			parent = parent.getParent())
		{
			if (parent instanceof Frame)
				return (Frame) parent;
		}
		return Transcript.getDefaultFrame();
	}

	public void show() {
		Frame frame = getFrame();
		frame.show(); // bring to front.
		frame.toFront();
		frame.requestFocus();

		peer.pack();
		if (SystemManager.onWin32) {
			Dimension d = peer.size();
			// On Win32, a peer exactly as tall as its content gets extra height equal to the
			// height of an empty packed Frame.
			if (d.height == this.size().height) {
			// manually add menu height if not added.
				Frame tmp = new Frame("adjust");
				tmp.pack(); tmp.show();
					peer.insets();
					peer.resize(d.width, d.height + tmp.size().height);
				tmp.dispose();
			}
		}

		Rectangle parentRect = frame.bounds();
		Dimension mysize = peer.size();

		// check relative position to parent frame
		Dimension screenSize = peer.getToolkit().getScreenSize();
		if (parentRect.x < 0 || ((parentRect.x + parentRect.width) >= screenSize.width)
		||  parentRect.y < 0 || ((parentRect.y + parentRect.height) >= screenSize.height)
		) {
			// if at least one of the edge of parent frame rect is outside of display,
			// make full display size rect to apply.
			parentRect.x=0;
			parentRect.y=0;
			parentRect.width = screenSize.width;
			parentRect.height= screenSize.height;
		}

		// Example: a 200x100 dialog over a parent at (100,100) sized 400x300 goes to (200,200); if
		// the parent crossed an edge of a 1024x768 screen, the dialog would go to (412,334).
		peer.move(parentRect.x + (parentRect.width-mysize.width)/2,parentRect.y+(parentRect.height-mysize.height)/2);

		peer.show();
	}

	public void hide() {
		peer.hide();
	}

	public void dispose() {
		peer.dispose();
	}
}
