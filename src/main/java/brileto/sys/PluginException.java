/*
 * Checked exception for plugin failures. It can carry an underlying exception, held in its own
 * field rather than as the standard cause and returned by getRealException.
 */
package brileto.sys;

public class PluginException extends Exception {

	private Exception realException;

	public PluginException(String message) {
		super(message);
	}

	public PluginException() {
	}

	public PluginException(String message, Exception realException){
		super(message);
		this.realException = realException;
	}

	public PluginException(Exception realException){
		this.realException = realException;
	}

	public Exception getRealException(){
		return this.realException;
	}
}
