package brileto.sys;

/**
 * Checked BriletoException subtype, handled by catches of BriletoException.
 */
public class BriletoPackageException extends BriletoException {
	public BriletoPackageException() { super(); }

	public BriletoPackageException(String msg) { super(msg); }
}
