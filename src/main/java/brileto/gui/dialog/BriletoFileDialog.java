/*
 * Lets the user pick a file path, either by typing it into a path field or by browsing a directory
 * list and a file list filtered by a postfix. Navigation of every kind funnels through select.
 * select treats a directory path as the new current directory and relists both lists when the
 * chooser panel is shown. It treats any other path as the current file and highlights it in the
 * file list. In both cases it then rewrites the path field from currentDir and currentFile. The
 * chooser starts hidden, and the choose button toggles it. request returns the trimmed path field,
 * or null when confirm fails or the field is blank.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.File;

import brileto.gui.component.DButton;
import brileto.gui.component.DLabel;
import brileto.gui.component.DList;
import brileto.gui.component.DTextField;
import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;
import brileto.sys.BriletoProperties;
import brileto.util.StringSorter;

//
//      * success one can select the file to be opened or saved
//      * failure one can resign.
//
//    * in the file choice panel one can choose files for opening
//      or directories for saving.  One can click twice on file
//      names to select them as file for opening or saving.
//
////////////////////////////////////////////////////////////////////////
public class BriletoFileDialog extends BriletoDialog {

    private TextField pathField;
    private Button chooseButton;
    private TextField postfixField;
    private Button postfixButton;
    /**
     * Panel holding the lists and the postfix row; select only refills or highlights the lists
     * while this panel is visible.
     */
    private Component chooser;
    /**
     * dirs stays null when the dialog is built with chooseFile false; every use checks for that.
     */
    private DList dirs, files;;
    /**
     * Both are reset to -1 by each select; handleEvent compares a new list selection against them
     * to detect a repeated click on the same entry.
     */
    private int lastDirSelected = -1;
    private int lastFileSelected = -1;

    /**
     * Fixed first entries of the directory list, for example "./" and "../" where the separator is
     * a slash; handleEvent compares the selected entry against them.
     */
    private static final String CURRENT =
	new StringBuffer(".").append(File.separator).toString();
    private static final String PARENT =
	new StringBuffer("..").append(File.separator).toString();
    /**
     * Once select accepts a directory it stores it ending in File.separator, so names can be
     * appended directly, e.g. "/home/u/" plus "a.txt".
     */
    private String currentDir = SystemManager.USERHOME;
    private String currentFile = "";
    /**
     * Name given to setFile; handleEvent falls back to it when a file entry is deselected or
     * clicked again.
     */
    private String startFile = "";
    private String chosenFile;

    /**
     * Creates a new file dialog that is a child of frame.
     * You can select files or directories
     * @param frame   the frame owning the dialog
     * @param title   the title of this dialog
     */
    public BriletoFileDialog(Frame frame, String title) {
	this(frame, title, true);
    }

    /**
     * Creates a new file dialog that is a child of frame.
     * @param frame   the frame owning the dialog
     * @param title   the title of this dialog
     * @param chooseFile whether the directory list is shown
     */
    public BriletoFileDialog(Frame frame, String title, boolean chooseFile) {
	super(frame, title);
	// The chooser is built first so the lists and postfix field exist before select runs, and
	// hidden so select only fills the path field until browsing is asked for.
	chooser = createChooser(chooseFile);
	chooser.hide();
	Container p = new Panel();
	p.setLayout(new BorderLayout());
	p.add("North",createDisplayItems());
	p.add("Center",chooser);
	add("Center",p);
	// Resolves the starting currentDir, adding a trailing separator if it is a directory, and
	// writes it into the path field.
	setDirectory(null);
    }

    protected Component createDisplayItems() {
	Container p = new Panel();
	p.setLayout(new BorderLayout());
	p.add("Center", pathField = new DTextField(40));
	p.add("East", chooseButton = new DButton("choose"));
	return p;
    }

    protected Component createChooser(boolean chooseFile) {
	Container p = new Panel();
	p.setLayout(new BorderLayout());
	Container q = new Panel();
	q.setLayout(new BorderLayout());
	q.add("West", new DLabel("Postfix:"));
	q.add("Center", postfixField = new DTextField());
	q.add("East", postfixButton = new DButton("set postfix"));
	postfixField.setEditable(true);
	// Visible row count for both lists, read from the properties.
	int lines =
	    BriletoProperties.getInteger("attribute.files.lines");
	if (chooseFile) {
	    dirs = new DList(lines, false);
	    Container r = new Panel();
	    r.setLayout(new BorderLayout());
	    r.add("North", new DLabel("Directories:"));
	    r.add("Center", dirs.makePanel());
	    p.add("West", r);
	}
	files = new DList(lines, false);
	Container s = new Panel();
	s.setLayout(new BorderLayout());
	s.add("North", new DLabel("Files:"));
	s.add("Center", files.makePanel());
	p.add("Center", s);
	p.add("South", q);
	return p;
    }

    /**
     * Strips trailing separators but never a root. On Windows or OS/2 with a drive, i is the colon
     * index plus two, so "c:\" (length 3) is kept while "c:\dir\\" becomes "c:\dir". Elsewhere i
     * is 1, so "/" is kept and "/a/" becomes "/a".
     */
    protected String getPath() {
	int i;
	String result;
	result = pathField.getText();
	i = 1;
	if (SystemManager.onWin32 || SystemManager.onOS2) {
	    i = result.indexOf(':') + 2;	//win95 root-dir: c:\
	    if (i < 2) {
		i = 1;
	    }
	}
	if (result.length() > i) {
	    while (result.endsWith(File.separator)) {
		result = result.substring(0, result.lastIndexOf(File.separator));
	    }
	}
	return result;
    }

    public void setDirectory(String dir) {
	select(dir);
    }

    /**
     * Resolves name against currentDir: an existing directory is entered, and any other name
     * becomes currentFile and is highlighted in the file list if listed.
     */
    public void setFile(String name) {
	startFile = name;
	currentFile = "";		//for not reselecting last file
	select(new StringBuffer().append(currentDir).append(name).toString());
    }

    /**
     * select(null) relists the current directory so the new postfix takes effect at once.
     */
    public void setPostFix(String post) {
	postfixField.setText(post);
	select(null);
    }

    //Bring up dialog and do return file choice
    public String request() {
	// A single trailing separator is dropped unless it is the only character, so "/" stays "/" but
	// "/tmp/" becomes "/tmp".
	if (!confirm()) {
	    return null;
	}
	String result = pathField.getText().trim();
	if (result.length() == 0) {
	    result = null;
	} else {
	    int pos = result.length() - 1;
	    if (pos > 0 && result.charAt(pos) == File.separatorChar) {
		result = result.substring(0, pos);
	    }
	}
	return result;
    }

    //Bring up dialog and do return file choice
    public String request(boolean old) {
	// With old true the chooser is shown and both lists are filled before the dialog is confirmed.
	if (old) {
	    chooser.show();
	    // select fills the lists only while the chooser shows: the directory, then the file.
	    select(null);
	    select(new StringBuffer().append(currentDir).append(currentFile).toString());
	}
	if (!confirm()) {
	    return null;
	}
	String result = pathField.getText().trim();
	if (result.length() == 0) {
	    result = null;
	} else {
	    int i = result.length() - 1;
	    if (i > 0 && result.charAt(i) == File.separatorChar) {
		result = result.substring(0, i);
	    }
	}
	return result;
    }

    /**
     * Directory list: a deselect, a repeated selection or the parent entry moves up one level, the
     * current entry relists, and any other entry descends into it. File list: a new selection
     * picks that file, and anything else falls back to startFile. Events from both lists are
     * consumed.
     */
    public boolean handleEvent(Event event) {
	if (event.target == dirs) {
	    if (event.id == Event.LIST_DESELECT
		|| event.id == Event.LIST_SELECT) {
		String dir = dirs.getSelectedItem();
		int i = dirs.getSelectedIndex();
		if (event.id == Event.LIST_DESELECT
		    || i == lastDirSelected || dir.equals(PARENT)) {
		    // Searches back from two before the end to skip the trailing separator. For example,
		    // "/a/b/" gives i=3, lastIndexOf finds 2, and select gets "/a/". At a root the test
		    // fails, and select(null) just relists.
		    i = currentDir.length() - 2;
		    int pos = SystemManager.onWin32 | SystemManager.onWin32 ? currentDir.indexOf(":") : -1;
		    if (i > pos && (i = currentDir.lastIndexOf(File.separator, i)) >= 0) {
			//goto parent directory. ie. select the directory
			select(currentDir.substring(0, i + 1));
		    } else {
			select(null);
		    }
		} else if (dir.equals(CURRENT)) {
		    select(null);
		} else {
		    // dir already ends in the separator, so the result is a directory path.
		    select(new StringBuffer().append(currentDir).append(dir).toString());
		}
	    }
	    return true;
	}
	if (event.target == files) {
	    if (event.id == Event.LIST_DESELECT
		|| event.id == Event.LIST_SELECT) {
		int i = files.getSelectedIndex();
		if (event.id != Event.LIST_SELECT
		    || i == lastFileSelected) {
		    //also if events to -1 or two double click on already selected
		    select(new StringBuffer().append(currentDir).append(startFile).toString());
		} else {
		    select(new StringBuffer().append(currentDir).append(((List) event.target).getSelectedItem()).toString());
		}
	    }
	    return true;
	}
	return super.handleEvent(event);
    }

    /**
     * The postfix field or button relists. Enter in the path field relists if the field is blank.
     * Otherwise it navigates to the typed path while the chooser is open, and with the chooser
     * closed it takes the text as the choice and runs the left button action. The choose button
     * toggles the chooser and syncs it to the typed path when opening.
     */
    public boolean action(Event event, Object arg) {
        if (event.target == postfixField
            || event.target == postfixButton) {
            select(null);
            return true;
        }
        if (event.target == pathField) {
            String path = pathField.getText().trim();
            if (path.length() - 1 < 0) {
                select(null);
            } else if (chooser.isVisible()) {
                // A typed file path is split: its parent becomes the directory and its name the
                // selected file.
                File f = BriletoFile.create(getPath());
                if (f.isDirectory()) {
                    currentFile = "";	//dont reselect last file
                    setDirectory(getPath());
                } else {
                    setDirectory(f.getParent());
                    setFile(f.getName());
                }
            } else {
                chosenFile = path;
                actionLeftButton();
            }
            return true;
        }
        if (event.target == chooseButton) {
            if (chooser.isVisible()) {
                chooser.hide();
            } else {
                chooser.show();
                File f = BriletoFile.create(getPath());
                if (f.isDirectory()) {
                    currentFile = "";	//dont reselect last file
                    setDirectory(getPath());
                } else {
                    setDirectory(f.getParent());
                    setFile(f.getName());
                }
            }
            // Relays out the dialog so its size follows the chooser's new visibility.
            validate();
            pack();
            layout();
            return true;
        }
        return super.action(event, arg);
    }

    /**
     * A null or empty argument means currentDir. A directory becomes currentDir with a trailing
     * separator, and while the chooser shows, the lists are rebuilt from its sorted listing. Any
     * other path sets currentFile and highlights its entry. The path field is rewritten last in
     * both cases.
     */
    private void select(String fullfile) {
	File file;
	// Reset first, so the repeat test in handleEvent only matches a selection made by this call.
	lastDirSelected = -1;
	lastFileSelected = -1;
	if (fullfile == null || fullfile.length() == 0) {
	    fullfile = currentDir;
	}
	if ((file = BriletoFile.create(fullfile)).isDirectory()) {
	    if (!fullfile.endsWith(File.separator)) {
		fullfile = new StringBuffer().append(fullfile).append(File.separator).toString();
	    }
	    currentDir = fullfile;
	    if (chooser.isVisible()) {
		if (dirs != null) {
		    dirs.clear();
		    dirs.addItem(CURRENT);
		    dirs.addItem(PARENT);
		}
		files.clear();
		String post = postfixField.getText();
		// Only the text after the last '*' is used as a suffix, so "*.txt" and ".txt" both keep
		// names ending in ".txt"; an empty postfix keeps every file.
		int i = post.lastIndexOf('*');
		if (i >= 0) {
		    post = post.substring(i + 1);
		}
		// When the sorter returns null, the file list stays empty and the directory list holds
		// only the two fixed entries.
		String[] names = StringSorter.sort(file.list());
		if (names != null) {
		    for (i = 0; i < names.length; ++i) {
			String s = names[i];
			// Listed names are bare, so each is tested as currentDir plus name.
			File f = BriletoFile.create(new StringBuffer().append(currentDir).append(s).toString());
			if (f.isDirectory()) {
			    if (dirs != null) {
				dirs.addItem(new StringBuffer().append(s).append(File.separator).toString());
			    }
			} else if (f.isFile() && s.endsWith(post)) {
			    files.addItem(s);
			}
		    }
		}
		if (SystemManager.onSolaris) {
		    //otherwise not all list-items are shown
		    Dimension d = files.size();
		    files.resize(d.width, d.height + 1);
		    files.resize(d.width, d.height);
		    if (dirs != null) {
			d = dirs.size();
			dirs.resize(d.width, d.height + 1);
			dirs.resize(d.width, d.height);
		    }
		}
	    }
	} else {		//not a directory
	    // An empty name keeps the previous currentFile.
	    if (file.getName().length() > 0) {
		currentFile = file.getName();
	    }

	    if (chooser.isVisible()) {
		// Scans from the end for the entry equal to currentFile. An unselected match is scrolled
		// into view with up to three rows below it, then selected and recorded. For example, i=5
		// in a 20-item list makes item 8 visible.
		int i = files.countItems();
		while (--i >= 0) {
		    if (files.getItem(i).equals(currentFile)) {
			if (!files.isSelected(i)) {
			    if (i + 3 < files.countItems()) {
				files.makeVisible(i + 3);
			    } else {
				files.makeVisible(i);
			    }
			    files.select(i);
			    lastFileSelected = i;
			}
			break;
		    }
		}
	    }
	}
	// Without a directory list only the bare name is shown, so requestName returns just the name.
	if (dirs == null) {
	    pathField.setText(currentFile);
	} else {
	    pathField.setText(new StringBuffer().append(currentDir).append(currentFile).toString());
	}
    }

    /**
     * Builds a browsing dialog, seeds its directory and file, returns the choice and disposes the
     * dialog.
     */
    public static String request(Frame frame, String title,
				 String dir, String file) {
	BriletoFileDialog d = new BriletoFileDialog(frame, title);
	d.setDirectory(dir);
	d.setFile(file);
	String result = d.request();
	d.dispose();
	return result;
    }

    /**
     * Builds a dialog without a directory list and filters by the text after the last dot of file,
     * e.g. "notes.txt" gives "txt"; without a dot the postfix is left unset.
     */
    public static String requestName(Frame frame, String title,
				     String dir, String file) {
	BriletoFileDialog d = new BriletoFileDialog(frame, title, false);

	int i = file.lastIndexOf('.');
	if (i >= 0) {
	    d.setPostFix(file.substring(i + 1));
	}
	d.setDirectory(dir);
	d.setFile(file);
	String result = d.request();
	d.dispose();
	return result;
    }
}
