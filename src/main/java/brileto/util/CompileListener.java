package brileto.util;

/**
 * Receives results together with the Compile that produced them.
 */
public interface CompileListener extends CommandListener
{
	/**
	 * @param client client compile
	 */
	void result(Compile client, CompileResult result);
}
