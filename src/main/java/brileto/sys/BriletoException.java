package brileto.sys;

/**
 * Checked base exception; catching it covers every Brileto*Exception here.
 */
public class BriletoException extends Exception {
	public BriletoException() { super(); }

	public BriletoException(String msg) { super(msg); }
}
