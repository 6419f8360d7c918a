package brileto.gui.component;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Contains a line of TagItems.
 */
class TagViewer extends Panel {
	/** Constructs the TagViewer. */
	public TagViewer() {
		setLayout(new TagLayout());
	}

	/** Sets the TagViewer model. */
	public void setModel(CardLayout cards, CardViewer viewer) {
		this.cardLayout = cards;
		this.cardViewer = viewer;
	}

	/** Adds a new TagItem component to the TagViewer. */
	public Component add(String text, Component card) {
		return add(new TagItem(text, card));
	}

	/** Sets the selected TagItem. */
	public void select(String tag) {
		// The name must match the one the card was added under. Every item is repainted because
		// each one's look depends on whether its card is visible.
		cardLayout.show(cardViewer, tag);
		Component[] items = getComponents();		
		for (int i=0; i<items.length; i++) {
			items[i].repaint();
		}
	}

	/** Paints the TagViewer. */
	public void paint(Graphics g) {
		Dimension d = size();
		// get a line at the bottom
		g.setColor(getBackground().brighter());
		g.fillRect(0, d.height - 2,	d.width, 1);
	}

	/** Processes mouse up events. */
	public boolean mouseUp(Event evt, int x, int y) {
		boolean retval = false;

		// A click between tags finds no TagItem and returns false.
		Component comp = locate(x, y);
		if (comp != null && comp instanceof TagItem) {
			select(((TagItem) comp).getText());
			retval = true;
		}

		return retval;
	}

	/** Processes key down events. */
	public boolean keyDown(Event evt, int key) {
		boolean retval = false;
		// Enter arrives here from a focused TagItem, whose keyDown passes on all keys but Tab.
		if (key == Event.ENTER && evt.target instanceof TagItem) {
			select(((TagItem) evt.target).getText());
			retval = true;
		}
		return retval;
	}
	/** CardLayout to be controlled. */
	private CardLayout cardLayout;
	/** CardViewer to be controlled. */
	private CardViewer cardViewer;
}
