/*
 * Callback that receives each CompileResult as it is produced.
 */
package brileto.util;

public interface CompileResultListener
{
	void result(CompileResult result);
}
