/*
 * Static clipboard front that picks its peer once, at class load: the system-aware one when
 * SystemManager reports JDK 1.1, otherwise the local one.
 */
package brileto.gui.editor;

import brileto.sys.SystemManager;

public class ClipBoard {

    private static ClipBoardPeer peer;

    static {
	if (SystemManager.onJDK1_1) {
	    peer = new ClipBoard1_1();
	} else {
	    peer = new ClipBoard1_0();
	}
    }

    static public void setString(String string) {
	peer.setString(string);
    }

    static public String getString() {
	return peer.getString();
    }
}
