package brileto.gui.component;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A TagLayout arranges components in a horizontal line.
 */
class TagLayout implements LayoutManager {
 
	/**
	 * Sets the horizontal gap between components.  The default value
	 * is zero.
	 */
	public TagLayout() {
		this(0);
	}
 
	/**
	 * Sets the horizontal gap between components.
	 *
	 * @param gap the gap between components
	 */
	public TagLayout(int gap) {
		this.gap = gap;
	}
 
 
	/**
	 * Not used in this class.
	 */
	public void addLayoutComponent(String name, Component comp) {
	}
 
	/**
	 * Not used in this class.
	 */
	public void removeLayoutComponent(Component comp) {
	}
 
	/**
	 * Returns the summed preferred widths and the largest preferred
	 * height of the components, plus gaps and insets.
	 */
	public Dimension preferredLayoutSize(Container target) {
		Insets insets = target.insets();
		int count = target.countComponents();
 
		int componentsWidth = 0;
		int componentsHeight = 0;
 
		for (int i=0; i<count; i++) {
			Component comp = target.getComponent(i);
			Dimension dim = comp.preferredSize();
			// Each component is counted with 2*gap, plus one more 2*gap for the row. For example,
			// gap 5 and widths 40 and 60 give 130 before insets.
			componentsWidth += dim.width + 2*gap;
			if (componentsHeight < dim.height) {
				componentsHeight = dim.height;
			}
		}
 
		return new Dimension(insets.left + insets.right + componentsWidth + 2*gap,
			insets.top + insets.bottom + componentsHeight + 2*gap);
	}
 
	/**
	 * Returns the summed minimum widths and the largest minimum
	 * height of the components, plus gaps and insets.
	 */
	public Dimension minimumLayoutSize(Container target) {
		Insets insets = target.insets();
		int count = target.countComponents();
 
		int componentsWidth = 0;
		int componentsHeight = 0;
 
		for (int i=0; i<count; i++) {
			Component comp = target.getComponent(i);
			Dimension dim = comp.minimumSize();
			componentsWidth += dim.width + 2*gap;
			if (componentsHeight < dim.height) {
				componentsHeight = dim.height;
			}
		}
 
		return new Dimension(insets.left + insets.right + componentsWidth + 2*gap,
			insets.top + insets.bottom + componentsHeight + 2*gap);
	}
 
	/**
	 * Lays out the components from left to right at their preferred widths.
	 */
	public void layoutContainer(Container target) {
		int count = target.countComponents();
 
		if (count == 0) {
			return;
		}
 
		Insets insets = target.insets();
		int x = insets.left + gap;
		int y = insets.top + gap;
		// Every component gets the same height, so preferred heights are ignored here.
		int compHeight = target.size().height - 2*gap;
 
		for (int i=0; i<count; i++) {
			Component comp = target.getComponent(i);
 
			// Widths are never shrunk to fit, so a long row can run past the right edge.
			int compWidth = comp.preferredSize().width;
			comp.reshape(x, y, compWidth, compHeight);
			// Consecutive components are 2*gap apart.
			x += compWidth + 2*gap;
		}
	}
 
	/**
	 * The horizontal gap between components.
	 */
	private int gap;
}
