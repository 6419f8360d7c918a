package brileto.util;

import brileto.sys.SourceFileManager;

public
class GrepInternalJava
extends GrepInternalExpression
{
	protected
	void grep(byte[] data, SourceFileManager sfm)
	{
		int state= NORMAL;
		int cursor= 0; // point to 1st character of line (inclusive)
		int eol= 0; // end of the code portion to search (exclusive); kept across comment lines
		int lineNumber= 1;

		for (int i= 0; i <= data.length; i++) {
			switch (i < data.length ? data[i] : '\n') {
			case '\n':
				// In NORMAL state the line end closes the code range; after a // comment eol stays
				// at the slashes, so for "int a; // x" only "int a; " is searched.
				if (state == NORMAL) {
					eol= i;
					break;
				}
				if (state == LINE_COMMENT)
					state= NORMAL;
				break;
				
			case '\r':
				if (state == NORMAL)
					eol= i;
				else if (state == LINE_COMMENT)
					state= NORMAL;
				if (i+1 < data.length && data[i+1] == '\n')
					i++;
				break;

			case '/':
				if (i + 1 < data.length) {
					if (data[i+1] == '/') {
						state= LINE_COMMENT;
						eol= i;
						continue;
					}
					if (data[i+1] == '*') {
						state= BLOCK_COMMENT;
						eol= i;
						continue;
					}
					if (i > 0 && data[i-1] == '*') {
						state= NORMAL;
						cursor= i + 1;
					}
				}
				continue;

			default:
				continue;
			}

			if (eol > cursor) {
				int match;
				int columnNumber= -1;
				if ((match= this.head.grep(data, cursor, eol - 1)) != -1) {
					try {
						String lineString= CodeConverter.toString(data, cursor, eol - cursor);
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
			cursor= i+1;
		}
	}
	
	private static final int NORMAL= 0;
	private static final int LINE_COMMENT= 1;
	private static final int BLOCK_COMMENT= 2;
}
