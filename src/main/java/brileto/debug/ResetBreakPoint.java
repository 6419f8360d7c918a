/*
 * Packet carrying a class name and a line for removing a breakpoint. init reads them in that
 * order, a string and then an int. Executed with a DebuggerManager as caller, it drops the entry
 * whose argument string matches SetBreakPoint's for the same class and line.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Remove a breakpoint from the specified class and line.
 */
public class ResetBreakPoint extends Packet  implements DebuggerManagerPacket{
	
	String className;
	int lineNumber;

public ResetBreakPoint() {
}
public ResetBreakPoint(String className, int lineNumber) {
	this.className = className;
	this.lineNumber = lineNumber;
}
public void init() throws IllegalArgumentException {
	className = getStringArgument();
	lineNumber = getIntArgument();
}
public void execute(Object caller) {
	((DebuggerManager) caller).breakPointNotify(this, false);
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
