/*
 * Callbacks for each location found by a grep and each message text.
 */
package brileto.util;

public
interface GrepListener
extends CommandListener
{
	void result(Grep grep, CodeLocation codeLocation);
	void message(Grep grep, String message);
}
