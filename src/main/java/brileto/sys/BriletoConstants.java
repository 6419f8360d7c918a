/*
 * Holds the welcome banner that SystemManager.main prints after reading projects.
 */
package brileto.sys;

class BriletoConstants {
	static String welcome =
		"*** Welcome to the brileto system" +
		"(ver 1.9R1.4 of Jan 23 2004) ***\n";
}
