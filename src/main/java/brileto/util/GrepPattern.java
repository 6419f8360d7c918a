/*
 * Matches a byte pattern against a range of a byte array, supporting '.', 'x*', 'x+', 'x?',
 * bracket classes, backslash escapes and a leading '^' or trailing '$' anchor. The constructor
 * strips the anchor, and parse rewrites each operator into a negative id that indexes expr, so
 * pattern becomes a sequence of elements in which literal bytes are non-negative. grep then runs
 * one of three scanners. Each scanner walks the text and asks eval for a per-element result code,
 * which tells it to advance the element, the text position or both, or to backtrack.
 */
package brileto.util;

final class GrepPattern {
  /**
   * Parsed element sequence: non-negative bytes are literals, and a value -k refers to expr[k-1].
   */
  private byte[] pattern;

  int length;
  /**
   * 0 for an unanchored search, otherwise ON_START or ON_END.
   */
  private int engine;
  private byte[][] expr;

  static final int ON_START = 1;
  static final int ON_END = 2;

  GrepPattern(byte[] pattern) {
    // Copies the caller's bytes because parse edits the array in place; the pattern needs at least
    // one byte or the anchor check throws.
    this.pattern = new byte[pattern.length];
    System.arraycopy(pattern, 0, this.pattern, 0, pattern.length);

    if (this.pattern[0] == '^') {
      engine = ON_START;
      this.pattern = removeElementAt(this.pattern, 0);
    }
    else if (this.pattern[this.pattern.length - 1] == '$') {
      engine = ON_END;
      this.pattern = removeElementAt(this.pattern, this.pattern.length - 1);
    }
    this.pattern = parse(this.pattern);
    // length counts parsed elements, e.g. "a*b" parses to two elements, the '*' id and 'b'.
    length = this.pattern.length;
  }

// 特殊文字を0未満の値(式のid)に置き換え、式の内容を expr に格納する
//   expr[id] の1要素目に式の種類 ('.', '*', '?', '[') を、それ以後に式に必要なデータを書き込む
//   'x*', 'x?' は直前の文字 x を式に取り込み、x を pattern から取り除く
//   'x+' は x を残したまま、x* と同じ式を置く
//   '[...]' は ']' までの内容を式に取り込む
//   '\' は取り除かれ、次の文字はそのまま文字として扱われる

  byte[] parse(byte[] pattern) {
    int idx = 0;
    expr = new byte[pattern.length][0];
    for (int i = 0; i < pattern.length; i++) {
      switch (pattern[i]) {
      case '*':
        // Ids are numbered from 1 so that -idx is negative and cannot be mistaken for a literal;
        // expr[idx-1] holds the definition.
        idx++;
        pattern[i] = (byte)-idx;
        expr[idx-1] = new byte[2];
        expr[idx-1][0] = '*';
        // Steps back to the operand byte, which becomes the '*' operand and is removed, so the id
        // slides into position i.
        expr[idx-1][1] = pattern[--i];
        pattern = removeElementAt(pattern, i);
        break;
      case '+':
        idx++;
        pattern[i] = (byte)-idx;
        expr[idx-1] = new byte[2];
        expr[idx-1][0] = '*';
        // '+' keeps its operand as a required element and adds a repeating copy after it, e.g.
        // "ab+" becomes 'a', 'b', id.
        expr[idx-1][1] = pattern[i-1];
        break;
      case '.':
        idx++;
        pattern[i] = (byte)-idx;
        expr[idx-1] = new byte[1];
        expr[idx-1][0] = '.';
        break;
      case '?':
        idx++;
        pattern[i] = (byte)-idx;
        expr[idx-1] = new byte[2];
        expr[idx-1][0] = '?';
        expr[idx-1][1] = pattern[--i];
        pattern = removeElementAt(pattern, i);
        break;
      case '[':
        idx++;
        pattern[i] = (byte)-idx;
        int close;
        // close stops at the first ']' or at the array end.
        for (close = i; close < pattern.length && pattern[close] != ']'; close++);
        int len = close - i;
        expr[idx-1] = new byte[len];
        expr[idx-1][0] = '[';
        // Copies the bytes between '[' and ']' after the tag byte; removeElements then drops them
        // together with the ']'.
        System.arraycopy(pattern, i + 1, expr[idx-1], 1, len - 1);
        pattern = removeElements(pattern, i + 1, len);
        break;
      case '\\':
        // After removal the escaped byte sits at i, and the loop's i++ skips it, so it is never
        // treated as an operator.
        pattern = removeElementAt(pattern, i);
        break;
      default:
        break;
      }
      if (pattern[i] < 0) {
	System.out.println("expr " + (char)(expr[idx-1][0]) + " id " + pattern[i] + CodeConverter.toString(expr[idx-1]));
      }
    }

    return pattern;
  }

  int grep(byte[] b, int offset, int length) {
    switch (engine) {
    case 0: // default
      return indexOf(b, offset, length, this);
    case ON_START:
      return startsWith(b, offset, length, this);
    case ON_END:
      return endsWith(b, offset, length, this);
    default:
      return indexOf(b, offset, length, this);
    }
  }

  int eval(int position, byte c) {
    return (pattern[position] < 0)
      ? expr(pattern[position], c)
      : c == pattern[position] ? 0 : -1;
  }

  /* 0: 条件が成立 */
  /* 1: '*' の文字が一致 (同じ要素のまま次の文字へ) */
  /* 2: '*' が一致しない (文字を消化せず次の要素へ) */
  /* 3: '*' の式が一致 (位置を記録し、文字を消化せず次の要素へ) */
  /* 4: '?' の文字が一致しない */
  /* -1: 条件が不成立 */

  int expr(byte id, byte c) {
    try {
      // Id -1 maps to expr[0], -2 to expr[1] and so on.
      int idx = -id - 1;
      switch(expr[idx][0]) {
      case '.':
        return 0;
      case '*':
	id = expr[idx][1];
	// An operand that is itself an id, such as '.' in ".*", yields 3 on a match so the scanner
	// records a backtrack point.
	if (id < 0)
	  return (expr(id, c) == 0) ? 3 : 2;
        return (c == id) ? 1 : 2;
      case '?':
        id = expr[idx][1];
	return (id < 0)
	  ? expr(id, c)
	  : (c == id) ? 0 : 4;
      case '[':
	boolean inverse = (expr[idx][1] == '^');
	for (int i = inverse ? 2 : 1; i < expr[idx].length; i++) {
          switch (expr[idx][i]) {
          case '\\':
            if (++i < expr[idx].length) {
              if (c == expr[idx][i]) return inverse ? -1 : 0;
	    }
            break;
          case '-':
	    // Range ends are excluded here, but as listed bytes they are matched by the default
	    // branch, so "a-z" accepts 'a' through 'z'.
	    if (c > expr[idx][i-1] && c < expr[idx][i+1])
              return inverse ? -1 : 0;
	    break;
	  default:
	    if (c == expr[idx][i]) return inverse ? -1 : 0;
	    break;
	  }
        }
        return inverse ? 0 : -1;
      }
    }
    catch (ArrayIndexOutOfBoundsException e) {}
    return -1;
  }

  /* 一致した部分の先頭位置を返す。見つからなければ -1 */

  static final int indexOf(byte[] text, int offset, int length, GrepPattern key) {
    // i is the current element, end the text position where the current attempt began, and before
    // the element index saved when a repeated id last matched (code 3).
    int i = 0;
    int before = 0;
    int end = 0;

    if (key.length == 0)
      return 0;
    // length is used as the last index read, inclusive.
    for (int pos = offset; pos <= length; pos++) {
      switch (key.eval(i, text[pos])) {
      case -1:                /* 条件不成立 */
        // After a partial match fails, pos returns to end, the loop's pos++ retries from the next
        // byte, and i resumes at before.
        if (i > 0)
          pos = end;
        i = before;
        before = 0;
        break;
      case 0:                 /* 条件が成立 */
        if (i == 0) {
          end = pos;
	}
	i++;
	break;
      case 1:                 /* '*' の文字が一致 (同じ要素のまま次の文字へ) */
        break;
      case 2:                 /* '*' を抜けて次の要素へ (文字は消化しない) */
      case 4:                 /* '?' の文字が一致しない (文字は消化しない) */
        if (i == 0)
          end = pos;
	i++;
	// Codes 2 and 4 move to the next element without consuming the byte, hence pos-- against the
	// loop's pos++.
	pos--;
	break;
      case 3:                 /* 条件が成立（発見した条件数を記録、消化しない） */
	before = i;
	end = pos;
	i++;
	pos--;
	break;
      default:
        if (i > 0)
          pos = end;
        i = before;
        before = 0;
        break;
      }
      // E.g. "ab" in "xab" with offset 0 and length 2: 'x' fails at element 0, 'a' matches with
      // end=1, 'b' matches, and i reaches 2, so 1 is returned.
      if (i >= key.length)
        return end;
    }
    return -1;
  }

  /**
   * Returns 0 when the pattern matches from offset onward and -1 otherwise; a failure backtracks
   * only to a position recorded by code 3, and with none recorded it returns -1 at once.
   */
  static final int startsWith(byte[] text, int offset, int length, GrepPattern key) {
    int i = 0;
    int before = 0;
    int end = 0;

    if (key.length == 0)
      return 0;
    for (int pos = offset; pos <= length; pos++) {
      switch (key.eval(i, text[pos])) {
      case -1: /* 条件不成立 */
        if (end > 0) {
          pos = end;
          i = before;
          before = end = 0;
        }
        else {
	  return -1;
	}
        break;
      case 0:
        i++;
        if (i >= key.length) {
          return 0;
	}
	break;
      case 1:  /* '*' の文字が一致 (同じ要素のまま次の文字へ) */
        break;
      case 2:
        i++;
        pos--;
	break;
      case 4:
        // A final '?' that does not match still completes the pattern, since the optional element
        // may be absent.
        if (++i >= key.length)
          return 0;
        pos--;
	break;
      case 3:
	before = i;
        end = pos;
        i++;
        pos--;
	break;
      default:
        if (end > 0) {
          pos = end;
	  i = before;
	  before = end = 0;
	} else {
	  return -1;
	}
        break;
      }
    }
    return -1;
  }

  /**
   * Scans backward from length with elements taken last to first, and returns the text index where
   * the match begins.
   */
  static final int endsWith(byte[] text, int offset, int length, GrepPattern key) {
    int i = key.length - 1;
    int before = i;
    int end = length;

    if (key.length == 0)
      return 0;
    for (int pos = length; pos >= offset; pos--) {
      switch (key.eval(i, text[pos])) {
      case -1:
        if (end < length) {
          pos = end;
          i = before;
          before = key.length - 1;
          end = length;
        } else {
	   return -1;
	}
        break;
      case 0:
        i--;
        if (i < 0) {
	  return pos;
	}
	break;
      case 1:
        break;
      case 2:
        i--;
        pos++;
        break;
      case 4:
        if (--i < 0)
          return pos + 1;
        pos++;
        break;
      case 3:
        before = i;
	end = pos;
        i--;
	pos++;
	break;
      default:
        if (end < length) {
          pos = end;
          i = before;
          before = key.length - 1;
          end = length;
        } else {
	  return -1;
	}
        break;
      }
    }
    return -1;
  }

  static final byte[] removeElementAt(byte n[], int idx) {
    return removeElements(n, idx, 1);
  }

  static final byte[] removeElements(byte n[], int idx, int num) {
    // E.g. removing 2 bytes at idx 1 from five keeps n[0] and n[3..4] in a three-byte result; idx
    // 0 and idx equal to the new length take the single-copy branches.
    byte[] n1 = new byte[n.length - num];
    if (idx == 0) {
      System.arraycopy(n, num, n1, 0, n1.length);
    } else if (idx == n1.length) {
      System.arraycopy(n, 0, n1, 0, n1.length);
    } else {
      System.arraycopy(n, 0, n1, 0, idx);
      System.arraycopy(n, idx + num, n1, idx, n1.length - idx);
    }
    return n1;
  }
}
