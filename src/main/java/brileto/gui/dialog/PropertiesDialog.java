/*
 * Modal properties dialog whose Ok, apply and Cancel buttons sit left, middle and right around a
 * TagCard holding one page per settings group. on() is the only way to build it, and init must run
 * after construction to create tagCard and the page list before any page is added. apply and Ok
 * both check every page and apply them all only if none objects; Ok then saves the properties and
 * closes, while apply leaves the dialog open.
 */
package brileto.gui.dialog;

import java.awt.Frame;
import java.util.Vector;

import brileto.gui.component.TagCard;
import brileto.sys.SystemManager;

//    Systemno dialog za setanje properties.
//
public class PropertiesDialog extends BriletoDialog {

   public static final String FONT = "Font";
   public static final String COLOR = "Color";
   public static final String LIST = "List";
   public static final String EDIT = "Edit";
   public static final String COMPILE = "Compile";
   public static final String GREP = "Grep";

   private TagCard tagCard;
   private Vector propertiesCard;
   
   private PropertiesDialog instance;

   public static PropertiesDialog on(Frame owner) {
      PropertiesDialog pd;
      pd = new PropertiesDialog(owner);
      pd.init();
      return pd;
   }
   
   private PropertiesDialog(Frame owner) {
      super(owner, "properties", null, "Ok", "apply", "Cancel");
   }
   
   public void init() {
      tagCard = new TagCard();
      propertiesCard = new Vector();

      add(FONT, FontPropertiesCard.on());
      add(COLOR, ColorPropertiesCard.on());
      add(LIST, AttributePropertiesCard.on());
      add(EDIT, EditPropertiesCard.on());
      add(COMPILE, CompilePropertiesCard.on());
      add(GREP, GrepPropertiesCard.on());
      // tagCard is not a PropertiesCard, so this resolves to Container.add and places the tag
      // container in the dialog center instead of registering it as a page.
      add("Center", tagCard);
   }

   public void add(String tag, PropertiesCard component) {
      tagCard.add(tag, component);
      propertiesCard.addElement(component);
   }

   public void select(String tag) {
      tagCard.select(tag);
   }

   public void actionMiddleButton() {
      int countI = propertiesCard.size();
      // Pages are checked from last to first and the first message found is shown, so with several
      // failing pages the one added last is reported and nothing is accepted.
      while (--countI >= 0) {
         String message = ((PropertiesCard)propertiesCard.elementAt(countI)).check();
         if (message != null) {
            information(message);
            return;
         }
      }
      countI = propertiesCard.size();
      while (--countI >= 0) {
         ((PropertiesCard)propertiesCard.elementAt(countI)).accept();
      }
   }

   public void actionLeftButton() {
      int countI = propertiesCard.size();
      while (--countI >= 0) {
         String message = ((PropertiesCard)propertiesCard.elementAt(countI)).check();
         if (message != null) {
            information(message);
            return;
         }
      }
      countI = propertiesCard.size();
      while (--countI >= 0) {
         ((PropertiesCard)propertiesCard.elementAt(countI)).accept();
      }
      SystemManager.saveProperties();
      super.actionLeftButton();
   }

}
