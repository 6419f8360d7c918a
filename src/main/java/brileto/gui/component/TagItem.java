package brileto.gui.component;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * One 'name' of a TagViewer.
 */
class TagItem extends Canvas {
	//=======================
	// Construction
	//=======================

	/** Constructs the TagItem. */
	public TagItem(String text, Component card) {
		this.name = text;
		this.card = card;
	}

	//=======================
	// Attributes
	//=======================

	/** Retrieves the text of the TagItem. */
	public String getText() {
		return this.name;
	}
	
	//=======================
	// TagItem Excecution
	//=======================

	/** Returns the preferred size of the Canvas. */
	public Dimension preferredSize() {
		Font f = getFont();
		int h = f.getSize();
		int w = getFontMetrics(f).stringWidth(this.name);
		// INSET on every side leaves room for the focus rectangle. The font point size stands in
		// for the text height.
		return new Dimension(w + 2*INSET, h + 2*INSET);
	}
	
	/** Returns the minimum size of the TagItem. */
	public Dimension minimumSize() {
		Font f = getFont();
		int h = f.getSize();
		int w = getFontMetrics(f).stringWidth(this.name);
		return new Dimension(w, h);
	}
	
	/** Paints the TagItem. */
	public void paint(Graphics g) {
		Dimension d = size();

		// The tag whose card is showing is drawn raised, shifted up and left by SHADOW.
		int shadow = this.card.isVisible() ? SHADOW : 0;

		FontMetrics fm = g.getFontMetrics();
		int tx = (d.width - fm.stringWidth(this.name)) / 2;
		// ty is the baseline of text - get it centred
		int ty = (d.height + fm.getHeight()) / 2 - fm.getMaxDescent();
		g.drawString(this.name, tx - shadow, ty - shadow);
	
		// draw the focus
		if (this.focused == true)
			g.drawRect(INSET - shadow, INSET - shadow,
				d.width - 2*INSET,
				d.height - 2*INSET);

		g.setColor(getBackground());
		// bottom line of tag
		int hBot = d.height - 2;
		// furthest right spot, edge of tag + shadow
		int wRight = d.width - SHADOW - 2;

		if(this.card.isVisible()) {
			g.draw3DRect(0, 0, wRight, hBot, true);
			// remove bottom lower edge
			g.fillRect(1, hBot, wRight - 1, 1);			

			// draw shadow
			g.setColor(getBackground().brighter());
			g.fillRect(wRight, hBot, SHADOW + 2, 1);
			g.setColor(getBackground().darker());
			g.fillRect(wRight+1, SHADOW, SHADOW, hBot - SHADOW);
		}
		else {
			// An unselected tag is drawn SHADOW lower and to the right, and shorter, so it looks
			// pressed back.
			g.draw3DRect(SHADOW, SHADOW, wRight, hBot - SHADOW, true);

			// add a line so the border will match
			// the enabled version
			g.setColor(getBackground().brighter());
			// This line matches the one TagViewer draws along its bottom.
			g.fillRect(0, d.height - 2,	d.width, 1);
		}
	}
	
	/** Returns true. */
	public boolean tabbable() {
		return true;
	}
	
	/** Processes on gotFocus.event. */
	public boolean gotFocus(Event evt, java.lang.Object what) {
		this.focused = true;
		repaint();
		return true;
	}
	
	/** Processes on lostFocus event. */
	public boolean lostFocus(Event evt, java.lang.Object what) {
		this.focused = false;
		repaint();
		return true;
	}
	
	/** Used to move to next focus upon tab key. */
	public boolean keyDown(Event evt, int key) {
		// Other keys return false, so they pass to the parent; TagViewer handles Enter.
		if (key == Event.TAB) {
			nextFocus();
			return true;
		}
		return false;
	}

	//=======================
	// Members
	//=======================
	private String name;
	private Component card;
	/** Track focus. */
	private boolean focused = false;
	/** before showing text. */
	static private final int INSET = 6;
	/** between tags. */
	static private final int TAG_GAP = 5;
	/** offset of the raised tag and its shadow. */
	static private final int SHADOW = 3;
}
