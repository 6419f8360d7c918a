package brileto.sys;

/**
 * Checked BriletoException subtype, handled by catches of BriletoException.
 */
public class BriletoSourceFileException extends BriletoException {
	public BriletoSourceFileException() { super(); }

	public BriletoSourceFileException(String msg) {
		super(msg);
	}
}
