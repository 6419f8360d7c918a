/*
 * A Panel laid out by a SplitLayout with the given direction and follow mode; addSplitHandle()
 * appends a SplitHandle, which needs a panel on each side to be dragged.
 */
package brileto.gui.component;

import java.awt.Panel;

/**
 *Panel with SplitLayout implementation.
 *
 */
public class SplitPanel extends Panel {

	public final static boolean HORIZONTAL = SplitLayout.HORIZONTAL;
	public final static boolean VERTICAL = SplitLayout.VERTICAL;
	public final static boolean FOLLOW_ONE = SplitLayout.FOLLOW_ONE;
	public final static boolean FOLLOW_ALL = SplitLayout.FOLLOW_ALL;

	public SplitPanel(boolean dir) {
		setLayout(new SplitLayout(dir));
	}

	public SplitPanel(boolean dir, boolean follow) {
		setLayout(new SplitLayout(dir, follow));
	}

	public void addSplitHandle() {
		add(new SplitHandle());
	}

}
