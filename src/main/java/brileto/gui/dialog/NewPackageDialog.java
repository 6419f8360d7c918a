/*
 * Modal dialog asking for a new package name in one text field with OK and Cancel; OK closes it
 * only for a nonblank name that passes JavaLexical.isIdentifier with "." as an extra argument.
 */
package brileto.gui.dialog;

import java.awt.Frame;

import brileto.lang.JavaLexical;

//    Systemski zvanican dijalog za uzimanje
//    imena novog paketa.
//
public class NewPackageDialog extends BriletoDialog {

   String name;

   public NewPackageDialog(Frame owner) {
      super(owner, "new package", "");
   }

   public void actionLeftButton() {
      name = getText().trim();
      if (name.length() == 0) return;
      int index = JavaLexical.isIdentifier(name, ".");
      if (index >= 0) {
         information("illegal character '" + name.charAt(index) +
                     "' for package name");
         return;
      }
      super.actionLeftButton();
   }

   public String getName() {
      return name;
   }

}
