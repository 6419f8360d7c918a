/*
 * A dialog that reorders a class's methods with two clicks in a list: the first click picks a
 * method and the second picks the index it moves to. The first element from the class manager's
 * method enumeration is kept aside as the header and not listed. The rest live in the methods
 * Vector, which update mirrors into the list. The left button puts the header back at the front,
 * hands the new order to the class manager and notifies the frame.
 */
package brileto.gui.dialog;

import java.awt.Event;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

import brileto.gui.BriletoFrame;
import brileto.gui.component.DList;
import brileto.sys.CodePath;
import brileto.sys.MethodManager;
import brileto.sys.BriletoException;

public class MethodOrder extends BriletoDialog
{
    CodePath codePath;
    Frame frame;
    Object header;
    Vector methods = new Vector();
    DList mtdList;
    /**
     * Index of the first click, or -1 while waiting for one.
     */
    int lastSelect = -1;
    
    public MethodOrder(Frame frame, CodePath path)
    {
	super(frame, "choose method name, then choose where to move it:");
	this.frame = frame;
	this.codePath = path;
	mtdList = new DList(20, false);
        add("Center", mtdList.makePanel());
	pack();
	try{
	    Enumeration methodEnum = path.classManager().methods();
	    header = methodEnum.nextElement();
	    while(methodEnum.hasMoreElements()){
		methods.addElement(methodEnum.nextElement());
	    }
	} catch (BriletoException ex) {
	    // On failure header stays null, so the left button leaves the order alone.
	    information(ex.getMessage());
	}
	update();
    }
    void update()
    {
	mtdList.clear();
	for(Enumeration methodEnum = methods.elements();
	    methodEnum.hasMoreElements();){
	    mtdList.addItem
		(((MethodManager)methodEnum.nextElement()).spec().prototype());
	}
	mtdList.reshape();
    }
    public boolean handleEvent(Event evt)
    {
	if(evt.target == mtdList) {
	    switch(evt.id){
	    case Event.LIST_SELECT:
	    case Event.ACTION_EVENT:
		int select = mtdList.getSelectedIndex();
		if(select != lastSelect) {
		    if(lastSelect < 0){
			lastSelect = select;
		    } else {
			// The insert index counts positions after the removal. For example, in [a,b,c]
			// clicking 0 then 2 gives [b,c] and then [b,c,a].
			Object obj = methods.elementAt(lastSelect);
			methods.removeElementAt(lastSelect);
			methods.insertElementAt(obj, select);
			update();
			lastSelect = -1;
		    }
		} else {
		    // Clicking the same item twice cancels the pending move.
		    mtdList.deselect(select);
		    lastSelect = -1;
		}
		break;
	    case Event.LIST_DESELECT:
		lastSelect = -1;
		break;
	    }
	    // Every event from the list is consumed here, whatever its id.
	    return true;
	}
	return super.handleEvent(evt);
    }
    public void actionLeftButton()
    {
	// The header goes back to the front before the order is handed to the class manager. Without
	// a header the methods were never read, and the order stays.
	if(header != null) {
	    methods.insertElementAt(header, 0);
	    codePath.classManager().changeMethodsOrder(methods.elements());
	    BriletoFrame.updateNotify(codePath);
	}
	super.actionLeftButton();
    }
}
