package brileto.gui.editor;

/**
 * Clipboard local to this program; holds the last string set, empty before any.
 */
public class ClipBoard1_0 implements ClipBoardPeer {

    private String contents = "";

    public void setString(String string) {
	contents = string;
    }

    public String getString() {
	return contents;
    }
}
