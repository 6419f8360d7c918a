/*
 * Common interface for the local and system clipboard backends chosen by ClipBoard.
 */
package brileto.gui.editor;

public interface ClipBoardPeer {

    public void setString(String string);

    public String getString();
}
