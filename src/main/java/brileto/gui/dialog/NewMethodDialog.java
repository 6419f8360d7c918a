/*
 * Modal dialog that builds a MethodSpec for a new method or constructor of a given class. The
 * constructor picks one of two layouts: newConstructor shows access modifiers, the fixed class
 * name, arguments and throws, while newMethod adds the other modifiers, a return type pair and an
 * array-dimension choice. Both layouts share the text fields and checkboxes created at
 * declaration. On OK, actionLeftButton checks the name, assembles a Java-like declaration in
 * description from the widgets and hands it to MethodSpec; the dialog closes only if that
 * succeeds, after which getMethodSpec and getDescription give the results.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DCheckbox;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.lang.ClassSpec;
import brileto.lang.DescriptionException;
import brileto.lang.JavaLexical;
import brileto.lang.MethodSpec;
import brileto.sys.CodePath;

//    Systemno dialog za pronadjenu klasu,
//    vraca MethodSpec.
//
public class NewMethodDialog extends BriletoDialog {

   Frame frame;
   CodePath codePath;
   ClassSpec classSpec;
   MethodSpec methodSpec;
   /**
    * Reused across OK attempts; actionLeftButton clears it before each rebuild, so getDescription
    * returns the text of the last attempt, even one that MethodSpec rejected.
    */
   StringBuffer description = new StringBuffer();

   Choice     primitiveType;
   TextField  objectType;
   TextField  methodName;
   /**
    * Created at declaration so either layout can place it, and actionLeftButton can read these
    * widgets whether or not they were shown.
    */
   TextField  arguments    = new DTextField(20);
   Choice     arrayChoice;
   TextField  throwsField  = new DTextField(20);

   Checkbox       isPublic      = new DCheckbox("public");
   Checkbox       isProtected   = new DCheckbox("protected");
   Checkbox       isPrivate     = new DCheckbox("private");
   Checkbox       isStatic      = new DCheckbox("static");
   Checkbox       isAbstract    = new DCheckbox("abstract");
   Checkbox       isFinal       = new DCheckbox("final");
   Checkbox       isNative      = new DCheckbox("native");
   Checkbox       isSynchronized = new DCheckbox("synchronized");


   public NewMethodDialog(Frame owner, CodePath codePath, ClassSpec classSpec, boolean isConstructor) {
      // Uses the caption-only BriletoDialog constructor, so the dialog gets OK and Cancel buttons
      // and an empty center that newConstructor or newMethod fills.
      super(owner,
            "new " +
            (isConstructor ? "constructor" : "method") +
            " for " +
            classSpec.typeAsString() + " " +
            classSpec.className());
      this.frame = owner;
      this.classSpec = classSpec;
      if (isConstructor) newConstructor();
      else newMethod();
   }

   /**
    * primitiveType, objectType and arrayChoice are never created in this layout, so
    * actionLeftButton skips the return type and the array suffix when they are null.
    */
   void newConstructor() {
      //
      // Modifiers
      //
      Container p = new Panel();
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      p.add(isPublic);
      p.add(isProtected);
      p.add(isPrivate);

      // A constructor's name must equal its class name, so the field is filled from classSpec and
      // made read-only.
      methodName = new DTextField(classSpec.className());
      methodName.setEditable(false);

      Container a = new Panel();
      a.setLayout(new BorderLayout());
      a.add("West", new DLabel(" ("));
      a.add("Center", arguments);
      a.add("East", new DLabel(")"));

      Container a1 = new Panel();
      a1.setLayout(new BorderLayout());
      a1.add("West", methodName);
      a1.add("Center", a);

      //
      // Labels
      //
      Container a0 = new Panel();
      a0.setLayout(new GridLayout(3, 1));
      a0.add(new DLabel("modifiers : ", DLabel.RIGHT));
      a0.add(new DLabel("name/arguments : ", DLabel.RIGHT));
      a0.add(new DLabel("throws : ", DLabel.RIGHT));

      //
      // Fields
      //
      Container b = new Panel();
      b.setLayout(new GridLayout(3, 1));
      b.add(p);
      b.add(a1);
      b.add(throwsField);

      //
      // All together now
      //
      Container all = new Panel();
      all.setLayout(new BorderLayout());
      all.add("West", a0);
      all.add("Center", b);

      add("Center", all);
   }

   void newMethod() {

      //
      // Modifiers
      //
      Container p = new Panel();
      Panel p2 = null;
      p.setLayout(new FlowLayout(FlowLayout.LEFT));
      if (classSpec.isInterface()) {
         p.add(isPublic);
         // Interface methods show only the public box, but isAbstract is preset and its state is
         // still read in actionLeftButton, so the description contains "abstract " even though
         // that box is not displayed.
         isAbstract.setState(true);
      } else {
         p.add(isPublic);
         p.add(isProtected);
         p.add(isPrivate);
         p2 = new Panel();
         p2.setLayout(new FlowLayout(FlowLayout.LEFT));
         p2.add(isStatic);
         p2.add(isAbstract);
         p2.add(isFinal);
         p2.add(isNative);
         p2.add(isSynchronized);
      }

      //
      // Povratni tip
      //
      primitiveType = new Choice();
      // The empty first entry means no built-in type; action resets to it when the user acts in
      // objectType, and actionLeftButton uses the selected item only when objectType is blank.
      primitiveType.addItem("");
      primitiveType.addItem("void");
      primitiveType.addItem("boolean");
      primitiveType.addItem("char");
      primitiveType.addItem("byte");
      primitiveType.addItem("short");
      primitiveType.addItem("int");
      primitiveType.addItem("long");
      primitiveType.addItem("float");
      primitiveType.addItem("double");
      primitiveType.addItem("String");
      primitiveType.addItem("Object");
      primitiveType.addItem("Hashtable");
      primitiveType.addItem("Vector");
      primitiveType.addItem("Enumeration");

      objectType = new DTextField(12);

      Container type = new Panel();
      type.setLayout(new BorderLayout());
      type.add("West", primitiveType);
      type.add("Center", objectType);

      methodName = new DTextField(12);

      Container a = new Panel();
      a.setLayout(new BorderLayout());
      a.add("West", new DLabel(" ("));
      a.add("Center", arguments);
      a.add("East", new DLabel(")"));

      Container a1 = new Panel();
      a1.setLayout(new BorderLayout());
      a1.add("West", methodName);
      a1.add("Center", a);

      // The chosen suffix is appended after the closing parenthesis of the argument list, the Java
      // form that gives the return type array dimensions, e.g. int get()[][].
      arrayChoice = new Choice();
      arrayChoice.addItem("");
      arrayChoice.addItem("[]");
      arrayChoice.addItem("[][]");
      arrayChoice.addItem("[][][]");
      arrayChoice.addItem("[][][][]");
      arrayChoice.addItem("[][][][][]");

      Container a2 = new Panel();
      a2.setLayout(new FlowLayout(FlowLayout.LEFT));
      a2.add(arrayChoice);

      //
      // Labels
      //
      Container a0 = new Panel();
      // The label column and the field column need the same row count; the blank label lines up
      // with the second modifier row p2, which only classes get, giving six rows instead of five.
      a0.setLayout(new GridLayout((p2 == null) ? 5 : 6, 1));
      a0.add(new DLabel("modifiers : ", DLabel.RIGHT));
      if (p2 != null) a0.add(new DLabel("", DLabel.RIGHT));
      a0.add(new DLabel("return type : ", DLabel.RIGHT));
      a0.add(new DLabel("name/arguments : ", DLabel.RIGHT));
      a0.add(new DLabel("arrays : ", DLabel.RIGHT));
      a0.add(new DLabel("throws : ", DLabel.RIGHT));

      //
      // Fields
      //
      Container b = new Panel();
      b.setLayout(new GridLayout((p2 == null) ? 5 : 6, 1));
      b.add(p);
      if (p2 != null) b.add(p2);
      b.add(type);
      b.add(a1);
      b.add(a2);
      b.add(throwsField);

      //
      // All together now
      //
      Container all = new Panel();
      all.setLayout(new BorderLayout());
      all.add("West", a0);
      all.add("Center", b);

      add("Center", all);
   }

   public MethodSpec getMethodSpec() {
      return methodSpec;
   }

   public String getDescription() {
      return description.toString();
   }

   /**
    * Choosing a built-in type clears objectType, and an action from objectType (Enter) resets the
    * choice to its blank entry, so at most one of the two supplies the return type. Both branches
    * return false and skip BriletoDialog.action, so Enter in objectType does not press OK.
    */
   public boolean action(Event evt, Object arg) {
      if (primitiveType != null && evt.target == primitiveType) {
         objectType.setText("");
         return false;
      } else {
         if (objectType != null && evt.target == objectType) {
            primitiveType.select(0);
            return false;
         } else {
            return super.action(evt, arg);
         }
      }
   }

   public void actionLeftButton() {
      String name = methodName.getText().trim();
      if (name.length() == 0) {
         information("method name required");
         return;
      }
      int index = JavaLexical.isIdentifier(name);
      if (index >= 0) {
         information("illegal character '" + name.charAt(index) +
                     "' for method name");
         return;
      }
      // Modifiers are appended in a fixed order, each checked box contributing its label and a
      // space through getCheckbox.
      description.setLength(0);
      description.append(getCheckbox(isPublic));
      description.append(getCheckbox(isProtected));
      description.append(getCheckbox(isPrivate));
      description.append(getCheckbox(isStatic));
      description.append(getCheckbox(isAbstract));
      description.append(getCheckbox(isFinal));
      description.append(getCheckbox(isNative));
      description.append(getCheckbox(isSynchronized));

      if (primitiveType != null) {
         String s = objectType.getText().trim();
         // A typed object type wins over the Choice; if both are blank, the empty selection is
         // still appended, followed by a space.
         if (s.length() == 0) s = primitiveType.getSelectedItem();
         if (s != null) {
            description.append(s);
            description.append(' ');
         }
      }
      // Example: public checked, int selected, name size, arguments "int i", no array suffix and
      // blank throws give "public int size(int i)".
      description.append(methodName.getText());
      description.append('(');
      description.append(arguments.getText());
      description.append(')');
      if (arrayChoice != null) {
         String s = arrayChoice.getSelectedItem();
         if (s != null) description.append(s);
      }
      String s = throwsField.getText().trim();
      if (s.length() > 0) {
         description.append(" throws ");
         description.append(s);
      }
      try {
         // The parser receives the description with a trailing space added, together with the
         // owning class name.
         methodSpec = new MethodSpec(description.toString() + " ", classSpec.className());
      } catch (DescriptionException de) {
         // A parse failure shows the exception message and returns, leaving the dialog open and
         // methodSpec unchanged.
         information(frame, de.getMessage());
         return;
      }
      super.actionLeftButton();
   }

   /**
    * Returns the checkbox label plus a space when checked, otherwise an empty string, so unchecked
    * modifiers add nothing.
    */
   String getCheckbox(Checkbox cb) {
      if (cb.getState()) return cb.getLabel() + " ";
      return "";
   }

}
