/*
 * Wraps the transcript's editable DTextArea and caps its size on Win32: when an append would reach
 * 25600 characters, the older text up to a line break moves to a new numbered frame and only the
 * rest stays.
 */
package brileto.gui;

import java.awt.Component;

import brileto.gui.component.DFrame;
import brileto.gui.component.DTextArea;
import brileto.gui.editor.EditDataObserver;
import brileto.sys.SystemManager;

// sub component of Transcript window.
class TranscriptTextArea {
    private int rows;
    private int cols;
    private DTextArea textArea;
    
    public TranscriptTextArea(int r, int c) {
	this.rows = r; this.cols = c;
	textArea = new DTextArea(rows,cols);
	textArea.setEditable(true);
    }
    void setObserver(EditDataObserver eo) {
	textArea.getEditData().setObserver(eo);
    }
	
    public
	Component getComponent() { return textArea; }
    
    /**
     * Zero except on Win32, where the static block sets it, so appendText limits the text only
     * there.
     */
    static private int limitSize;

    static {
	if (SystemManager.onWin32) {
	    // 25K bytes limit.
	    // if exceed, shift contents to another frame.
	    limitSize = 25600;
	} 
    }

    public
	void appendText(String message) {
	if (limitSize > 0) {
	    limitText(message);
	}
	textArea.appendText(message);
    }
    
    /**
     * Counts the old-message frames, for their titles.
     */
    public static int messageNumber = 0;
    private
	void limitText(String message) {
	String text = textArea.getText();
	int length = text.length();
	if (length + message.length() >= limitSize) {
	    // Example: with 25000 characters shown and a 700-character message, 25700 reaches the
	    // limit; if the last line break is at index 24980, cutSize becomes 24981, the first 24981
	    // characters go to the new frame and the rest stays; with no line break the whole text
	    // moves.
	    int cutSize = Math.min(length, limitSize);
	    while (cutSize > 0) {
		char ch = text.charAt(--cutSize);
		if (ch == '\r' || ch == '\n') {
		    cutSize++;
		    break;
		}
	    }
	    if (cutSize <= 0) cutSize = Math.min(length, limitSize);
	    textArea.setText(text.substring(cutSize)); 
	    // show the rest of text.

	    DTextArea oldArea = new DTextArea(rows,cols);
	    oldArea.setText(text.substring(0, cutSize));
	    
	    DFrame oldFrame = new DFrame(Transcript.titleString 
					 + " (old messages #"
					 + (++messageNumber) + ")");
	    oldFrame.add("Center",oldArea);
	    oldFrame.pack();
	    oldFrame.show();
	    try {Thread.sleep(100);} catch (InterruptedException e){}
	    // to take focus for oldFrame.
	    Transcript.raise();
	}
    }

    public
	String getText() {
	return textArea.getText();
    }
    
}
