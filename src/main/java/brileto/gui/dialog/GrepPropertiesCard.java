/*
 * Chooses between an external egrep command and an internal egrep class, using two radio buttons
 * in one CheckboxGroup. A text field names the internal class and is editable only while the
 * internal option is chosen. check tries to load that class when the internal option is on. accept
 * updates Grep.useInternalGrep, stores the flag when it changed, and in internal mode stores the
 * class name when it differs from the stored one.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.sys.BriletoProperties;
import brileto.util.Grep;

class GrepPropertiesCard extends PropertiesCard
{
    private Checkbox externalCheck;
    private Checkbox internalCheck;
    private TextField internalClass;

    static GrepPropertiesCard on()
    {
	GrepPropertiesCard card = new GrepPropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	CheckboxGroup group = new CheckboxGroup();
	externalCheck =
	    new Checkbox("use external egrep command", group, 
			 !Grep.useInternalGrep);
	internalCheck =
	    new Checkbox("use internal egrep class", group,
			 Grep.useInternalGrep);
	internalClass = new DTextField();
	String className = BriletoProperties.getString("grep.internal.class");
	// The editable state mirrors the initial choice here; action keeps it in step afterwards.
	internalClass.setEditable(Grep.useInternalGrep);
	if(className != null){
	    internalClass.setText(className);
	}

	Container inner1 = new Panel();
	inner1.setLayout(new BorderLayout());
	inner1.add("West", internalCheck);
	Container inner2 = new Panel();
	inner2.setLayout(new BorderLayout());
	inner2.add("West", externalCheck);
	Container inner3 = new Panel();
	inner3.setLayout(new BorderLayout());
	inner3.add("West", new DLabel("internal grep class name : "));
	inner3.add("Center", internalClass);

	Container list = new Panel();
	list.setLayout(new GridLayout(0,1));
	list.add(inner2);
	list.add(inner1);
	list.add(inner3);
	list.add(inner3);

	setLayout(new BorderLayout());
	add("North", list);
    }
    public boolean action(Event evt, Object obj)
    {
	if(evt.target == externalCheck){
	    internalClass.setEditable(false);
	} else if(evt.target == internalCheck){
	    internalClass.setEditable(true);
	}
	// Returns false even after toggling the field, so the event still propagates.
	return false;
    }
    public String check()
    {
	String className = internalClass.getText().trim();
	// A blank or whitespace-only name skips loading, and external mode skips the test entirely.
	// Class.forName also initializes the class it loads.
	if(internalCheck.getState() && className.length() > 0){
	    try {
		Class.forName(className);
	    } catch (ClassNotFoundException ex) {
		return "Not found class " + className;
	    }
	}
	return null;
    }
    public void accept()
    {
	// The flag is stored as "true" or "false" only when it changed.
	if(Grep.useInternalGrep != internalCheck.getState()){
	    Grep.useInternalGrep = internalCheck.getState();
	    BriletoProperties.put("grep.internal", 
				  Grep.useInternalGrep ? "true" : "false");
	}
	// The class name is saved only in internal mode; in external mode edits to the field are not
	// stored.
	if(Grep.useInternalGrep){
	    String original = BriletoProperties.getString("grep.internal.class");
	    String newClass = internalClass.getText();
	    // For example, no stored name and an empty field writes nothing, while a stored "A" and an
	    // empty field writes empty text.
	    if((original == null && newClass.length() > 0) ||
	       (original != null && !original.equals(newClass))) {
		BriletoProperties.put("grep.internal.class", newClass);
	    }
	}
    }
}
