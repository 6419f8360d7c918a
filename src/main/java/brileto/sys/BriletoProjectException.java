package brileto.sys;

/**
 * Checked BriletoException subtype, handled by catches of BriletoException.
 */
public class BriletoProjectException extends BriletoException {
	public BriletoProjectException() { super(); }

	public BriletoProjectException(String msg) { super(msg); }
}
