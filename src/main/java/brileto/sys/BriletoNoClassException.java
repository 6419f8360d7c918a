package brileto.sys;

/**
 * Subtype of BriletoClassException, so catches of that class handle it.
 */
public class BriletoNoClassException extends BriletoClassException {
	public BriletoNoClassException() { super(); }

	public BriletoNoClassException(String msg) { super(msg); }
}
