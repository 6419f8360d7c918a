/*
 * Lays out a container's visible components in one row or column, each at its stored size along
 * that axis or else its preferred size, filling the cross axis and stretching the last one to the
 * far edge. Named components take a starting size from a property of that name; handle() resizes
 * the neighbours of a dragged SplitHandle and handleDone() writes named sizes back.
 */
package brileto.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Hashtable;

import brileto.sys.BriletoProperties;

/**
 * A SplitLayout arranges components in a vertical or horizontal line.
 */
public class SplitLayout implements LayoutManager 
{
	//==================================================================================
	// DATA MEMBERS
	//==================================================================================
	public static final boolean HORIZONTAL = false;
	public static final boolean VERTICAL = true;
	/**
	 * Combined with handle()'s sync argument, these decide whether dragging also resizes the next
	 * component.
	 */
	public static final boolean FOLLOW_ONE = false;
	public static final boolean FOLLOW_ALL = true;

	private boolean	direction;
	private boolean	following;
	/**
	 * Maps a component to a fixed size in pixels along the layout axis; components absent here
	 * fall back to their preferred size in getSize().
	 */
	private final Hashtable sizes = new Hashtable(10);
	/**
	 * Maps a component to its property key, so handleDone() can store each size under the key it
	 * was read from.
	 */
	private final Hashtable names = new Hashtable(10);

	//==================================================================================
	// CONSTRUCTORS
	//==================================================================================
	public SplitLayout(boolean dir)
	{
		this(dir, false);
	}

	public SplitLayout(boolean dir, boolean follow)
	{
		direction = dir;
		following = follow;
	}

	/**
	* Returning the value of direction
	*
	* @return Boolean-value of direction
	*/
	public boolean getDirection() {
		return direction;
	}

	//==================================================================================
	// MODIFIER METHODS
	//==================================================================================
	public void addLayoutComponent(String keyName, Component comp) 
	{
		if (keyName != null) {
			names.put(comp, keyName);

			// A stored value of zero or less leaves the component at its preferred size.
			int size = BriletoProperties.getInteger(keyName);
			if (size > 0) {
				this.setSize(comp, size);
			}
		}
	}

	public void removeLayoutComponent(Component comp) 
	{
		// Names stay; handleDone() skips components with no stored size.
		sizes.remove(comp);
	}

	/**
	 * Stored sizes are ignored here; horizontally, visible components of 100x20 and 50x30 with
	 * zero insets give 150x30.
	 */
	public Dimension preferredLayoutSize(Container target)
	{
		Dimension dim  = new Dimension(0,0);
		int       n    = target.countComponents();
		Component comp = null;

		if (direction == HORIZONTAL)
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);
				if (comp.isVisible())
				{
					Dimension d = comp.preferredSize();
					dim.height = Math.max (dim.height, d.height);
					dim.width += d.width;
				}
			}
		else
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);
				if (comp.isVisible())
				{
					Dimension d = comp.preferredSize();
					dim.width = Math.max (dim.width, d.width);
					dim.height += d.height;
				}
			}

		Insets  insets = target.insets();

		dim.width += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;
		return dim;
	}

	public Dimension minimumLayoutSize(Container target)
	{
		Dimension dim  = new Dimension(0,0);
		int       n    = target.countComponents();
		Component comp = null;

		if (direction == HORIZONTAL)
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);
				if (comp.isVisible())
				{
					Dimension d = comp.minimumSize();
					dim.height = Math.max (dim.height, d.height);
					dim.width += d.width;
				}
			}
		else
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);
				if (comp.isVisible())
				{
					Dimension d = comp.minimumSize();
					dim.width = Math.max (dim.width, d.width);
					dim.height += d.height;
				}
			}

		Insets  insets = target.insets();

		dim.width += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;

		return dim;
	}

	public void layoutContainer(Container target)
	{
		layoutContainer (target, null);
	}

	/**
	 * The excluded component is not reshaped, yet its size still advances the offset, so
	 * components after it land where they would with it laid out.
	 */
	public synchronized void layoutContainer(Container target, Component exclude)
	{
		int            n      = target.countComponents();
		Dimension      dim    = target.size();
		int            x      = 0, y = 0;
		Insets  insets = target.insets();

		int            bwidth  = dim.width -
			(insets.left + insets.right);
		int            bheight = dim.height -
			(insets.top + insets.bottom);
		Component      comp    = null;
		// last visible component, stretched to fill the remaining space
		Component      last    = null;

		x = insets.left;
		y = insets.top;

		if (direction == HORIZONTAL)
		{
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);

				if (comp.isVisible())
				{
					int w = getSize (comp);

					if (comp != exclude)
					{
						comp.reshape(x, y, w, bheight);		
						if (comp instanceof Container)
							((Container)comp).validate();
					}
					x += w;
					last = comp;
				}
			}

			if (last != null)
			{
				// Example: width 400, zero insets, sizes 100, 5 and 120 put the last component at
				// x 105, so it is widened to 295.
				int w = dim.width - last.location().x - insets.right;

				if (w > 0)
					last.resize (w, bheight);
				if (last instanceof Container)
					((Container)last).validate();
			}
		}
		else
		{
			for (int i = 0 ; i < n ; i++)
			{
				comp = target.getComponent(i);

				if (comp.isVisible())
				{
					int h = getSize (comp);

					if (comp != exclude)
					{
						comp.reshape(x, y, bwidth, h);
						if (comp instanceof Container)
							((Container)comp).validate();
					}
					y += h;
					last = comp;
				}
			}

			if (last != null)
			{
				int h = dim.height - last.location().y - insets.bottom;

				if (h > 0)
					last.resize (bwidth, h);
				if (last instanceof Container)
					((Container)last).validate();
			}
		}
	}

	private void setSize(Component comp, int size)
	{
		sizes.put(comp, new Integer (size));
	}

	private int getSize(Component comp)
	{
		Object obj = sizes.get(comp);
		if (obj != null)
			return ((Integer)obj).intValue();

		Dimension    d = comp.preferredSize();

		if (direction == HORIZONTAL)
			return d.width;
		else
			return d.height;
	}

	/**
	 * Finds exclude among components that have a neighbour on each side, then moves the boundary
	 * between those neighbours by dx or dy.
	 */
	public  synchronized  void  handle (Container target, SplitHandle exclude, int dx, int dy, boolean sync)
	{
		int n = target.countComponents();

		for (int index = 1; index < n - 1; ++index)
		{
			Component comp = target.getComponent(index);

			if (comp == exclude)
			{
				Component cprev = target.getComponent(index - 1);
				Component cnext = target.getComponent(index + 1);
				int       delta, pprev, pmax;

				// With FOLLOW_ALL the sync flag passes through; with FOLLOW_ONE it is inverted, so
				// the caller's flag means the opposite.
				sync ^= !following;

				if (direction == HORIZONTAL)
				{
					delta = dx;
					pprev = cprev.size().width;
					// When synced the limit is the next component's size; otherwise it is the
					// distance from the next component's start to the inner far edge.
					pmax  = sync ? cnext.size().width :
						target.size().width -
						cnext.location().x - target.insets().right;
				}
				else
				{
					delta = dy;
					pprev = cprev.size().height;
					pmax  = sync ? cnext.size().height :
						target.size().height -
						cnext.location().y - target.insets().bottom;
				}

				// Clamping keeps at least one pixel: with pprev 100, a drag of -150 becomes -99,
				// leaving the previous component 1 wide; a drag at or past pmax becomes pmax - 1.
				if (delta <= - pprev)
					delta = - pprev + 1;
				else if (pmax <= delta)
					delta = pmax - 1;

				// Only when synced does the next component give up what the previous one gains,
				// keeping the total the same; otherwise later components shift.
				if (sync)
					setSize(cnext, pmax - delta);
				setSize(cprev, pprev + delta);

				layoutContainer (target, exclude);
				break;
			}
		}
	}

    public  synchronized  void  handleDone (Container target, SplitHandle exclude, int dx, int dy, boolean sync)
	{
		// Writes each named component's stored size as a decimal string under its key, where
		// addLayoutComponent reads it back.
		Enumeration  keys = names.keys();

		while (keys.hasMoreElements())
		{
			Object    key   =   keys.nextElement();
			Object    size  =   this.sizes.get(key); 

			if (size != null) {
				BriletoProperties.putWithoutNotify((this.names.get(key)).toString(), "" + ((Integer)size).intValue());
			}
		}
	}
}
