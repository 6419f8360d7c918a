/*
 * Packet that makes the DebuggerManager passed as caller close its current debugger socket.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Close the connection
 */
public class CloseConnection extends Packet implements DebuggerManagerPacket {

public void execute(Object caller) {
	((DebuggerManager) caller).closeConnection();
}

}
