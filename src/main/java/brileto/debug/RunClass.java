/*
 * Packet naming a class, its class path and its argument string, which DebuggerManager.runClass
 * sends to the debugger. init reads the three strings in the order that argumentsToString writes
 * them. execute does nothing, and because the packet is not a DebuggerManagerPacket, a received
 * one is passed to the manager's observers.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Run the specified class
 */

public class RunClass extends Packet {
	
	String className;
	String classPath;
	String arguments;

public RunClass() {
}
public RunClass(String className, String classPath, String arguments) {
	this.className = className;
	this.classPath = classPath;
	this.arguments = arguments;
}
public void init() throws IllegalArgumentException {
	className = getStringArgument();
	classPath = getStringArgument();
	arguments = getStringArgument();
}
public void execute(Object caller) {

}
public String argumentsToString() {
	return toStreamString(className) + ", " + toStreamString(classPath) + ", " + toStreamString(arguments);
}
public String getClassName() {
	return className;
}
public String getClassPath() {
	return classPath;
}
public String getArguments() {
	return arguments;
}
}
