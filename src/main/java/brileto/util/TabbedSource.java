/*
 * Reads source text one character at a time while tracking whether the reader is inside a quoted
 * literal or a comment.
 */
package brileto.util;

class TabbedSource extends TabbedText {
  boolean multiComment = false;
  boolean singleComment = false;
  char quote;
  /**
   * Marks a backslash inside a quote, a '*' inside a block comment, or a '/' in code, whose
   * meaning depends on the next character.
   */
  boolean escape;

  public TabbedSource(String s, int tabSize) {
    super(s, tabSize);
  }

  public char nextChar() {
    char c = super.nextChar();
    
    if(quote != '\0') {
      if(escape) escape = false;
      else if(c == quote) quote = '\0';
      else if(c == '\\') escape = true;
    }
    else if(multiComment) {
      if(escape) {
        escape = false;
        if(c == '/') {
          multiComment = false;
        }
        else if(c == '*') escape = true;
      }
      else if(c == '*') escape = true;
    }
    else if(singleComment) {
      if(c == '\n' || c == '\r') singleComment = false;
    }
    else {
      if(escape) {
        escape = false;
        // Returns early so the second '/' of "//" does not start a new pending '/'.
        if(c == '/') { singleComment = true; return c; }
        if(c == '*') { multiComment = true; return c; }
      }
      if(c == '/') escape = true;
      else if(c == '\"' || c == '\'') quote = c;
    }
    return c;
  }

  public boolean inComment()    { return multiComment || singleComment; }
  public boolean inQuote()      { return quote != '\0'; }
}
