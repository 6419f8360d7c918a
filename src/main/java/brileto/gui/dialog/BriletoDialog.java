package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

import brileto.gui.component.DButton;
import brileto.gui.component.DDialog;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;

public class BriletoDialog extends DDialog {

   //
   // Konstante za smestaj u BorderLayout
   //
   protected static final String NORTH = "North";
   protected static final String EAST = "East";
   protected static final String SOUTH = "South";
   protected static final String WEST = "West";

   //
   // Konstanta za centralnu dugmad
   //
   protected static final String CENTER = "Center";

   //
   // Standardni predefinisani labeli na dugmadima
   //
   public static final String OK = "Ok";
   public static final String CANCEL = "Cancel";

   //
   // Sadrzaj dijaloga i dugmici
   //
   private TextField textField;
   private Button leftButton;
   private Button middleButton;
   private Button rightButton;

   //
   // Konstante za povratne kodove
   //
   public static final int NONE = 0;
   public static final int LEFT = 1;
   public static final int MIDDLE = 2;
   public static final int RIGHT = 3;
   private int choosenButton;

   //
   // Dijalog bez sadrzaja,
   // sadrzaj se dodaje kasnije preko init
   //
   public BriletoDialog(Frame owner, boolean modal) {
      super(owner, modal);
   }

   //
   // Samo zaglavlje, sa dugmadima OK i CANCEL
   //
   public BriletoDialog(Frame owner, String captions) {
      super(owner, true);
      init(captions, null, OK, null, CANCEL);
   }

   //
   // Zaglavlje i text field sa pocetnim tekstom,
   // sa dugmadima OK i CANCEL
   //
   public BriletoDialog(Frame owner, String captions, String fieldLabel) {
      super(owner, true);
      init(captions, fieldLabel, OK, null, CANCEL);
   }

   //
   // Zaglavlje, labela levog i labela desnog dugmeta
   //
   public BriletoDialog(Frame owner, String captions, String leftButtonLabel, String rightButtonLabel) {
      super(owner, true);
      init(captions, null, leftButtonLabel, null, rightButtonLabel);
   }

   //
   // Svi elementi zadati
   //
   public BriletoDialog(Frame owner, String captions, String fieldLabel,
                        String leftButtonLabel, String middleButtonLabel,
                        String rightButtonLabel) {
      super(owner, true);
      init(captions, fieldLabel, leftButtonLabel, middleButtonLabel, rightButtonLabel);
   }

   //
   // Gradi sadrzaj dijaloga
   //
   protected void init(String captions, String fieldLabel,
              String leftButtonLabel, String middleButtonLabel,
              String rightButtonLabel) {
      setBackground(Color.lightGray);

      //
      // Zaglavlje iznad polja,
      // jedna labela po redu teksta
      //
      Container topPanel = null;
      if (captions != null && captions.length() > 0) {
         Container grid = new Panel();
         grid.setLayout(new GridLayout(0, 1));
         // Each line of captions becomes its own label; GridLayout(0, 1) takes any number of rows.
         StringTokenizer tokens = new StringTokenizer(captions.trim(), "\n\r");
         while (tokens.hasMoreTokens()) {
            grid.add(new DLabel(tokens.nextToken()));
         }
         topPanel = new Panel();
         topPanel.add(grid);
      }

      if (fieldLabel == null) {
         textField = null;
      } else {
         // At least 30 columns wide, wider for a longer initial text.
         textField = new DTextField(fieldLabel, Math.max(30, fieldLabel.length()));
      }

      Container bottom = new Panel();
      bottom.setLayout(new BorderLayout());
      if (leftButtonLabel != null) {
         // Each button sits in its own Panel so it keeps its preferred size instead of being
         // stretched by BorderLayout; the panel's FlowLayout ignores the CENTER name.
         Container c = new Panel();
         c.add(CENTER, leftButton = new DButton(leftButtonLabel));
         bottom.add(WEST, c);
      }
      if (middleButtonLabel != null) {
         Container c = new Panel();
         c.add(CENTER, middleButton = new DButton(middleButtonLabel));
         bottom.add(CENTER, c);
      }
      if (rightButtonLabel != null) {
         Container c = new Panel();
         c.add(CENTER, rightButton = new DButton(rightButtonLabel));
         bottom.add(EAST, c);
      }

      // CENTER stays free when there is no text field, so subclasses add their own content there
      // after this constructor.
      setLayout(new BorderLayout());
      if (topPanel != null) add(NORTH, topPanel);
      if (textField != null) add(CENTER, textField);
      add(SOUTH, bottom);
   }

   //
   // Pakuje i prikazuje dijalog,
   // vraca choosenButton;
   //
   public int choose() {
      // Reset so that a choice from an earlier showing is not reported. A modal show blocks until
      // a button hides the dialog; a non-modal one returns at once, before any choice.
      choosenButton = BriletoDialog.NONE;
      pack();
      show();
      return choosenButton;
   }

   //
   // Lako odredjujes da li je prihvatio
   // ili ne
   //
   public boolean confirm() {
      if (choose() != BriletoDialog.LEFT) return false;
      return true;
   }

   //
   // Desavanja na dugmicima
   //
   public boolean handleEvent(Event evt) {
      //
      // Zatvaranje prozora se tretira kao desno
      // dugme, ili srednje ako desnog nema
      //
      if (evt.id == Event.WINDOW_DESTROY && choosenButton == BriletoDialog.NONE) {
         if (rightButton != null) {
            actionRightButton();
            return true;
         }
         if (middleButton != null) {
            actionMiddleButton();
            return true;
         }
      }
      // With only a left button, or after a choice is recorded, closing is passed on unhandled.
      return super.handleEvent(evt);
   }

   //
   // Desavanja na dugmicima
   //
   public boolean action(Event event, Object arg) {
      // Dugme je vec izabrano
      if (choosenButton != BriletoDialog.NONE) return super.action(event, arg);

      // Buttons are handled only while no choice is recorded, so a second click cannot overwrite
      // the first.
      if (event.target == leftButton) {
         actionLeftButton();
         return true;
      } else {
         if (event.target == middleButton) {
            actionMiddleButton();
            return true;
         } else {
            if (event.target == rightButton) {
               actionRightButton();
               return true;
            } else {
               //
               // Enter u text field-u: sa shift
               // srednje dugme, inace levo
               //
               if (event.target instanceof TextField) {
                  if (event.shiftDown()) actionMiddleButton();
                  else actionLeftButton();
                  return true;
               } else {
                  return super.action(event, arg);
               }
            }
         }
      }
   }

   //
   // Pamti izabrano dugme i sakriva dijalog
   //
   public void actionLeftButton() {
      // Subclasses override these to validate and call super only when the input is accepted; hide
      // ends the blocking show in choose.
      choosenButton = BriletoDialog.LEFT;
      hide();
   }
   public void actionMiddleButton() {
      choosenButton = BriletoDialog.MIDDLE;
      hide();
   }
   public void actionRightButton() {
      choosenButton = BriletoDialog.RIGHT;
      hide();
   }

   public int choosenButton() {
      return choosenButton;
   }

   //
   // Tekst iz polja, null ako polja nema
   //
   public String getText() {
      // Null only when the dialog was built without a field label.
      if (textField == null) return null;
      return textField.getText();
   }

   public static boolean confirm(Frame owner, String captions) {
      return confirm(owner, captions, OK, CANCEL);
   }

   public static boolean confirm(Frame owner, String captions,
                                 String leftButton) {
      return confirm(owner, captions, leftButton, CANCEL);
   }

   public static boolean confirm(Frame owner, String captions,
                                 String leftButton, String rightButton) {
      BriletoDialog t;
      t = new BriletoDialog(owner, captions, leftButton, rightButton);
      boolean confirmed = t.confirm();
      // Each call builds and disposes its own dialog after reading the answer.
      t.dispose();
      return confirmed;
   }

   public void information(String captions) {
      BriletoDialog t;
      // Built modal, so the message comes above a modal dialog that reports it, and confirm
      // waits for the OK button.
      t = new BriletoDialog(getFrame(), true);
      t.init(captions, null, null, OK, null);
      t.confirm();
      t.dispose();
   }

   public static void information(Frame owner, String captions) {
      information(owner, captions, OK);
   }

   public static void information(Frame owner, String captions, String okLabel) {
      BriletoDialog t;
      t = new BriletoDialog(owner, true);
      // OK is the only button and sits in the middle, so closing the window also counts as OK.
      t.init(captions, null, null, okLabel, null);
      t.confirm();
      t.dispose();
   }

   //
   // Default informacija koja se odnosi na ovog roditelja
   //
   public static void information(Component parent, String captions) {
      information(getFrame(parent), captions);
   }

   //
   // Vraca null ako je odustao od postupka
   // ili je unos prazan
   //
   public static String request(Frame owner, String captions) {
      return request(owner, captions, null);
   }

   public static String request(Frame owner, String captions, String initial) {
      BriletoDialog t;
      // A null initial becomes "" so the text field exists and getText is not null here.
      t = new BriletoDialog(owner, captions, (initial == null) ? "" : initial);
      boolean accepted = t.confirm();
      String s = t.getText().trim();
      t.dispose();
      // Cancelled and blank input both give null; accepted text is returned trimmed.
      if (accepted && s.length() > 0) return s;
      return null;
   }

   public static int choose(Frame owner, String description, String first, String second, String third) {
      BriletoDialog t;
      t = new BriletoDialog(owner, description, null, first, second, third);
      // Returns LEFT, MIDDLE or RIGHT; closing the window counts as RIGHT when a third label is
      // given.
      int i = t.choose();
      t.dispose();
      return i;
   }

}
