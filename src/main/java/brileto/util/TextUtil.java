/*
 * Measures how many display columns a string takes, expanding tabs to tab stops and counting wide
 * characters as two columns. getInstance caches one shared instance, built from the class named by
 * the "instance.TextUtil.class" property when that class loads, or a plain TextUtil otherwise.
 */
package brileto.util;

import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;

public class TextUtil {
	private static TextUtil instance;

	public static TextUtil getInstance() {
		if (instance == null) {
			String whichClass = BriletoProperties.getString("instance.TextUtil.class");
			if (whichClass != null) {
				try {
					// Any failure here leaves instance null, so the default below is used.
					instance = (TextUtil) Class.forName(whichClass).newInstance();
				} catch (Exception e) {
					// fall down
				}
			}
			if (instance == null) {
				instance = new TextUtil();
			}
		}
		return instance;
	}

	public int column(String s, int tabSize) {
		int col = 0;
		for (int i = 0, n = s.length(); i < n; ++i) {
			if (s.charAt(i) == '\t') {
				// A tab moves to the next multiple of tabSize: col 5, tabSize 4 gives 9, then 8;
				// col 8 gives 12.
				col += tabSize;
				col = col - col % tabSize;
			} else if (isDoubleWidth(s.charAt(i))) {
				col += 2;
			} else {
				col += 1;
			}
		}
		return col;
	}

	public boolean isDoubleWidth(char c) {
		// ASCII is always one column.
		if (c < 0x80) {
			return false;
		} else if (0x2010 <= c) {
			if (c <= 0x9FFF || 0xF900 <= c && c <= 0xFDFF || 0xFF01 <= c && c <= 0xFF5E
					|| 0xFFE0 <= c && c <= 0xFFE5) {
				return true;
			}
		} else if (0x0391 <= c) {
			// Greek letters and the listed Cyrillic range count as two columns.
			if (c <= 0x03C9 || c == 0x0401 || 0x0410 <= c && c <= 0x044F || c == 0x0451) {
				return true;
			}
		} else if (SystemManager.onJDK1_1) {
			// ¢£§¨¬°±´¶×÷
			switch (c) {
				case 0x00A2:
				case 0x00A3:
				case 0x00A7:
				case 0x00A8:
				case 0x00AC:
				case 0x00B0:
				case 0x00B1:
				case 0x00B4:
				case 0x00B6:
				case 0x00D7:
				case 0x00F7:
					return true;
			}
		}
		return false;
	}
}
