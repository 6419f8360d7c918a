package brileto.util;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

import brileto.sys.CodePath;
import brileto.sys.SourceFileManager;

public
class GrepInternalExpression
extends Grep
{
	public synchronized
	void run()
	{
		executing();
		// The trimmed literal only places the column of a hit, so it is computed once per run.
		this.trimmedPattern= trimRegexp(getPattern());
		this.patternLength= this.trimmedPattern.length();
		this.head= new GrepPattern(CodeConverter.toBytes(getPattern()));

		for (Enumeration f= this.files.elements(); f.hasMoreElements(); ) {
			SourceFileManager sfm= (SourceFileManager) f.nextElement();
			try {
				FileInputStream in= new FileInputStream(sfm.absolutePath());
				int size= in.available();
				final byte[] data= new byte[size];
				in.read(data);
				in.close();
				grep(data, sfm);
			} catch (Exception ex) {
				System.err.println("internal grep caught Exception:\n" + ex.getMessage());
				aborted(ex);
			}
		}
		finished(0);
	}
	
	protected
	void grep(byte[] data, SourceFileManager sfm)
	{
		int cursor= 0; // point to 1st character of line (inclusive)
		int lineNumber= 1;

		for (int i= 0; i <= data.length; i++) {
			int eol;
			// "\n", "\r" and "\r\n" each end one line. The pair counts once because i steps over
			// its '\n'. The end of the data ends the last line.
			switch (i < data.length ? data[i] : '\n') {
			case '\n':
				eol= i;
				break;
				
			case '\r':
				eol= i;
				if (i+1 < data.length && data[i+1] == '\n')
					i++;
				break;
				
			default:
				continue;
			}

			// Empty lines are not searched but are still counted.
			if (eol > cursor) {
				int match;
				int columnNumber= -1;
				if ((match= this.head.grep(data, cursor, eol - 1)) != -1) {
					try {
						String lineString= CodeConverter.toString(data, cursor, eol - cursor);
						// Subtracting cursor turns the match position into an offset within the
						// line. The column is -1 when the literal does not occur from there.
						columnNumber= lineString.indexOf(this.trimmedPattern, match - cursor);
						String sourceLocation= sfm.path() + ":" + lineNumber + ":" + lineString;
						addResult(new CodeLocation(sfm.absolutePath(), lineNumber,
												   sourceLocation, columnNumber, this.patternLength));
					} catch (CodeLocationException ex) {
						addMessage("fail toIndex search location " + sfm.absolutePath() + ":" + lineNumber + ", sorry.\n");
					}
				}
			}
			lineNumber++;
			// The next line starts past the terminator, including the '\n' of a "\r\n".
			cursor= i+1;
		}
	}
	
	/**
	 * get pure string from regexp pattern.
	 * for instance, if pattern is "prt$" then return "prt";
	 * if pattern is "Prt[^\\]" then return "Prt";
	 * return pattern itself if removing regexp chars from them does not make sense.
	 * FIXME: not currently implemented completely.
	 */
	protected
	String trimRegexp(String pattern)
	{
		int start= skipEgrepChars(pattern, 0);
		if (start < 0) // all chars in pattern are regexp chars
			return pattern;
		if (pattern.charAt(start) == '\\') // skip '\\'
			start++;
		int end= indexOfEgrepChar(pattern, start + 1);
		if (end < 0)
			end= pattern.length();
		return pattern.substring(start, end);
	}

	private Vector files; // source files searched
	private static final String egrepChars= ".*^$[]+?|";
	protected String trimmedPattern;
	protected int patternLength;
	protected GrepPattern head;
	
	/**
	 * if transparent portion is empty, return negative value;
	 * if c is special character, return 1;
	 * if pattern[i..] is group or escape sequence consisting of special characters, return non-0;
	 * if pattern[i] is not an egrep character, return 0.
	 * transparent means no special interpretation by egrep program.
	 */
	private static
	int isEgrepChar(String pattern, int i)
	{
		int maxLength= pattern.length();
		if (i >= maxLength) return -1;
		char c= pattern.charAt(i);
		if (c == '\\') {
			int start= i + 1;
			if (start >= maxLength) return 1; // just escape character
			// Here an escape and the character it escapes are treated as special as a unit, so
			// trimRegexp skips both.
			if (pattern.charAt(start) != '(') return 2; // escape character and the escaped character
			int offset= start + 1;
			int groupEnd;
			do {
				groupEnd= pattern.indexOf('\\', offset) + 2;
				if (groupEnd < 2 || groupEnd >= maxLength) return maxLength - i;
				offset= groupEnd;
			}
			while (pattern.charAt(groupEnd - 1) != ')');
			return groupEnd - i;
		} else if (c == '[') {
			int offset= i + 2; // skip [ and the first member
			if (offset >= maxLength) return maxLength - i;
			int groupEnd;
			do {
				groupEnd= pattern.indexOf(']', offset) + 1;
				if (groupEnd <= 0 || groupEnd >= maxLength) return maxLength - i;
				offset= groupEnd;
			}
			while (pattern.charAt(groupEnd - 2) == '\\');
			return groupEnd - i;
		}
		return ((egrepChars.indexOf(c) >= 0) ? 1 : 0);
	}
	
	private static
	int indexOfEgrepChar(String pattern, int start)
	{
		int maxLength= pattern.length();
		for (int i= start; i < maxLength; i++) {
			int tlen= isEgrepChar(pattern, i);
			if (tlen > 0) return i;
			if (tlen < 0) return -1;
		}
		return -1;
	}
	
	private static
	int skipEgrepChars(String pattern, int start)
	{
		int maxLength= pattern.length();
		for (int i= start; i < maxLength; ) {
			int tlen= isEgrepChar(pattern, i);
			if (tlen < 0) return -1;
			if (tlen == 0) return i;
			i+= tlen;
		}
		return -1;
	}
	
	public
	void setCodePath(CodePath codePath)
	{
		super.setCodePath(codePath);
		// The file list is fixed when the code path is set, and run() searches exactly these
		// files.
		this.files= getSources(codePath);
	}
}
