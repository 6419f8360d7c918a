/*
 * Builds output text while tracking its column, padding to a target column with spaces or tabs.
 */
package brileto.util;

class TabbedTextBuffer extends ColumnManager {
  private StringBuffer buffer;

  public TabbedTextBuffer(int tabSize) {
    super(tabSize);
    buffer = new StringBuffer();
  }

  public void append(char c) {
    buffer.append(add(c));
  }

  public void fillSpace(int col) {
    for(int i = col - column; --i >= 0; ) append(' ');
  }

  public void fillTab(int col) {
    // col2 rounds col down to a tab stop, e.g. width 4 and col 10 give tabs up to 8, then two
    // spaces.
    int col2 = col - col%tabWidth;

    for(; column < col2; ) append('\t');
    if(col2 < col) fillSpace(col);
  }

  public String toString() {
    return buffer.toString();
  }
}
