package brileto.lang;

import java.io.IOException;

import brileto.sys.BriletoFile;
import brileto.util.CodeConverter;

//
// Java 言語で記述されたコードから記述 (description) を読み取るためのツール。
//
public class CodeReader {
    /**
     * Units nested deeper than this are still scanned for balance, but their text is never
     * collected and they are never returned.
     */
    private int nestMax; // 読み取る記述単位の最大のネスト
    private boolean needSentence; // 文を必須にするか
    //
    // code
    //
    private String code; // 読み取り対象のコード
    private int codeLength; // code の長さ
    private int codePointer; // 次に読み取るべき code のインデックス

    //
    // line numbers
    //
    private int lineNumber = 1; // 次に読み取るべき行番号
    private int beginningOfLinePointer; // 次に読み取るべき行の開始インデックス
    
    //
    // description
    //
    private int descriptionPointer; // description の開始インデックス
    private StringBuffer description 
	= new StringBuffer(160); // 記述
    
    //
    // points
    //
    private int startPoint; // 次に読み取る記述の開始位置
    private int endPoint; // 次に読み取る記述の終了位置
    private int startLine = 1; // 次に読み取る記述の開始行
    private int endLine = 1; // 次に読み取る記述の終了行
    private int keyPoint; // 次に読み取る { ; } のインデックス
    
    private int nest; // ネストレベル
    private int parenthesis; // '(' ')' のネストレベル

    private boolean inComment = false; // Java 言語のコメント内か。
    private char inQuote; // 文字・文字列のクォーテーション内か。'  " 以外は不可。
    
    private static final boolean DEBUG = false;
    
    //------------------------------
    // コンストラクタ
    //------------------------------
    
    // ファイルを読み取って記述を読み取るコンストラクタ。
    public CodeReader(BriletoFile file) throws IOException {
	// Reading from a file reports up to two levels of nesting; reading from a string reports one.
	this(file, 2, true);
    }
    
    public CodeReader(BriletoFile file, int nestMax, boolean needSentence) 
	throws IOException {
	this.nestMax = nestMax;
	this.needSentence = needSentence;
	code = ""; codeLength = 0;
	code = CodeConverter.toString(file);
	codeLength = code.length();
    }
    
    // code 文字列を読み取って記述を読み取るコンストラクタ。
    public CodeReader(String code) {
	this(code, 1, true);
    }
    
    public CodeReader(String code, int nestMax, boolean needSentence) {
	this.nestMax = nestMax;
	this.needSentence = needSentence;
	this.code = code;
	codeLength = this.code.length();
    }
    
    //------------------------------
    // penetrant method
    //------------------------------
    
    // return nest description.  if there is not more description, return -1.
    public int nextDescription() throws DescriptionException { 
	return nextDescription(needSentence); 
    }
    
    // return nest description.  if there is not more description, return -1.
    public int nextDescription(boolean needSentence) 
	throws DescriptionException { 
	// After the end of input has been reached, code is null, so every later call returns -1.
	if (code == null) return -1;
	resetDescription();
	// A ';' counts as a sentence end only at the parenthesis depth this call began at, so the ';'
	// inside "for (i = 0; i < n; i++)" does not end a sentence.
	int parenthesisIsGroup = parenthesis;
	while (codePointer < codeLength) {
	    char c = code.charAt(codePointer);
	    // Each whitespace or control character flushes the pending text into description. CR, LF
	    // and CR LF each count as one line.
	    if (c <= ' ') {
		if (descriptionPointer < codePointer 
		   && inComment == false && inQuote == 0) // (is in comment or quote?)
		    setDescription();
		codePointer++;
		// Line breaks inside comments and quotes are counted too.
		if (c == 0x0a) {
		    beginningOfLinePointer = codePointer;
		    lineNumber++;
		} else if (c == 0x0d) {
		    if (codePointer < codeLength
		       && code.charAt(codePointer) == 0x0a)
			codePointer++;
		    beginningOfLinePointer = codePointer;
		    lineNumber++;
		}
		if (inComment == false && inQuote == 0) // (is in comment or quote?)
		    descriptionPointer = codePointer;
		continue;
	    }
	    if (inComment == true) {
		codePointer++;
		if (c == '*'
		   && codePointer < codeLength
		   && code.charAt(codePointer) == '/') { // (skip a comment end)
		    codePointer++;
		    inComment = false;
		    descriptionPointer = codePointer;
		}
		continue;
	    }
	    if (inQuote != 0) {
		codePointer++;
		if (c == inQuote) {
		    inQuote = 0;
		} else if (c == '\\' && codePointer < codeLength) {
		    codePointer++; // (skip next escape code)
		}
		continue;
	    }
	    if (c == '/' && codePointer+1 < codeLength
	       && code.charAt(codePointer+1) == '/') { // (skip a line comment)
		setDescription(); // text before the comment is description
		codePointer+=2;
		nextLine();
		descriptionPointer = codePointer;
		continue;
	    }
	    if (c == '/' && codePointer+1 < codeLength
	       && code.charAt(codePointer+1) == '*') { // (begin a comment)
		setDescription(); // text before the comment is description
		codePointer+=2;
		inComment = true;
		continue;
	    }
	    if (c == '"' || c == '\'') { // (begin a quote)
		codePointer++;
		inQuote = c;
		continue;
	    }
	    if (c == ';' && parenthesis == parenthesisIsGroup) { // found a sentence
		if (needSentence == true)
		    setDescription(); // sentence is description
		keyPoint = codePointer;
		codePointer++;
		adjustEndPoint();
		// The value returned is the level the sentence sits at. Sentences deeper than nestMax, or
		// any sentence when needSentence is false, are dropped and scanning goes on.
		if (needSentence == true && nest <= nestMax) return nest;
		resetDescription(); // beginning is next description startPoint
		continue;
	    }
	    if (c == '{') { // found a begin of compound statement
		setDescription(); // head part is description
		keyPoint = codePointer;
		codePointer++;
		adjustEndPoint();
		nest++;
		// The value returned is the level just entered. Its head text, such as "class A", is in
		// description.
		if (nest <= nestMax) return nest;
		resetDescription(); // beginning is description startPoint
		continue;
	    }
	    if (c == '}') { // found a end of compound statement
		// A closing brace starts a unit with an empty description.
		startPoint = codePointer;
		startLine = lineNumber;
		keyPoint = codePointer;
		codePointer++;
		adjustEndPoint();
		description.setLength(0);
		nest--;
		if (nest < 0) throw new DescriptionException("too many close brace");
		// Closing braces of levels deeper than nestMax are skipped. Otherwise the level after the
		// close is returned.
		if (nest >= nestMax) continue;
		return nest;
	    }
	    if (c == '(') { // found a begin parenthesis
		codePointer++;
		parenthesis++;
		continue;
	    }
	    if (c == ')') { // found a end parenthesis
		codePointer++;
		parenthesis--;
		if (parenthesis < 0) 
		    throw new DescriptionException("too many close parentheses");
		continue;
	    }
	    codePointer++;
	}
	setDescription(); // document end is description
	// code is cleared before the checks, so a later call returns -1 even after one of these
	// exceptions.
	code = null;
	if (inComment)
	    throw new DescriptionException("not found end of comment");
	if (inQuote == '\'')
	    throw new DescriptionException("not found end of single quote");
	if (inQuote == '"')
	    throw new DescriptionException("not found end of double quote");
	if (nest != 0) {
	    throw new DescriptionException("not found matching close brace");
	}
	// Text after the last ';' or '}' is an error, for example a trailing "int a" with no ';'.
	if (description().length() != 0) 
	    throw new DescriptionException("syntax error near the end");
	endPoint = codeLength;
	endLine = lineNumber;
	// The end of input is reported as -1, with endPoint set to the length of the code.
	nest = -1;
	return nest;
    }
    
    //------------------------------
    // implementation method
    //------------------------------
    
    private void resetDescription() {
	startPoint = endPoint;
	startLine = lineNumber;
	description.setLength(0);
    }
    
    private void setDescription() {
	// Text at levels deeper than nestMax is discarded, but descriptionPointer still moves past it.
	// Each piece is trimmed and followed by one space, so a non-empty description ends with a
	// space.
	if (descriptionPointer < codePointer && nest <= nestMax) {
	    String descript = code.substring(descriptionPointer, codePointer).trim();
	    if (descript.length() > 0) {
		description.append(descript);
		description.append(' ');
	    }
	}
	descriptionPointer = codePointer;
    }
    
    /**
     * Extends the unit over what follows its key character on the same line: spaces, extra ';' and
     * one comment. If the next code starts on a later line, endPoint is the start of that line. If
     * it starts on the key's line, endPoint stops just before it.
     */
    private void adjustEndPoint() {
	boolean onBeginOfLine = true;
	for (; codePointer < codeLength; ) {
	    char c = code.charAt(codePointer);
	    if (inComment) {
		codePointer++;
		if (c == '*'
		   && codePointer < codeLength
		   && code.charAt(codePointer) == '/') { // (skip a comment end)
		    codePointer++;
		    inComment = false;
		}
	    } else if (onBeginOfLine && c == '/' && codePointer+1 < codeLength
		      && code.charAt(codePointer+1) == '/') { // (comment)
		// A line comment after the key is absorbed together with its line break.
		nextLine();
		onBeginOfLine = false;
	    } else if (onBeginOfLine && c == '/' && codePointer+1 < codeLength
		      && code.charAt(codePointer+1) == '*') { // (begin a comment)
		// A block comment that starts on the key's line is absorbed, even when it spans several
		// lines.
		codePointer += 2;
		inComment = true;
	    } else if (c > ' ' && c != ';') { // ( char is not space nor ';' )
		if (onBeginOfLine) {
		    // keyCharacter is found by on beginning of line.
		} else {
		    descriptionPointer = codePointer;
		    endPoint = beginningOfLinePointer;
		    // The line break that was passed belongs to this unit, so the unit ends on the line
		    // before.
		    endLine = lineNumber - 1;
		    return;
		}
		break;
	    } else {
		codePointer++;
	    }
	    if (c == 0x0a) {
		onBeginOfLine = false;
		beginningOfLinePointer = codePointer;
		lineNumber++;
	    } else if (c == 0x0d) {
		if (codePointer < codeLength
		   && code.charAt(codePointer) == 0x0a)
		    codePointer++;
		onBeginOfLine = false;
		beginningOfLinePointer = codePointer;
		lineNumber++;
	    }
	}
	descriptionPointer = codePointer;
	endPoint = codePointer;
	endLine = lineNumber;
    }
    
    /**
     * Moves past the next CR, LF or CR LF, or to the end of the code, and updates the line start.
     */
    protected void nextLine() {
	for (; codePointer < codeLength; ) {
	    char c = code.charAt(codePointer);
	    if (c == 0x0a) {
		codePointer++; lineNumber++;
		break;
	    } else if (c == 0x0d) {
		codePointer++;
		if (codePointer < codeLength 
		   && code.charAt(codePointer) == 0x0a)
		    codePointer++;
		lineNumber++;
		break;
	    }
	    codePointer++;
	}
	beginningOfLinePointer = codePointer;
    }
    
    //------------------------------
    // information
    //------------------------------
    
    public String description() { 
	// Control characters are replaced with spaces in the buffer itself, not only in the returned
	// string.
	int n = description.length();
	for (; --n >= 0; ) {
	    if (description.charAt(n) < ' ')
		description.setCharAt(n, ' ');
	}
	return description.toString();
    }
    
    public int startPoint() { return startPoint; }
    public int endPoint() { return endPoint; }
    public int startLine() { return startLine; }
    public int endLine() { return endLine; }
    public int keyPoint() { return keyPoint; }
}
