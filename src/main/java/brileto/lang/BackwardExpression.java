/*
 * Walks a source string backwards from a given position, one expression per nextExpression call.
 * An expression is a bracketed, quoted or comment group taken whole, a run of word characters, or
 * a run of other symbols. codePointer counts the characters before the cursor, so the character
 * tested is the one at codePointer-1, and 0 means the start. A failed match throws
 * DescriptionException and sets the cursor to 0, so later calls return false.
 */
package brileto.lang;

public class BackwardExpression {

	private String code;
	private int    codeLength;
	private int    codePointer;
	private int    startPoint;
	private int    endPoint;
	private int    keyPoint;

public BackwardExpression(String c, int p) {
	code = c;
	codeLength = c.length();
	codePointer = p;
}

/**
 * For "a + foo(x)" from 10, successive calls give the spans 7 to 10 "(x)", 4 to 7 "foo", 2 to 3
 * "+" and 0 to 1 "a", then false.
 */
public boolean nextExpression()
	throws DescriptionException
{
	if (codePointer <= 0)
		return false;
	startPoint = codePointer;

	while (codePointer > 0 && onSpace())
		codePointer --;
	keyPoint = codePointer;
	if (codePointer <= 0) {	// only blanks were left
		endPoint = codePointer;
		return false;
	}

	if (onBeginningOfPair()) {
		codePointer = 0;
		throw new DescriptionException("unmatched balance");
	}
	if (onEndOfPair()) {
		nextPair();
		endPoint = codePointer;
		return true;
	}
	while (codePointer > 0 && onWord() == false && onSpace() == false &&
		   onBeginningOfPair() == false && onEndOfPair() == false)
		codePointer --;

	while (codePointer > 0 && onWord())
		codePointer --;
	endPoint = codePointer;
	return true;
}

boolean onSpace() {
	if (code.charAt(codePointer-1) > ' ')
		return false;
	else
		return true;
}

boolean onWord() {
	return Character.isJavaLetterOrDigit(code.charAt(codePointer-1));
}

boolean onBeginningOfPair() {
	switch (code.charAt(codePointer-1)) {
		case '{':
		case '(':
		case '[':
			return true;
		case '*':
		case '/':
			if (codePointer >= 2 && code.charAt(codePointer-2) == '/')
				return true;
		default:
			return false;
	}
}

boolean onEndOfPair() {
	switch (code.charAt(codePointer-1)) {
		case '}':
		case ')':
		case ']':
		case '\'':
		case '"':
			return true;
		case '/':
			if (codePointer >= 2 && code.charAt(codePointer-2) == '*')
				return true;
		default:
			return false;
	}
}

public boolean nextPair()
	throws DescriptionException
{
	startPoint = codePointer;

	while (codePointer > 0 && onEndOfPair() == false) {
		if (onBeginningOfPair()) {
			codePointer = 0;
			throw new DescriptionException("unmatched balance");
		}
		codePointer --;
	}
	keyPoint = codePointer;
	if (codePointer <= 0) {
		endPoint = codePointer;
		codePointer = 0;
		return false;
	}
	skipPair();
	endPoint = codePointer;
	return true;
}

boolean skipPair()
	throws DescriptionException
{
	switch (code.charAt(codePointer-1)) {
		case '}':	codePointer --; return skipPair('{');
		case ')':	codePointer --;	return skipPair('(');
		case ']':	codePointer --;	return skipPair('[');
		case '\'':	codePointer --;	return skipQuote('\'');
		case '"':	codePointer --;	return skipQuote('"');
		case '/':	
			// The search starts at codePointer-2, so the star of the closing pair is not matched
			// again; the cursor ends on the comment opener.
			codePointer = code.lastIndexOf("/*", codePointer-2);
			if (codePointer < 0) {
				codePointer = 0;
				throw new DescriptionException("not found comment end (\"*/\")");
			}
			endPoint = codePointer;
			return true;
	}
	return false;
}

/**
 * A different opener met before beginChar is an error. Nested closers, quotes and comment ends are
 * skipped whole through nextPair, so "(a(b)c)" matches its outer brackets.
 */
public boolean skipPair(char beginChar)
	throws DescriptionException
{
	while (codePointer > 0) {
		if (code.charAt(codePointer-1) == beginChar) {
			codePointer --;
			return true;
		}
		if (onBeginningOfPair())
			break;

		if (onEndOfPair())
			nextPair();
		else
			codePointer --;
	}
	codePointer = 0;
	throw new DescriptionException("unmatched balance");
}

/**
 * A character with a backslash before it is skipped together with the backslash, so an escaped
 * quote does not end the scan; the cursor stops on the opening quote.
 */
public boolean skipQuote(char beginChar)
	throws DescriptionException
{
	while (codePointer > 0) {
		codePointer--;
		// skip escaped characters
		if (codePointer > 0 && code.charAt(codePointer-1) == '\\') {
			codePointer--;
			continue;
		}
		if (code.charAt(codePointer) == beginChar)
			return true;
	}
	codePointer = 0;
	throw new DescriptionException("unmatched balance");
}

public int startPoint() {
	return startPoint;
}

public int endPoint() {
	return endPoint;
}

public int keyPoint() {
	return keyPoint;
}
}
