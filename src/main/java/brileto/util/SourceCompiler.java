/*
 * Resolves settings for one project on top of the shared BriletoProperties store, and keeps an
 * ordered list of property keys with display labels. Lookups try the project-qualified key, then
 * the plain key, then the store's default; writes always go to the user layer.
 */
package brileto.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.sys.BriletoProperties;

public class SourceCompiler {
  private String  projectName;
  /**
   * names keeps insertion order for getPropertyNames; adding a key twice lists it twice, while
   * labels keeps the last label.
   */
  private final Vector  names  = new Vector();
  private final Hashtable labels = new Hashtable();

  protected SourceCompiler(String projectName) {
    this.projectName = projectName;
  }

  public String getProjectName() {
    return projectName;
  }

  public void addPropertyName(String key, String name) {
    names.addElement(key);
    labels.put(key, name);
  }

  public Enumeration getPropertyNames() {
    return names.elements();
  }
  
  public String getPropertyLabel(String key) {
    return (String) labels.get(key);
  }

  /** 
   * get property value by specified name. 
   */
  public String getProperty(String name) {
    String value = getUserProperty(name + '.' + projectName);

    if (value == null) {
      value = getUserProperty(name);

      if (value == null) {
        value = getDefaultProperty(name);
      }
    }
 
    return value;
  }

  public void setProperty(String name, String value) {
    if (value == null) {
      throw new IllegalArgumentException("value is null");
    }

    String key = name;
    if (projectName != null) {
      key = name + '.' + projectName;
    }
    // A value equal to the effective one, whether inherited or default, is not written, so no
    // project-specific copy is created.
    if (!value.equals(getProperty(name))) {
      setUserProperty(key, value);
    }
  }
  
  public static String getUserProperty(String name) {
    return BriletoProperties.getParsedString(name);
  }

  public static void setUserProperty(String name, String value) {
    BriletoProperties.putWithoutNotify(name, value);
  }

  public static void setDefaultProperty(String key, String value) {
    BriletoProperties.setDefault(key, value);
  }

  public static String getDefaultProperty(String key) {
    return BriletoProperties.getDefault(key);
  }
}
