/*
 * Packet naming an applet class, its class path and its HTML, which DebuggerManager.runApplet
 * sends to the debugger. init reads three strings in the same order that argumentsToString writes
 * them. execute does nothing, and because the packet is not a DebuggerManagerPacket, a received
 * one goes to the manager's observers.
 */
package brileto.debug;

import brileto.net.Packet;

/**
 * Run the specified applet.
 */
 
public class RunApplet extends Packet {
	
	String className;
	String classPath;
	String html;

public RunApplet() {
}
public RunApplet(String className, String classPath, String html) {
	this.className = className;
	this.classPath = classPath;
	this.html = html;
}
public void init() throws IllegalArgumentException {
	className = getStringArgument();
	classPath = getStringArgument();
	html = getStringArgument();
}
public void execute(Object caller) {

}
public String argumentsToString() {
	return toStreamString(className) + ", " + toStreamString(classPath) + ", " + toStreamString(html);
}
public String getClassName() {
	return className;
}
public String getClassPath() {
	return classPath;
}
public String getHtml() {
	return html;
}
}
