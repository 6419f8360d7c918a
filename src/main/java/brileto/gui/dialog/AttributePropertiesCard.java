/*
 * Builds a settings card with three text fields holding line counts for browsing, listing and the
 * file dialog, each prefilled with its stored property text. check parses the three texts into the
 * int fields and rejects negative or non-numeric input. accept compares those ints with the stored
 * integers and writes back only the ones that differ. accept therefore relies on check having run
 * first, or it compares against the fields' initial zero.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.sys.BriletoProperties;

class AttributePropertiesCard extends PropertiesCard
{
    private TextField browsingLinesField;
    private TextField listingLinesField;
    private TextField filesLinesField;
    int browsingLines;
    int listingLines;
    int filesLines;

    /**
     * Builds the widgets through init before the card is handed out.
     */
    static AttributePropertiesCard on()
    {
	AttributePropertiesCard card = new AttributePropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	browsingLinesField = new DTextField(4);
	listingLinesField = new DTextField(4);
	filesLinesField = new DTextField(4);
	Container list1 = new Panel();
	list1.setLayout(new GridLayout(3,1));
	list1.add(new DLabel("browsing lines:", Label.RIGHT));
	list1.add(new DLabel("listing lines:", Label.RIGHT));
	list1.add(new DLabel("file dialog lines:", Label.RIGHT));
	Container list2 = new Panel();
	list2.setLayout(new GridLayout(3,1));
	list2.add(browsingLinesField);
	list2.add(listingLinesField);
	list2.add(filesLinesField);
	Container list = new Panel();
	list.setLayout(new BorderLayout());
	list.add("West", list1);
	list.add("Center", list2);
	setLayout(new BorderLayout());
	add("North", list);
	// The stored text is shown as it is, and nothing here checks it, so check parses whatever the
	// fields hold when the user confirms.
	browsingLinesField.setText(BriletoProperties.getString("attribute.browsing.lines"));
	listingLinesField.setText(BriletoProperties.getString("attribute.listing.lines"));
	filesLinesField.setText(BriletoProperties.getString("attribute.files.lines"));
    }
    public String check()
    {
	try{
	    browsingLines = Integer.parseInt(browsingLinesField.getText());
	    listingLines = Integer.parseInt(listingLinesField.getText());
	    filesLines = Integer.parseInt(filesLinesField.getText());
	    // Zero is allowed here. For example "-1" gives "Illegal number", and "abc" throws and
	    // gives "Illegal number format". Fields parsed before a failing one keep their new values.
	    if(browsingLines < 0 || listingLines < 0 || filesLines < 0){
		return "Illegal number";
	    }
	} catch (NumberFormatException ex) {
	    return "Illegal number format";
	}
	return null;
    }
    public void accept()
    {
	// Each key is written only when its number changed, as decimal text built by concatenation, so
	// 25 is stored as "25".
	if(BriletoProperties.getInteger("attribute.browsing.lines") !=
	   browsingLines) {
	    BriletoProperties.put("attribute.browsing.lines", ""+browsingLines);
	}
	if(BriletoProperties.getInteger("attribute.listing.lines") !=
	   listingLines){
	    BriletoProperties.put("attribute.listing.lines", ""+listingLines);
	}

	if(BriletoProperties.getInteger("attribute.files.lines") !=
	   filesLines){
	    BriletoProperties.put("attribute.files.lines", ""+filesLines);
	}
    }
}
