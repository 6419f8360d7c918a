package brileto.util;

import java.io.IOException;

import brileto.sys.BriletoFile;

/**
 * A span of a source file: the char offsets of the file's text as
 * CodeConverter decodes it, and its first and last lines (1-based,
 * inclusive).
 */
public class SourceCodeRange {
  protected int startPoint;
  protected int endPoint;
  protected int startLine;
  protected int endLine;

  public SourceCodeRange(int start, int end, int startLine, int endLine) {
    this.startPoint = start;
    this.endPoint = end;
    this.startLine = startLine;
    this.endLine = endLine;
  }

  /**
   * A span without lines, such as an entry of a change file.
   */
  public SourceCodeRange(int start, int end) {
    this(start, end, 0, -1);
  }

  public SourceCodeRange(SourceCodeRange range) {
    this(range.startPoint, range.endPoint, range.startLine, range.endLine);
  }

  public int startPoint() { return startPoint; }
  public int endPoint() { return endPoint; }
  public int startLine() { return startLine; }
  public int endLine() { return endLine; }

  public int length() {
    return endPoint - startPoint;
  }

  /**
   * Returns the code of this span in the file, or "" when it cannot be read.
   */
  public String getCode(BriletoFile file) {
    try {
      return CodeConverter.toString(file).substring(startPoint, endPoint);
    } catch (IOException e) {
      return "";
    }
  }

  public boolean isChanged() {
    return false;
  }

  public void synced() {
  }

  public void dispose() {
  }
}
