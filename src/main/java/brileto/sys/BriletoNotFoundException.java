package brileto.sys;

/**
 * Checked BriletoException subtype, handled by catches of BriletoException.
 */
public class BriletoNotFoundException extends BriletoException {
	public BriletoNotFoundException(String msg) {
		super(msg);
	}

	public BriletoNotFoundException() { super(); }
}
