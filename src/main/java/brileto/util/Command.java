package brileto.util;

/**
 * interface for commands.
 */
public interface
	Command
{
	/**
	 * abort stops what execute started.
	 */
	void execute();
	void abort();
}
