package brileto.util;

import java.io.DataInputStream;

/**
 * Utility that converts the tabs of a source text.
 *
 */
public class TabConverter {
  private static final boolean DEBUG = false;
  private static final boolean JDK102 = true;

  /**
   * Converts a string - considered to be a part of a source -, by replacing
   * its tabs outside of quotes with an exact number of spaces leading to
   * the same column as the tab was in.
   * @param s a string to be converted.
   * @param tabSize the number of columns for each tab.
   * @return a string where the tabs have been replaced by the equivalent number
   * of spaces.
   */
  public static String untabify(String s, int tabSize) {
    TabbedSource text = new TabbedSource(s, tabSize);
    TabbedTextBuffer buffer = new TabbedTextBuffer(tabSize);

    // Only quotes are respected here, so tabs inside comments are expanded too.
    for(; text.hasMoreChar(); ) {
      char c = text.nextChar();

      // After nextChar, text.column is already past a tab, so the spaces fill up to the column the
      // tab reached.
      if(text.inQuote()) buffer.append(c);
      else if(c == '\t') buffer.fillSpace(text.column);
      else buffer.append(c);
    }
    return buffer.toString();
  }

  /**
   * @param s a string to be converted.
   * @param fromTabSize the number of columns for each tab in the given string.
   * @param tabSize the number of columns for each tab in the result.
   * @return a string where the spaces and tabs outside of quotes have been
   * rebuilt for the new tab size.
   */
  public static String convert(String s, int fromTabSize, 
                               int tabSize) {
    TabbedSource text = new TabbedSource(s, fromTabSize);
    TabbedTextBuffer buffer = new TabbedTextBuffer(tabSize);

    char lastChar = '\0';

    for (; text.hasMoreChar(); ) {
      int col = text.column;
      // Read before nextChar, so an opening quote goes through the fill branch and a closing quote
      // is appended unchanged.
      boolean inQuote = text.inQuote();
      char c = text.nextChar();

      if (inQuote) {
        buffer.append(c);
      } else if (c == ' ' || c == '\t') {
        // spaces and tabs are rebuilt from the column of the next character
      } else {
        // Blanks are emitted only before a following character, so trailing blanks outside quotes,
        // including before a line break, are dropped. Tabs are used at column 0, after a tab, or
        // when col is a stop of the new size more than one column away; otherwise spaces.
        if (buffer.column < col) {
          if (buffer.column == 0 || lastChar == '\t' || 
              (col%tabSize == 0 && buffer.column + 1 < col)) {
            buffer.fillTab(col);
          } else {
            buffer.fillSpace(col);
          }
        }
        buffer.append(c);
      }
      lastChar = c;
    }
    return buffer.toString();
  }

  /**
   * get the index in the converted string that corresponds to the given
   * index in s
   */
  public static int index(String s, int index, int tabSize, int fromTabSize) {
    // Argument order differs from convert: tabSize comes before fromTabSize.
    TabbedText text = new TabbedText(s, fromTabSize);

    for (int i = index; --i >= 0  && text.hasMoreChar();) {
      text.nextChar();
    }
    int col = text.column();
    text = new TabbedText(convert(s, fromTabSize, tabSize), tabSize);

    // Finds the first converted index whose column reaches the source column. The result is the
    // next index to read.
    for (; text.hasMoreChar() && text.column < col;) {
      text.nextChar();
    }
    return text.index();
  }

  // converts the lines of the standard input
  public static void main(String[] args) throws Exception {
    // args[0] is the source tab size and args[1] the target. Each line is converted without its
    // line break.
    int fromTabSize = Integer.parseInt(args[0]);
    int tabSize = Integer.parseInt(args[1]);
    DataInputStream in = new DataInputStream(System.in);
    String line;
    
    while ((line = in.readLine()) != null) {
      System.out.println(convert(line, fromTabSize, tabSize));
    }
  }
}
