/*
 * A CodeLocation for one compiler result that also carries the compiler's detailed message. The
 * copy constructor and cloneItem both keep that message.
 */
package brileto.gui;

import brileto.util.CodeLocation;
import brileto.util.CodeLocationException;
import brileto.util.ListItem;

/**
 * コンパイルエラーのリストに表示する、コードへのポインタとなるアイテムを
 * 実装する。
 */

class CompileCodeLocation
    extends CodeLocation
{
    private String detailMessage;

    public CompileCodeLocation(String filename, int lineNumber,
                               String display, int pos, int endPos,
                               String message)
        throws CodeLocationException
    {
        super(filename, lineNumber, display, pos, endPos);
        detailMessage = message;
    }

    /**
     * The argument must be a CompileCodeLocation; any other CodeLocation fails the cast with a
     * ClassCastException.
     */
    public CompileCodeLocation(CodeLocation location) {
        super(location);
        detailMessage = ((CompileCodeLocation)location).detailMessage();
    }

    public String detailMessage() {
        return detailMessage;
    }

    public ListItem cloneItem() {
        return new CompileCodeLocation(this);
    }
}
