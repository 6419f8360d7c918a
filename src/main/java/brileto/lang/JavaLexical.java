/*
 * Static checks that return the first position in a string that cannot be part of a Java
 * identifier, or -1 if there is none.
 */
package brileto.lang;

public class JavaLexical {
    //  文字列を走査して、先頭に最も近い不正な文字が見つかった位置を返す。
    // - 不正な文字が見つからなければ -1 を返す。
    // - 文字列は "" の場合もありえる。
    public static int isIdentifier(String string) {
	return isIdentifier(string, 0, string.length());
    }
    
    /**
     * Returns the first invalid position whose character does not appear in immune.
     */
    public static int isIdentifier(String string, String immune) {
	int len = string.length();
	int p = 0;
	for (int i = 0; (p = isIdentifier(string, i, len)) >= 0; i++) {
	    if (immune.indexOf(string.charAt(p)) < 0) {
		return p;
	    }
	}
	return -1;
    }
    
    public static int isIdentifier(String string, int start, int end) {
	if (end == 0) { // empty string
	    return -1;
	}
	// The letter-only rule for the first character applies only when the scan starts at 0.
	if (start == 0 && !Character.isJavaLetter(string.charAt(0))) {
	    return 0;
	}
	for (int i = start; i < end; i++) {
	    if (!Character.isJavaLetterOrDigit(string.charAt(i))) {
		return i;
	    }
	}
	return -1;
    }
}
