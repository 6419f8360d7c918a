package brileto.sys;

/**
 * Checked BriletoException subtype, handled by catches of BriletoException.
 */
public class BriletoMethodException extends BriletoException {
	public BriletoMethodException() { super(); }

	public BriletoMethodException(String msg) { super(msg);	}
}
