/*
 * Base panel for one properties page: check returns an error message or null, accept applies the
 * page.
 */
package brileto.gui.dialog;

import java.awt.Panel;

abstract class PropertiesCard extends Panel {

   abstract public void accept();

   // null == accepted
   public String check() {
      return null;
   }

}
