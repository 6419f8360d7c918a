package brileto.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;

import brileto.sys.CodePath;
import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;

/**
 * Keeps an append-only log of changes in one file. The file starts with a "0" link line. Each
 * record then holds a byte-length line, the header (path, action and date lines), the code text,
 * and a link line giving the distance back to the previous link line.
 */
public class ChangeList {
    public static final String BEFORE_14 = ",changes";
    public static final String CHANGES = ".changes";
    
    Changes list;
    BriletoFile file;
    int last; // The end of file used in last addCange  
    /**
     * Counts only the additions made through this instance, not records already in the file.
     */
    int count;

    public ChangeList (String name) {
	this(BriletoFile.create(name));
    }

    public ChangeList (BriletoFile f) {
	file = f;
	list = null;
	last = -1;
	count = 0;
    }

    /** Return the file whitch is used to store the ChangeList */
    public BriletoFile file () {
	return file;
    }
    
    public int count () {
	return count;
    }

    /** return the code pointed by the argument.
     * Return an empty string if there were IOExceptions.
     */
    public String getCode (Changes ch) {
	// Reads the byte range recorded for the change. Failures are reported and yield an empty
	// string.
	byte bytes[] = new byte[ch.length()];
	try {
	    RandomAccessFile raf = new RandomAccessFile (file, "r");
	    try {
		raf.seek (ch.startPoint);
		raf.read (bytes);
		return CodeConverter.toString (bytes);
	    } finally {
		raf.close ();
	    }
	} catch (IOException e) {
	    SystemManager.exception("Could not get code", e);
	    return "";
	}
    }

    public Enumeration elements () {
	return new ChangeListEnumeration (list);
    }

    public synchronized Changes addChanges (CodePath cp, String action, String c) throws IOException {
	// The link position is found once from the file, then tracked in memory by later additions.
	if (last == -1)
	    last = findLastReverseLink ();

	String changeString;
	int content_len;
	Changes chg = null;
	RandomAccessFile raf = new RandomAccessFile (file, "rw");
	try {
	    if (raf.length() == 0) {
		raf.writeBytes ("0\n");	// Starting link
		last = 0;
	    } else {
		raf.seek (raf.length());
	    }
	    // Make creation time stamp
	    Date d = new Date();
	    StringBuffer sb = new StringBuffer ();
	    String str = Integer.toString (1900+d.getYear());
	    sb.append (str.substring (str.length()-4)).append ('/');
	    // Pads with a zero and keeps the last two chars, so 7 gives "07" and 12 gives "012", then
	    // "12". The stamp reads yyyy/MM/dd HH:mm.
	    str = "0"+(d.getMonth()+1);
	    sb.append (str.substring (str.length()-2)).append ('/');
	    str = "0"+d.getDate();
	    sb.append (str.substring (str.length()-2)).append (' ');
	    str = "0"+d.getHours();
	    sb.append (str.substring (str.length()-2)).append (':');
	    str = "0"+d.getMinutes();
	    sb.append (str.substring (str.length()-2));
	    str = sb.toString ();

	    String header = cp.printString() + "\n"
		+action + "\n"
		+str + "\n";
	    if (c.endsWith ("\n"))
	    	changeString = c;
	    else
	    	changeString = c + "\n";
	    byte[] headerBytes = CodeConverter.toBytes (header);
	    byte[] changeBytes = CodeConverter.toBytes (changeString);
	    // Lengths count encoded bytes, not chars, because readers seek by byte offset.
	    content_len = headerBytes.length + changeBytes.length;
	    raf.writeBytes (new Integer (content_len).toString()+"\n"); // length of header + text
	    raf.write (headerBytes);
	    // start and end bound only the code text. end is also where this record's link line
	    // begins.
	    int start = (int) raf.length();
	    raf.write (changeBytes);
	    int end = (int) raf.length();
	    // With last at 0 and end at 57 the link reads 57, so a reader at 57 steps back to offset
	    // 0, the starting link.
	    raf.writeBytes (new Integer (end - last).toString()+"\n"); // link to previous
	    last = end;
	    chg = new Changes (cp, action, str, start, end);
	    // The in-memory list now holds only the new change.
	    list = chg;
	} finally {
	    raf.close ();
	}
	count++;
	return chg;	// return last change
    }

    public Changes addChanges (CodePath cp, String c) throws IOException {
	return addChanges (cp,Changes.ACTION_CHANGED, c);
    }

    public Enumeration elementsFromFile (int number, boolean useReverseLinks) throws IOException {
	// Reverse links give newest first. Forward reading gives oldest first.
	if (useReverseLinks)
	    reverseReadFromFile (number);
	else
	    readFromFile (number);
	return new ChangeListEnumeration (list);
    }

    /**
     * Reads up to number records from the start, chaining them oldest first and attaching this
     * list to each.
     */
    private void readFromFile (int number) throws IOException {
	list = null;
	Changes chg = null;
	RandomAccessFile raf = new RandomAccessFile (file, "r");
	try {
	    raf.seek (0);
	    String line = raf.readLine ();// Read the link to previous
	    if (line == null)	    	  // Empty file?
	    	return;
	    
	    while (number > 0 && (line = raf.readLine ()) != null) {
		number--;
		int len = Integer.parseInt (line); // header + tekst
		int pos = (int) raf.getFilePointer();
		String path = raf.readLine ();
		String action = raf.readLine ();
		String date = raf.readLine ();
		int start = (int) raf.getFilePointer();
		// Skips the text. len covers header plus text, and the header already used start - pos
		// bytes.
		raf.read (new byte[len - (start - pos)]); // skip text
		int end = (int) raf.getFilePointer();
		Changes ch = new Changes(path, action, date, start ,end);
		if (chg == null)
		    list = ch;
		else
		    chg.next = ch;
		chg = ch;
		ch.next = null;
		ch.changes (this);
		raf.readLine (); // Link to previous, ignore for now
	    }
	} finally {
	    raf.close ();
	}
    }

    /**
     * Follows link lines back from the end and builds up to number changes, newest first, attaching
     * this list to each.
     */
    private void reverseReadFromFile (int number) throws IOException {
	list = null;
	Changes ch = null;
	int pos;
	int len;

	if (last == -1) {
	    pos = findLastReverseLink ();
	    if (pos == -1 || file.length() == 0)
		return; // File is empty
	} else {
	    pos = last;
	}
	RandomAccessFile raf = new RandomAccessFile (file, "r");
	try {
	    raf.seek (pos); 
	    len = Integer.parseInt (raf.readLine()); // Get last link to previous
	    while (number > 0 && len != 0) {
		// Steps back to the previous link line. The record whose link was just read begins right
		// after it.
		pos -= len;
		raf.seek (pos); 
		len = Integer.parseInt (raf.readLine()); // Get link to previous
		int textLen = Integer.parseInt (raf.readLine()); // Get header + tekst lenght
		int start = (int) raf.getFilePointer();
		String path = raf.readLine ();
		String action = raf.readLine ();
		String date = raf.readLine ();
		int end = (int) raf.getFilePointer();
		raf.read (new byte[textLen - (end - start)]); // skip text
		// The text runs from the header's end for textLen less the header bytes, the same range
		// addChanges recorded.
		Changes newch = new Changes(path, action, date, end, end + textLen -(end - start));
		if (list == null)
		    list = newch;
		else
		    ch.next = newch;
		ch = newch;
		ch.changes (this);
		number--;
	    }
	} finally {
	    raf.close ();
	}
    }

    /** Looks for the last link to previous in the end of the file.
     *  Returns the position where the last line starts, 0 if the file did not exist
     *  or -1 if the file was empty
     */
    private int findLastReverseLink() throws IOException {
	if (!file.exists()) {
	    (new RandomAccessFile (file, "rw")).close();
	    return 0;
	}
	int pos;
	RandomAccessFile raf = new RandomAccessFile (file, "r");
	try {
	    // Search for newline in the end of file
	    for (pos = ((int) raf.length()) - 1; pos > 0; pos--) {
		raf.seek (pos - 1);
		if (raf.read () == '\n')
		    break;
	    }
	} finally {
	    raf.close ();
	}
	return pos;
    }
}
