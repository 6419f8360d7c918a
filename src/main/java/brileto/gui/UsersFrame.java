/*
 * A GrepFrame with its pattern field hidden; openOn builds, opens and starts one.
 */
package brileto.gui;

import brileto.sys.CodePath;
import brileto.sys.BriletoException;

class UsersFrame extends GrepFrame {

    static void openOn(CodePath codeFrom, String pattern, String projectQuery)
	throws BriletoException {
	
	UsersFrame frame = new UsersFrame(codeFrom, pattern, projectQuery);
	frame.open();
	frame.start();
    }

    UsersFrame(CodePath codeFrom, String pattern, String projectQuery)
	throws BriletoException {
	super(codeFrom, pattern, projectQuery);
	showPattern(false);
    }

    protected
    void initialize(CodePath codeFrom, String pattern, String projectQuery)
	throws BriletoException {
    	// Passes CodePath.nullCodePath to the GrepFrame setup in place of the codeFrom argument.
    	super.initialize(CodePath.nullCodePath, pattern, projectQuery);
	super.showPattern(false);
    }

}
