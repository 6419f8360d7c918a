/*
 * Builds the form that collects a plugin class's name, superclass, interfaces and final flag. When
 * the left button is pressed, the name is checked and classSpec is replaced with a public spec
 * whose interface list always ends in PluginCommand. NewPluginCommand reads that spec through
 * getClassSpec after the dialog is confirmed.
 */
package brileto.plugin;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DCheckbox;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.gui.dialog.BriletoDialog;
import brileto.lang.ClassSpec;
import brileto.lang.JavaLexical;
import brileto.sys.CodePath;

class NewPluginDialog extends BriletoDialog {

  CodePath codePath;
  /**
   * Holds the initial spec until actionLeftButton replaces it with the validated one, which
   * getClassSpec returns.
   */
  ClassSpec classSpec;
  
  TextField className;
  TextField superClassName;
  TextField interfaceNames;
  Checkbox  isPublic;
  Checkbox  isFinal;
  Checkbox  isAbstract;
  
  public NewPluginDialog (
    Frame frame, CodePath codePath, ClassSpec classSpec
  ) {
    super(frame, "new "+classSpec.typeAsString());
    this.codePath = codePath;
    this.classSpec = classSpec;

    // rows is fixed at 3, so both grids get three entries, and the "implements" row is always
    // shown.
    int rows = 3;
    Container labels = new Panel();
    labels.setLayout(new GridLayout(rows,1));
    labels.add(new DLabel("new plugin",Label.RIGHT));
    labels.add(new DLabel("extends",Label.RIGHT));
    if (rows == 3) labels.add(new DLabel("implements",Label.RIGHT));

    Container fields = new Panel();
    fields.setLayout(new GridLayout(rows,1));
    fields.add(className        = new DTextField(classSpec.className(),30));
    fields.add(superClassName   = new DTextField(classSpec.superClassName(),30));
    if (rows == 3) fields.add(
      interfaceNames = new DTextField(classSpec.interfaceNames(),30)
    );

      
    Container flags = new Panel();
    flags.setLayout(new FlowLayout(FlowLayout.LEFT));
    // Final is the only flag offered; public is forced to true in actionLeftButton.
    flags.add(isFinal     = new DCheckbox("final",null,classSpec.isFinal()));

    Container form = new Panel();
    form.setLayout(new BorderLayout());
    form.add("West",labels);
    form.add("Center",fields);
    
    Container all = new Panel();
    all.setLayout(new BorderLayout());
    all.add("North",flags);
    all.add("Center",form);

    add("Center",all);
    pack();
  }
  
  public ClassSpec getClassSpec() { return classSpec; }
  
  public void actionLeftButton() {
    String name = className.getText().trim();
    // A blank name returns without calling super.actionLeftButton, so classSpec keeps its previous
    // value.
    if (name.length() == 0)
      return;
    
    int pos;
    // A non-negative result is used as the index of the illegal character that is quoted in the
    // message.
    if ((pos=JavaLexical.isIdentifier(name)) >= 0) {
      information(
        "illegal character '"+name.charAt(pos)+"' for "+
        classSpec.typeAsString()+" name"
      );
      return;
    }
    String superClassName = this.superClassName.getText().trim();
    // A blank superclass is passed on as null rather than as an empty name.
    if (superClassName.length() == 0)
      superClassName = null;
    
    // the plugin always implements PluginCommand in addition to the given interfaces
    name = this.interfaceNames.getText().trim();
    // For example, "Runnable" becomes "Runnable, PluginCommand", and an empty field becomes just
    // "PluginCommand".
    name += (name.length() > 0 ? ", PluginCommand" : "PluginCommand");
    classSpec = new ClassSpec(
      className.getText().trim(), superClassName, name, false
    );
    // The class is always made public, whatever the initial spec said.
    classSpec.setPublic(true);
    classSpec.setFinal(isFinal.getState());
    
    super.actionLeftButton();
  }
}
