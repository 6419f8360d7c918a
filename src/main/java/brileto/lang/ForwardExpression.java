/*
 * Walks a code string forward from a given index and reports each piece as start, key and end
 * indices. nextExpression returns one token at a time: a word, a run of symbols followed by a
 * word, or a whole bracketed, quoted or commented span. nextPair jumps straight to the next such
 * span. skipPair and skipQuote call each other recursively to pass over nested spans. An
 * unbalanced span clears code and throws DescriptionException, so the reader is not meant to be
 * used after an error.
 */
package brileto.lang;

public class ForwardExpression {
    private String code; // 読み取り対象のコード
    private int codeLength; // code の長さ
    private int codePointer; // 次に読み取るべき code のインデックス

    private int startPoint; // 次の式の開始インデックス
    private int endPoint; // 次の式の終了インデックス
    /**
     * Index of the first non-blank character of the current piece, so it lies between startPoint
     * and endPoint.
     */
    private int keyPoint; // 次の式のキーとなるインデックス
    
    //------------------------------
    // コンストラクタ
    //------------------------------
    
    public ForwardExpression(String code, int startPoint) {
	this.code = code;
	codeLength = code.length();
	codePointer = startPoint;
    }
    
    //------------------------------
    // penetrant method
    //------------------------------
    
    public boolean nextExpression() throws DescriptionException {
	// A piece may begin with blanks; startPoint keeps them, so consecutive pieces cover the code
	// with no gaps.
	if (codePointer >= codeLength) return false;
	startPoint = codePointer;
	while (codePointer < codeLength && onSpace()) {
	    codePointer++;
	}
	keyPoint = codePointer; // sharp point is key point
	if (codePointer >= codeLength) { // only blanks were left
	    endPoint = codePointer;
	    return false;
	}
	if (onEndOfPair()) {
	    throw new DescriptionException("unmatched balance");
	}
	// Symbols are taken first, then a word. For "a.b" the first call stops at '.' after "a", and
	// the next call takes ".b".
	if (!onBeginningOfPair()) {
	    while (codePointer < codeLength
		  && onWord() == false
		  && onSpace() == false
		  && onBeginningOfPair() == false
		  && onEndOfPair() == false) { // skip symbols
		codePointer++;
	    }
	    while (codePointer < codeLength && onWord()) {
		codePointer++;
	    }
	} else {
	    skipPair();
	}
	endPoint = codePointer;
	return true;
    }
    
    /**
     * Every character up to ' ', including control characters such as line breaks, counts as
     * blank.
     */
    boolean onSpace() {
	char c = code.charAt(codePointer);
	if (c > ' ') return false;
	return true;
    }
    
    boolean onWord() {
	char c = code.charAt(codePointer);
	return Character.isJavaLetterOrDigit(c);
    }
    
    /**
     * A '/' opens a span only when followed by '/' or '*', so a division sign is treated as a
     * symbol.
     */
    boolean onBeginningOfPair() {
	switch (code.charAt(codePointer)) {
	case '{': case '[': case '(': case '"': case '\'':
	    return true;
	case '/':
	    if (codePointer + 1 == codeLength)
		return false;
	    switch (code.charAt(codePointer+1)) {
	    case '/': case '*':
		return true;
	    }
	    return false;
	}
	return false;
    }
    
    boolean onEndOfPair() {
	switch (code.charAt(codePointer)) {
	case '}': case ']': case ')': 
	    return true;
	case '*':
	    if (codePointer + 1 == codeLength)
		return false;
	    switch (code.charAt(codePointer+1)) {
	    case '/':
		return true;
	    }
	    return false;
	}
	return false;
    }
    
    /**
     * Unlike nextExpression, this skips any text before the next opener, and it throws if a closer
     * comes first.
     */
    public boolean nextPair() throws DescriptionException {
	startPoint = codePointer;
	while (codePointer < codeLength 
	      && onBeginningOfPair() == false) {
	    if (onEndOfPair()) {
		throw new DescriptionException("unmatched balance");
	    }
	    codePointer++;
	}
	keyPoint = codePointer; // sharp point is key point
	if (codePointer >= codeLength) {
	    endPoint = codePointer;
	    code = null; codeLength = 0;
	    return false;
	}
	skipPair();
	endPoint = codePointer;
	return true;
    }
    
    /**
     * Dispatches on the opening character and leaves codePointer just past the matching close; it
     * returns false if the character opens nothing.
     */
    boolean skipPair() throws DescriptionException {
	switch (code.charAt(codePointer)) {
	case '{':
	    codePointer++;
	    skipPair('}');
	    return true;
	case '[':
	    codePointer++;
	    skipPair(']');
	    return true;
	case '(':
	    codePointer++;
	    skipPair(')');
	    return true;
	case '/':
	    codePointer++;
	    switch (code.charAt(codePointer++)) {
	    case '*':
		for (; codePointer < codeLength 
		    && (codePointer = code.indexOf("*/", codePointer)+2) > 1; ) {
		    if (code.charAt(codePointer-1) == '/') {
			endPoint = codePointer;
			return true;
		    }
		    codePointer++;
		}
		code = null; codeLength = 0;
		throw new DescriptionException("not found comment end (\"*/\")");
	    case '/':
		// A line comment stops before the line break and does not consume it. Running off the end
		// of the code is accepted.
		for (; codePointer < codeLength; ) {
		    char c = code.charAt(codePointer);
		    if (c == 0x0a || c == 0x0d) return true;
		    codePointer++;
		}
		code = null;
		return true;
	    }
	    return false;
	case '"':
	    codePointer++;
	    skipQuote('"');
	    return true;
	case '\'':
	    codePointer++;
	    skipQuote('\'');
	    return true;
	}
	return false;
    }
    
    /**
     * Nested openers are skipped recursively. A different closer ends the search with an error;
     * for example, ')' inside "[a)" is rejected.
     */
    public boolean skipPair(char endChar) throws DescriptionException {
	for (; codePointer < codeLength; ) {
	    if (code.charAt(codePointer) == endChar) {
		codePointer++;
		return true;
	    } else if (onEndOfPair()) {
		break;
	    } else if (onBeginningOfPair()) {
		skipPair();
	    } else {
		codePointer++;
	    }
	}
	code = null; codeLength = 0;
	throw new DescriptionException("unmatched balance");
    }
    
    /**
     * A backslash always skips the following character, so an escaped quote does not end the
     * literal.
     */
    public boolean skipQuote(char endChar) throws DescriptionException {
	for (; codePointer < codeLength; ) {
	    char c = code.charAt(codePointer);
	    if (c == endChar) {
		codePointer++;
		return true;
	    } else if (c == '\\') {
		codePointer++;
		if (codePointer == codeLength)
		    break;
	    }
	    codePointer++;
	}
	code = null; codeLength = 0;
	throw new DescriptionException("unmatched balance");
    }
    
    //------------------------------
    // report methods
    //------------------------------
    
    public int startPoint() { return startPoint; }
    public int endPoint() { return endPoint; }
    public int keyPoint() { return keyPoint; }
}
