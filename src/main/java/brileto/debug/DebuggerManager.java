/*
 * Runs a server socket for an external debugger and starts the debugger's command in a Terminal,
 * with the port appended to the command. A background thread accepts one debugger connection at a
 * time and reads packets from it. Packets that implement DebuggerManagerPacket are executed
 * against this manager; all other packets go to the Observable's observers. The manager keeps a
 * list of breakpoints as argument strings. Local set and reset calls update that list, and so do
 * breakpoint packets received from the debugger, and ListBreakPoints sends the list back. A static
 * list holds the managers that have started.
 */
package brileto.debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Vector;

import brileto.net.Packet;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.util.Terminal;

/**
 * Control the comunication with a local or remote debugger.
 * @see brileto.debug.DebuggerManagerPacket
 * @see brileto.debug.RemoteDebuggerManager
 */
public class DebuggerManager extends Observable implements Runnable {

	/**
 	 * The server socket listening for debuggers
 	 */
	ServerSocket server;
	/**
	 * The current debugger connection, or null when there is none; isConnected and the read loop
	 * both test this.
	 */
	Socket socket;
	InputStream fromDebugger;
	PrintStream toDebugger;
	Terminal term = new Terminal();

	/**
	 * Holds argumentsToString strings of SetBreakPoint or ResetBreakPoint packets, each kept once,
	 * so removal depends on both classes producing the same text for the same class and line.
	 */
	Vector breakPoints = new Vector();

	String runClass;
	private String classNamePrefix = "brileto.debug."; // the packet prefix

	/**
	 * Managers whose server has opened and whose run loop has not yet ended; list() enumerates it.
	 */
	private static Vector debuggers = new Vector();
	/**
	 * Ports are handed out from 7700 up to 7799 inclusive.
	 */
	private static final int startFrom = 7700;
	private static final int before = 7800;
	/**
	 * Next port to hand out, shared by all managers; a port is never handed out twice, even after
	 * its manager closes.
	 */
	private static int port = startFrom;
	private int portNumber;

/**
 * The local list is emptied directly, because sendPacket sends nothing while no debugger is
 * connected.
 */
public void clearBreakPoints() { // clear all breakpoints in this debugger.
	ClearBreakPoints p = new ClearBreakPoints();
	sendPacket(p);
	clearNotify(p);
}


/**
 * Open the server port and start this debugger manager.
 * @see brileto.debug.DebuggerManager#createManager
 */
public void start() throws IOException {
	// Calling start again does nothing, so it never rebinds, starts a second thread or registers
	// twice; a bind failure throws before the manager is registered.
	if (server == null) {
		server = new ServerSocket(portNumber);
		debuggers.addElement(this);
		new Thread(this, this.getClass().getName()).start();
	}
}

private static int getPortNumber() {
	// Example: the first call returns 7700 and leaves port at 7701; once 7799 has been returned,
	// every later call gives -1.
	if (port < before) return port++;
	else return -1;
}

public static Enumeration list() {
	return debuggers.elements();
}

public DebuggerManager(int portNumber) {
	this.portNumber = portNumber;
}

public static DebuggerManager createManager() throws IOException {
	return createManager(BriletoProperties.getParsedString("command.debugger"));
}

/** 
 * Active Debuggers have unique port numbers and multiple debuggers can be active at the same time.
 */
public static DebuggerManager createManager(String command) throws IOException {
	// A port whose bind fails is skipped and is lost from the pool. With port 7700 the command
	// ends in the digits 7700. setCommand comes before start, so the terminal has its command when
	// the new thread calls term.start.
	while (true) {
		int portNumber = getPortNumber();
		if (portNumber == -1) throw new IOException("port number exhausted");
		try {
			DebuggerManager dm = new DebuggerManager(portNumber);
			dm.setCommand(command + portNumber);
			dm.start();
			return dm;
		} catch (IOException e) {
		}
	}
}

public void setCommand(String command) {
	term.setCommand(command);
}

public static void setDefaultCommand(String defaultCommand) {
}

/**
 * If the debugger command fails to start, the manager closes its server and removes itself from
 * the list without accepting any connection.
 */
public void run() {
	term.show();
	try {
		term.start();
	} catch (IOException ioe) {
		SystemManager.information(ioe.getMessage());
		closeServer();
		debuggers.removeElement(this);
		return;
	}
	while (server != null) {
		try {
			socket = server.accept();
			fromDebugger = new BufferedInputStream(socket.getInputStream());
			toDebugger = new PrintStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException ioe) {
			SystemManager.information("Couldn't set up connection to the debugger");
			continue;
		}
		// Reading stops when Packet.from returns null or when a CloseConnection packet sets socket
		// to null; a malformed packet is printed and reading goes on.
		while (socket != null) {
			try {
				Packet p = Packet.from(fromDebugger, classNamePrefix);
				if (p != null) {
					if (p instanceof DebuggerManagerPacket)
						p.execute(this);
					else {
						// Without setChanged, notifyObservers would not notify anyone.
						setChanged();
						notifyObservers(p);
					}
				} else break;
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
			}
		}
		closeConnection();
		// The server stays open for another debugger only while the terminal is visible;
		// closeServer nulls server, which ends the outer loop.
		if (!term.isVisible())
			closeServer();
	}
	debuggers.removeElement(this);
}

/**
 * Needs an open server; server is null before start and after closeServer.
 */
public String name() {
	return server.toString();
}

public String getClassNamePrefix() {
	return classNamePrefix;
}

public void setClassNamePrefix(String classNamePrefix) {
	this.classNamePrefix = classNamePrefix;
}

public void setBreakPoint(String className, int line) {
	Packet p = new SetBreakPoint(className, line);
	sendPacket(p);

	// Example: after setBreakPoint("A", 12), resetBreakPoint("A", 12) builds the same argument
	// string, so it finds and removes the entry.
	String l = p.argumentsToString();
	if (breakPoints.contains(l) == false)
		breakPoints.addElement(l);
}
public void resetBreakPoint(String className, int line) {
	Packet p = new ResetBreakPoint(className, line);
	sendPacket(p);

	String l = p.argumentsToString();
	if (breakPoints.contains(l))
		breakPoints.removeElement(l);
}
/**
 * Called when the debugger reports a breakpoint change; it updates only the local list and sends
 * nothing back.
 */
public void breakPointNotify(Packet p, boolean bp) {
	String s = p.argumentsToString();
	boolean hasBreakPoint = breakPoints.contains(s);
	if (bp && !hasBreakPoint)
		breakPoints.addElement(s);
	else if (!bp && hasBreakPoint)
		breakPoints.removeElement(s);
}
public void clearNotify(Packet p) {
	breakPoints.removeAllElements();
}
public void runClass(String name, String classPath, String arguments) {
	sendPacket(new RunClass(name, classPath, arguments));
}
public void runApplet(String name, String classPath, String html) {
	sendPacket(new RunApplet(name, classPath,html));
}
/**
 * The line text is built by hand from each stored argument string.
 */
void listBreakPoints() {
	Enumeration e = breakPoints.elements();
	while (e.hasMoreElements()) {
		String l = (String)e.nextElement();
		sendPacket("SetBreakPoint(" + l + ")");
	}

}
private void closeServer() {
	try {
		server.close();
	} catch (IOException e) {}
	server = null;
}
/**
 * Nulling socket also ends the read loop when a CloseConnection packet triggers this.
 */
void closeConnection() {
	if (socket != null) try {
		socket.close();
	} catch (IOException e) {}
	socket = null;
}
/**
 * The catch is for start; PrintStream does not throw on write errors.
 */
private void sendPacket(String m) {
	try {
		// Before a debugger connects nothing is sent: it asks for the break points kept here.
		if (isConnected() == false) {
			start();
			return;
		}
		toDebugger.println(m);
		toDebugger.flush();
	} catch (IOException e) {
	}
}
private void sendPacket(Packet p) {
	sendPacket(p.toString());
}
public boolean isConnected() {
	if (socket == null) return false;
	else return true;
}

/**
 * Returns -1 before start and after the server closes.
 */
public int getLocalPort() {
	if (server != null) 
		return server.getLocalPort();
	return -1;
}

}
