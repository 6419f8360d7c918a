/*
 * Packet carrying a class name and a line; executed with a Browser as caller, it asks that browser
 * to show the source at that line. It is not a DebuggerManagerPacket, so when it comes from a
 * debugger, DebuggerManager passes it to its observers.
 */
package brileto.debug;

import brileto.gui.Browser;
import brileto.net.Packet;

/**
 * View the source for the specified class and line.
 */

public class ViewSource extends Packet {
	
	String className;
	int lineNumber;

public ViewSource() {
}
public ViewSource(String className, int lineNumber) {
	this.className = className;
	this.lineNumber = lineNumber;
}
public void init() throws IllegalArgumentException {
	className = getStringArgument();
	lineNumber = getIntArgument();
}
public void execute(Object caller) {
	((Browser) caller).viewSource(className, lineNumber);
}
public String argumentsToString() {
	return toStreamString(className) + ", " + lineNumber;
}
public String getClassName() {
	return className;
}
public int getLineNumber() {
	return lineNumber;
}
}
