package brileto.sys;

import java.util.Enumeration;
import java.util.Vector;

import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.lang.MethodSpec;
import brileto.util.Changes;

/**
 * Method-like manager for the package and import part of a source file; all its state is read from
 * and written to the source file manager.
 */
public final class HeaderManager extends MethodManager {

  /**
   * Fixed name shared by every header, set through HEADER_SPEC.
   */
  public static final String HEADER_NAME = "*header*";
  
  
  static final MethodSpec HEADER_SPEC = new MethodSpec(HEADER_NAME);

  public HeaderManager(Manager parent) {
    super(parent,HEADER_SPEC);
  }

  public int lineOffset(int line) { return sourceFileManager().headerLineOffset(line); }

  public void changed(Changes changes) {
    sourceFileManager().header(changes); 
    changed();
  }
  
  public boolean isChanged() { return sourceFileManager().header().isChanged(); }
    
  /**
   * @return the code of this manager
   */
  protected String getCodeInternal() throws BriletoException {
    return sourceFileManager().headerCode();
  }
  
  /**
   * Sets the contents of a given code fragment.
   * @param   code    source code code
   */
  public Manager setCode(String code) throws DescriptionException {
    boolean headerCode = false;
    CodeReader rdr = new CodeReader(code);
    int type;
    // skip leading package and import descriptions (type 0), -1 marks the end
    for (type=rdr.nextDescription(); type == 0; type=rdr.nextDescription()) {
      String header = rdr.description();
      if (header.startsWith("package ") || header.startsWith("import "))
        headerCode = true;
      else
        break;
    }
    // Code made only of package and import descriptions, or empty code, is stored as the header.
    if (type == -1)             return changed(code);
    // Code that starts with some other description is handled as ordinary code.
    if (!headerCode)            return setCodeInternal(rdr,code,type);
    // Header lines followed by another description are rejected.
    throw new DescriptionException("illegal header description");
  }
  
  void resolveImports(Vector imports, Vector importedPackages) {
    StringBuffer sb = new StringBuffer(getCode());
    boolean changed = false;
    for (Enumeration elements=imports.elements(); elements.hasMoreElements(); ) {
      ClassManager manager = (ClassManager)elements.nextElement();
      // An import is added only for a class that is not covered itself or through its package; the
      // header is rewritten only if something was added.
      if (!importedPackages.contains(manager) && !importedPackages.contains(manager.parent())) {
        sb.append("import ").append(manager.fullClassName()).append(";\n");
        changed = true;
      }
    }
    if (changed) changed(sb.toString());
  }
  
  Vector imported() { return sourceFileManager().imported(); }
  
  /** The header cannot be removed; reports this and returns this manager. */
  public final Manager remove() {
    SystemManager.information("*header* should not be removed");
    return this;
  }
  
  /**
   * Get the name of the package as declared in this header.
   */
  public String packageName() {
    return sourceFileManager().headerPackageName();
  }
}
