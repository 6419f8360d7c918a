/*
 * Panel whose insets add a 5-pixel margin on each side.
 */
package brileto.gui.component;

import java.awt.Insets;
import java.awt.Panel;

import brileto.sys.SystemManager;

// Awt Component depended behavior ...
class CardViewer extends Panel {
static private int INSET = 5;
public
Insets insets() {
	// On Win32 with JDK 1.1 the insets are exactly 5 on each side; elsewhere 5 is added to the
	// inherited insets, so a top of 2 becomes 7.
	if (SystemManager.onWin32 && SystemManager.onJDK1_1) {
		return new Insets(INSET,INSET,INSET,INSET);
	}
	Insets insets = super.insets();
	insets.top += INSET;
	insets.left += INSET;
	insets.bottom += INSET;
	insets.right += INSET;
	return insets;
}
}
