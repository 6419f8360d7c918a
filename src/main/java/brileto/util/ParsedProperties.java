package brileto.util;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * special handling java.util.Properties. 
 */
public class ParsedProperties extends Properties {
  /**
   * Built on first use without locking. Keys are lower case to match getColor.
   */
  private static Hashtable _colors;

  private static Hashtable getColors() {
    if (_colors == null) {
      _colors = new Hashtable();
      _colors.put("white", Color.white);
      _colors.put("lightgray", Color.lightGray);
      _colors.put("gray", Color.gray);
      _colors.put("darkgray", Color.darkGray);
      _colors.put("black", Color.black);
      _colors.put("red", Color.red);
      _colors.put("pink", Color.pink);
      _colors.put("orange", Color.orange);
      _colors.put("yellow", Color.yellow);
      _colors.put("green", Color.green);
      _colors.put("magenta", Color.magenta);
      _colors.put("cyan", Color.cyan);
      _colors.put("blue", Color.blue);
    }
    return _colors;
  }

  public ParsedProperties() {
    super();
  }

  public ParsedProperties(Properties dfl) {
    super(dfl);
  }

  /**
   * Read a property list from an input stream. Each byte is read as
   * one Latin1 character. Characters not in Latin1, and certain special
   * characters, can be represented in values using escape sequences similar
   * to those used for character and string literals in the Java programming
   * language.
   *
   * The differences from the character escape sequences used for characters
   * and strings in Java are:
   * Octal escapes are not recognized.
   * The character sequence \b does not represent a backspace character.
   * The method does not treat a backslash character, \, before a non-valid
   * escape character as an error; the backslash is silently dropped.
   * For example, in a Java string the sequence "\z" would cause a compile
   * time error. In contrast, this method silently drops the backslash.
   * Therefore, this method treats the two character sequence "\b" as
   * equivalent to the single character 'b'.
   * Escapes are not necessary for single and double quotes; however,
   * by the rule above, single and double quote characters preceded by
   * a backslash still yield single and double quote characters,
   * respectively.
   *
   * An Unicode escape such as \u0061 can be processed.
   */
  public synchronized void load(InputStream in) throws IOException {
    // Whitespace and comments are skipped only before a key, so a '#' or '!' after a key is part
    // of the value.
    for (int c = in.read(); c >= 0; ) {
      switch (c) {
        // skip whitespace
      case ' ': case '\t': case '\r': case '\n':
        c = in.read();
        break;
        // skip comment
      case '#': case '!':
        while ((c = in.read()) >= 0 && c != '\r' && c != '\n');
        break;
      default:
        StringBuffer key = new StringBuffer(),
          value = new StringBuffer();

        // Keys take no escapes and end at '=', ':', a blank or a line end. A later line with the
        // same key replaces the earlier value.
        for (; c >= 0 && c != '=' && c != ':' && c != ' ' && c != '\t' && c != '\r' && c != '\n'; c = in.read())
          key.append((char)c);

        while (c == ' ' || c == '\t') c = in.read();
        // Only one separator is consumed, so "a==b" stores "=b" under "a".
        if (c == '=' || c == ':') c = in.read();
        while (c == ' ' || c == '\t') c = in.read();

	while (c >= 0 && c != '\r' && c != '\n') {
          if (c == '\\') {
            switch (c = in.read()) {
            // A backslash before a line break joins the next line and drops its leading blanks.
            // "\r\n" is one line break.
            case '\r':
              if ((c = in.read()) != '\n') {
                while (c == ' ' || c == '\t') c = in.read();
                continue;
              }
            case '\n':
              while ((c = in.read()) == ' ' || c == '\t');
              continue;
            case 'n': c = '\n'; break;
            case 't': c = '\t'; break;
            case 'r': c = '\r'; break;
            // Any number of 'u' may follow the backslash.
            case 'u':
              while ((c = in.read()) == 'u');
              int v = 0;
              hex:
              for (int i = 0; i < 4; i++, c = in.read()) {
                switch (c) {
                case '0': case '1': case '2': case '3': case '4':
                case '5': case '6': case '7': case '8': case '9':
                  v = (v << 4) + (c - '0');
                  break;
                case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
                  v = (v << 4) + 10 + (c - 'a');
                  break;
                case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
                  v = (v << 4) + 10 + (c - 'A');
                  break;
                default:
		  break hex;
                }
              }
              value.append((char)v);
	      continue;
            default:
              break;
            }
	  }
          value.append((char)c);
          c = in.read();
        }

	put(key.toString(), value.toString());
	break;
      }
    }
  }

  /**
   * returns the property value with each %name% replaced by the value of
   * the property name, and '/' replaced by the file separator
   */
  public String getParsedString(String name, String dfl) {
    String str = getString(name, dfl);

    if (str != null) {
      StringBuffer sb = new StringBuffer();
      int e, s = 0;
      
      // Example: with b set to Y, "x%b%z" gives "xYz", and an unknown name expands to nothing. The
      // s++ steps past the closing '%'.
      for (; (e = str.indexOf('%', s)) >= 0; s++) {
	if (s < e) {
	  sb.append(str.substring(s, e));
	}

	e++;
	s = str.indexOf('%', e);
	
	if (s < e) {
	  // An unmatched '%' is dropped and the text after it is copied unchanged.
	  System.out.println("Warning: property syntax error: " + str);
	  s = e;
	  break;
	}

	String value = getString(str.substring(e, s));

	if (value != null) {
	  sb.append(value);
	}
      }
      sb.append(str.substring(s));

      // Runs after expansion, so expanded values are converted too.
      str = sb.toString().replace('/', File.separatorChar);
    }

    return str;
  }

  public String getParsedString(String name) {
    return getParsedString(name, null);
  }

  /**
   * dfl names another property to fall back on; it is not a literal value.
   */
  public String getString(String name, String dfl) {
    String s = getProperty(name);

    if (s == null && dfl != null)
      return getProperty(dfl);
    else
      return s;
  }

  public String getString(String name)   {
    return getString(name, null);
  }

  /**
   * A missing or unparsable value falls back to the dfl property, then to 0.
   */
  public int getInteger(String key, String dfl) {
    try {
      return Integer.parseInt(getString(key));
    } catch (Exception e) {
      try {
        return Integer.parseInt(getString(dfl));
      } catch (Exception e1) {
        return 0;
      }
    }
  }

  public int getInteger(String key) {
    try {
      return Integer.parseInt(getString(key));
    } catch (Exception e) {
      return 0;
    }
  }

  public Font getFont(String property, int style) {
    String name = getString(property + ".name", "font.default.name");
    int size = getInteger(property + ".size", "font.default.size");

    return new Font(name, style, size);
  }

  public Font getFont(String property) {
    String name = getString(property + ".name", "font.default.name");
    // The face property is passed as the Font style.
    int face = getInteger(property + ".face", "font.default.face");
    int size = getInteger(property + ".size", "font.default.size");

    return new Font(name, face, size);
  }

  public Color getColor(String property) {
    String c = getString(property);
    if (c == null) return null;
    // Unknown names give null.
    return (Color)getColors().get(c.toLowerCase());
  }

  public Enumeration getColorNames() {
    return getColors().keys();
  }
}
