/*
 * Thrown when scanned code has unbalanced or unterminated syntax.
 */
package brileto.lang;

import brileto.sys.BriletoException;

public class DescriptionException extends BriletoException {
    public DescriptionException() { super(); }
    public DescriptionException(String m) { super(m); }
}
