/*
 * Packet that, when executed with a DebuggerManager as caller, empties that manager's recorded
 * breakpoints.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Clear all breakpoints
 */
public class ClearBreakPoints extends Packet implements DebuggerManagerPacket {

public void execute(Object caller) {
	((DebuggerManager) caller).clearNotify(this);
}

}
