/*
 * Packet that makes the calling DebuggerManager send each stored breakpoint back to the debugger.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * List all breakpoints
 */
public class ListBreakPoints extends Packet implements DebuggerManagerPacket {

public void execute(Object caller) {
	((DebuggerManager) caller).listBreakPoints();
}

}
