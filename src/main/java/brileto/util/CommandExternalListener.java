/*
 * Extends CommandListener with per-line callbacks for output and error.
 */
package brileto.util;

/**
 * interface.
 */
public interface
	CommandExternalListener extends CommandListener
{
	void output ( Command command, String line );
	void error ( Command command, String line );
}
