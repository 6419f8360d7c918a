/*
 * A grep frame that lists the places defining one method, searching with CodePath.nullCodePath as
 * its path and with the pattern row hidden. The pattern matches the method name at the start of a
 * line, or after a space or tab. addItem then filters each hit through the method manager of its
 * location. With a MethodSpec the full prototype must match. Otherwise the name must match and the
 * argument count must be one of those allowed by the IdentifierSpec.
 */
package brileto.gui;

import brileto.lang.IdentifierSpec;
import brileto.lang.MethodSpec;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.MethodManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;
import brileto.util.ListItem;

// handle methods with mspec and implementers with idspec
class ImplementersFrame extends GrepFrame {

    IdentifierSpec idspec;
    MethodSpec mspec;
    String methodName; // the name searched, with 'this' and 'super' resolved

    static void openOn(CodePath startup, IdentifierSpec idspec,
	String methodPrototype) throws BriletoException {
	// 'this' becomes the startup class name; 'super' becomes the superclass name and also moves
	// startup to the superclass code. If the superclass is not found, this is reported and no
	// frame opens.
	String id = idspec.name();
	if (id.equals("this"))
	    id = startup.className();
	else if (id.equals("super")) {
	    try {
		ClassManager cm = startup.classManager().superClass();
		id = cm.name();
		startup = cm.getCodePath();
	    } catch (BriletoException e) {
		SystemManager.information(
				    "Could not find super class of: " +
				    startup.className());
		return;
	    }
	}
	ImplementersFrame frame = new ImplementersFrame(startup, idspec, id,
							methodPrototype);
	frame.open();
	frame.start();
    }

    static void openOn(MethodManager mm) throws BriletoException {
	ImplementersFrame frame =
			    new ImplementersFrame(mm.getCodePath(), mm.spec());
	frame.open();
	frame.start();
    }

    ImplementersFrame(CodePath startup, MethodSpec mspec)
	throws BriletoException {
	this(startup, mspec.methodName(), mspec.prototype());
	// Set after the chained constructor returns; a non-null mspec makes addItem compare whole
	// prototypes.
	this.mspec = mspec;
    }

    ImplementersFrame(CodePath startup, IdentifierSpec idspec,
		    String methodName, String methodPrototype)
	throws BriletoException {
	this(startup, methodName, methodPrototype);
	this.idspec = idspec;
	this.methodName = methodName;
    }

    ImplementersFrame(CodePath startup, String methodName,
	String methodPrototype) throws BriletoException {
	// For method name "run" the pattern is "([ \t]run|^run)[ \t]*".
	super(startup, "([ \t]" + methodName + "|^" + methodName + ")[ \t]*",
		    "Implementers of: " + methodPrototype);
    }

    protected void initialize(CodePath startup, String pattern, String title)
	throws BriletoException {
	// The given startup is dropped, so the search always uses CodePath.nullCodePath.
	super.initialize(CodePath.nullCodePath, pattern, title);
	super.showPattern(false);
    }

    protected boolean addItem(ListItem li) {
	MethodManager mm = li.codePath().methodManager();
	// Hits whose location has no method manager are rejected.
	if (mm != null) {
	    MethodSpec mspec = mm.spec();
	    if (this.mspec != null) {
		if (!mspec.prototype().equals(this.mspec.prototype()))
		    return false;
	    } else {
		if (!mspec.methodName().equals(methodName))
		    return false;
		// The argument count is 0 for an empty list, otherwise one more than the commas, so "int
		// a, String b" gives 2.
		int count = 0;
		String args = mspec.arguments();
		int len = args.length();
		if (len > 0) {
		    count++;
		    for (int i = 0; i < len; i++) {
			if (args.charAt(i) == ',')
			    count++;
		    }
		}
		// Shift binds tighter than &, so a count of 2 tests bit 2 (value 4); counts of 64 or more
		// wrap, because a long shift uses only the low six bits.
		if ((1L << count & idspec.argumentCountBits()) == 0)
		    return false;
	    }
	} else
	    return false;

	return super.addItem(li);
    }
}
