package brileto.util;

import brileto.sys.BriletoFile;

/**
 * A piece of code held as a string; it spans no lines of a file.
 */
public class StringSourceCode extends SourceCodeRange {
  private String code;

  public StringSourceCode(String code) {
    super(0, code.length());
    this.code = code;
  }

  public String getCode(BriletoFile file) {
    return code;
  }
}
