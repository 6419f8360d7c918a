package brileto.util;

/**
 * Manage a text containing tabulation.
 * 
 */
class TabbedText extends ColumnManager {
  /**
   * The <I>String</I> that the class has to manage.
   */
  String text;
  /**
   * The number of characters in the <I>String</I>.
   */
  int length;
  /**
   * The index in the <I>String</I> where the next character is.
   */
  int current;

  /**
   * Build a new TabbedText object and initialize both
   * the managed text and the number of columns for the tabulations.
   * @param s is the String to manage.
   * @param tabSize is the number of columns each tabulation represent.
   */
  public TabbedText(String s, int tabSize) {
    super(tabSize);
    text = s;
    length = text.length();
  }

  /**
   * Indicate whether the String has still some character to read.
   * @return true if some characters remains, false if we reach the end.
   */
  public boolean hasMoreChar() {
    // current starts at 0 and only grows.
    return current < length;
  }

  /**
   * get the character, which corresponds to the current position, and moves
   * to the next character.
   * @return the following character to read in the text.
   */
  public char nextChar() {
    // Each character passes through add so the column follows it. Reading past the end throws
    // StringIndexOutOfBoundsException.
    return add(text.charAt(current++));
  }

  /**
   * get the current index (next index to read) in the String.
   * @return an integer having the index of the next character.
   */
  public int index() {
    // Equals the number of characters consumed.
    return current;
  }
}
