/*
 * Lists places that may call a given method. A grep for the method name preceded by a
 * non-identifier character and followed by a space, tab or '(' gathers candidate items. addItem
 * keeps only those whose method manager records a matching message.
 */
package brileto.gui;

import java.util.Enumeration;

import brileto.lang.DescriptionException;
import brileto.lang.IdentifierSpec;
import brileto.lang.MethodSpec;
import brileto.sys.CodePath;
import brileto.sys.MethodManager;
import brileto.sys.BriletoException;
import brileto.util.ListItem;

//
// SendersFrame class
//
class SendersFrame extends GrepFrame {
MethodSpec mspec;

/**
 * The frame is opened before start() begins the search.
 */
static void openOn(CodePath path) throws BriletoException {
	SendersFrame frame = new SendersFrame(path, path.methodManager().spec());
	frame.open();
	frame.start();
}

SendersFrame(CodePath path, MethodSpec mspec) throws BriletoException {
	this(path, mspec.methodName(), "Senders of: "+mspec.prototype());
	this.mspec = mspec;
}

SendersFrame(CodePath path, String methodName, String title) throws BriletoException {
	super(path, "[^a-zA-Z_0-9]"+methodName+"[ \t(]", title);
}

protected void initialize(CodePath path, String pattern, String title) throws BriletoException {
	// The given path is replaced by CodePath.nullCodePath, and the pattern is hidden from view.
	super.initialize(CodePath.nullCodePath, pattern, title);
	super.showPattern(false);
}

protected boolean addItem(ListItem item) {
	MethodManager mm = item.codePath().methodManager();
	int argCount = 0;
	String argDesc = mspec.arguments();
	// The argument count is one more than the number of commas: "int,String" gives 2, and an empty
	// list gives 0.
	int length = argDesc.length();
	if (length>0) {
		argCount = 1;
		for (int i=0; i<length; i++) {
			if (argDesc.charAt(i) == ',') {
				argCount++;
			}
		}
	}
	if (mm != null) {
		try {
			Enumeration e = mm.messages();
			while (e.hasMoreElements()) {
				IdentifierSpec spec = (IdentifierSpec) e.nextElement();
				// argumentCountBits holds one bit per argument count, so a two-argument target
				// needs bit 2 set.
				if (spec.name().equals(mspec.methodName())
						&& spec.isMethod() >= 0
						&& (spec.argumentCountBits()&(1L<<argCount)) != 0) {
					// possible to be the sender
					super.addItem(item);
					return true;
				}
			}
		} catch (DescriptionException ex) {}
	}
	return false;
}
}


/* SendersFrame.java */
