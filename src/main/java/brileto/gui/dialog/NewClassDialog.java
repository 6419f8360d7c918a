/*
 * Modal dialog that collects the header of a new class or interface: its name, superclass,
 * implemented interfaces and modifiers, seeded from an initial ClassSpec. The inherited
 * constructor supplies the caption and the OK/Cancel button row, and this constructor fills the
 * empty center with a label column beside a field column, with modifier checkboxes above. When OK
 * is pressed, actionLeftButton validates the name and replaces classSpec with a spec built from
 * the fields. getClassSpec then returns that spec, or the untouched initial one if OK never
 * succeeded.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DCheckbox;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.lang.ClassSpec;
import brileto.lang.JavaLexical;
import brileto.sys.CodePath;

//    Systemno dialog za pravljenje nove
//    klase ili interfejsa.
//    Pruza opste informacije o klasi,
//    ne i njen sadrzaj.
//
public class NewClassDialog extends BriletoDialog {

   CodePath codePath;
   ClassSpec classSpec;
   TextField className;
   TextField superClassName;
   TextField interfaceNames;
   Checkbox isPublic;
   Checkbox isFinal;
   Checkbox isAbstract;

   //
   // codePath je mesto gde zelis da se pojavi
   // initial sadrzi pocetne vrednosti dijaloga
   //
   public NewClassDialog(Frame owner, CodePath codePath, ClassSpec initial) {
      super(owner, "new " + initial.typeAsString());
      this.codePath = codePath;
      this.classSpec = initial;
      // Interfaces get two rows (name, extends) and no implements row; classes get three. The
      // label, field and checkbox code below all branch on this same count, so they must stay in
      // step.
      int rows = initial.isInterface() ? 2 : 3;
      Container p;

      // Levo
      Container lp = new Panel();
      lp.setLayout(new GridLayout(rows, 1));
      lp.add(new DLabel(initial.typeAsString(), DLabel.RIGHT));
      lp.add(new DLabel("extends", DLabel.RIGHT));
      if (rows == 3) lp.add(new DLabel("implements", DLabel.RIGHT));

      // Sredina
      Container cp = new Panel();
      cp.setLayout(new GridLayout(rows, 1));
      cp.add(className = new DTextField(initial.className(), 30));
      cp.add(superClassName = new DTextField(initial.superClassName(), 30));
      // Created only for classes; for interfaces interfaceNames stays null, which is why
      // actionLeftButton reads it only when the spec is not an interface.
      if (rows == 3) cp.add(interfaceNames = new DTextField(initial.interfaceNames(), 30));

      // Gore, modifikatori
      Container rp = new Panel();
      rp.setLayout(new FlowLayout(FlowLayout.LEFT));
      isPublic = new DCheckbox("public", null, initial.isPublic());
      // abstract and final are offered only to classes; an interface shows just public, and
      // isAbstract and isFinal stay null.
      if (rows == 3) {
         isAbstract = new DCheckbox("abstract", null, initial.isAbstract());
         isFinal = new DCheckbox("final", null, initial.isFinal());
         rp.add(isAbstract);
         rp.add(isPublic);
         rp.add(isFinal);
      } else {
         rp.add(isPublic);
      }

      // Sve skupa
      Container xp = new Panel();
      xp.setLayout(new BorderLayout());
      xp.add("West", lp);
      xp.add("Center", cp);

      p = new Panel();
      p.setLayout(new BorderLayout());
      p.add("North", rp);
      p.add("Center", xp);

      // The inherited init put the caption in North and the buttons in South and left Center empty
      // because no text field was requested, so this panel takes that slot.
      add("Center", p);
      pack();
   }

   public ClassSpec getClassSpec() {
      return classSpec;
   }

   public void actionLeftButton() {
      String name = className.getText().trim();
      // A blank name returns without hiding, so the dialog just stays open and no message is
      // shown.
      if (name.length() == 0) return;
      // isIdentifier gives the position of the first illegal character, or a negative value when
      // the name passes; the character at that position is quoted in the message and the dialog
      // stays open.
      int index = JavaLexical.isIdentifier(name);
      if (index >= 0) {
         information("illegal character '" + name.charAt(index) +
                     "' for " + classSpec.typeAsString() + " name");
         return;
      }
      String superClass = superClassName.getText().trim();
      // Blank superclass and interface fields become null rather than empty strings in the new
      // spec.
      if (superClass.length() == 0) superClass = null;
      String interfaces = null;
      if (classSpec.isInterface() == false) {
         interfaces = interfaceNames.getText().trim();
         if (interfaces.length() == 0) interfaces = null;
      }
      // The spec is rebuilt only after validation succeeds and keeps the interface flag of the
      // initial spec; super.actionLeftButton then records LEFT and hides the dialog.
      classSpec = new ClassSpec(name, superClass, interfaces, classSpec.isInterface());
      classSpec.setPublic(isPublic.getState());
      if (classSpec.isInterface() == false) {
         classSpec.setAbstract(isAbstract.getState());
         classSpec.setFinal(isFinal.getState());
      }
      super.actionLeftButton();
   }

}
