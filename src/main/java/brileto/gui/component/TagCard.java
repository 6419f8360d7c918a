/*
 * Shows one card at a time in a card panel under a row of tags; add() registers each component
 * with both under one title, and select() has the tag row show the card of that name. paint()
 * draws a raised frame with an offset shadow around the card panel, and insets() reserves space
 * for them.
 */
package brileto.gui.component;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

import brileto.sys.SystemManager;

/**
 * A TaggedCard component, similar to the CardLayout.
 *
 */
public class TagCard extends Panel
{
	public Component add(String title, Component component)
	{
		tagViewer.add(title, component);
		return cardViewer.add(title, component);
	}

	public void select(String name)
	{
		tagViewer.select(name);
	}

	public void paint(Graphics g)
	{
		Rectangle r = cardViewer.bounds();

		// draw the shadow offset below and to the right of the card
		g.setColor(getBackground().darker());
		// The shadow rectangle is the frame rectangle shifted SHADOW down and right; the frame
		// drawn next covers all but that offset strip.
		g.fillRect(r.x - HGAP + SHADOW, r.y - VGAP + SHADOW,
				r.width + 2*HGAP, r.height + 2*VGAP);

		g.setColor(getBackground());
		g.fill3DRect(
			r.x - HGAP, r.y - VGAP,
			r.width + 2*HGAP, r.height + 2*VGAP,
			true);
	}

	public Insets insets()
	{
		// On Win32 with JDK 1.1 the inherited insets are replaced rather than added to.
		if (SystemManager.onWin32 && SystemManager.onJDK1_1) {
			return new Insets(INSET, INSET, INSET + SHADOW, INSET + SHADOW);
		}
		else {
			Insets result = super.insets();
			result.top		+= INSET;
			result.left		+= INSET;
			result.bottom	+= INSET+SHADOW;
			result.right	+= INSET+SHADOW;
			return result;
		}
	}


	public TagCard()
	{
		CardLayout cards = new CardLayout();
		cardViewer.setLayout(cards);
		tagViewer.setModel(cards, cardViewer);
		setLayout(new BorderLayout());
		// super.add is needed because add(String, Component) is overridden to register cards.
		super.add("North", tagViewer);
		super.add("Center", cardViewer);
	}

	private TagViewer	tagViewer = new TagViewer();
	private CardViewer	cardViewer = new CardViewer();
	private static int	INSET = 10;

	final static int	VGAP = 2;	// between card and tags
	final static int	HGAP = 4;	// from card to TagCard edge
	final static int	SHADOW = 3;	// Note this should match TagItem.SHADOW
}
