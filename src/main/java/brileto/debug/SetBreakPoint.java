/*
 * Packet carrying a class name and a line for setting a breakpoint. init reads them in that order,
 * a string and then an int. Executed with a DebuggerManager as caller, it adds the argument string
 * to that manager's list unless the string is already there.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Set a breakpoint on the specified class and line
 */

public class SetBreakPoint extends Packet implements DebuggerManagerPacket {
	
	String className;
	int lineNumber;

public SetBreakPoint() {
}
public SetBreakPoint(String className, int lineNumber) {
	this.className = className;
	this.lineNumber = lineNumber;
}
public void init() throws IllegalArgumentException {
	className = getStringArgument();
	lineNumber = getIntArgument();
}
public void execute(Object caller) {
	((DebuggerManager) caller).breakPointNotify(this, true);
}
public String argumentsToString() {
	return toStreamString(className) + ", " + lineNumber;
}
public int getLineNumber() {
	return lineNumber;
}
public String getClassName() {
	return className;
}
}
