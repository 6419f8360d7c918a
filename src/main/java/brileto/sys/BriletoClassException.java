package brileto.sys;

/**
 * Checked class-level error; base of BriletoNoClassException.
 */
public class BriletoClassException extends BriletoException {
	public BriletoClassException(){ super(); }

	public BriletoClassException(String msg) { super(msg); }
}
