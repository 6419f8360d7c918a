/*
 * Callbacks for a command starting, finishing with an exit value, or aborting.
 */
package brileto.util;

/**
 * interface.
 */
public interface
	CommandListener
{
	void executing ( Command command );
	void finished ( Command command, int exitValue );
	void aborted ( Command command, Exception e );
}
