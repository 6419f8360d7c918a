/*
 * Edits the editor settings: key binding handler, soft and hard tab widths, a per-project file tab
 * width, system clipboard use and the backup directory. Per-project widths live in fileTab, keyed
 * by project name. The one width field shows the entry for the project picked in the choice beside
 * it, and the field's text is saved back to the previous project whenever the pick changes. check
 * parses the tab widths and checks the backup directory. accept pushes changed widths and the key
 * handler to EditProperties and the properties, and always applies the per-project widths,
 * clipboard and backup directory.
 */
package brileto.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;

import brileto.gui.component.DChoice;
import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;
import brileto.gui.editor.EditProperties;
import brileto.sys.Manager;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;
import brileto.sys.BriletoProperties;

class EditPropertiesCard extends PropertiesCard
{
    private Choice keyChoice;
    private TextField softField;
    private TextField hardField;
    private Choice fileTabProject;
    private TextField fileTabValue;
    private Checkbox clipboardCheck;
    /**
     * Project whose width the field currently shows. It stays null until the first
     * updateFileTabValue call.
     */
    private String lastSelectedFileTabProject;
    private TextField backupField;

    private int softTab;
    private int hardTab;
    /**
     * Maps each project name to an Integer width. It is filled once, when the pane is built.
     */
    private Hashtable fileTab = new Hashtable();

    static EditPropertiesCard on()
    {
	EditPropertiesCard card = new EditPropertiesCard();
	card.init();
	return card;
    }
    public void init()
    {
	Container list1 = new Panel();
	list1.setLayout(new GridLayout(0,1));
	list1.add(new DLabel("edit key bind:", Label.RIGHT));
	list1.add(new DLabel("soft TAB width:", Label.RIGHT));
	list1.add(new DLabel("hard TAB width:", Label.RIGHT));
	list1.add(new DLabel("file TAB width:", Label.RIGHT));
	list1.add(new DLabel("use system clipboard:", Label.RIGHT));
	Container list2 = new Panel();
	list2.setLayout(new GridLayout(0,1));
	keyChoice = new DChoice();
	list2.add(keyChoice);
	softField = new DTextField(4); 
	list2.add(softField);
	hardField = new DTextField(4); 
	list2.add(hardField);
	list2.add(createFileTabPane());
	clipboardCheck = new Checkbox();
	list2.add(clipboardCheck);

	for(int i = 0, handlerCount = EditProperties.countHandlers();
	    i < handlerCount; i++) {
	    keyChoice.addItem(EditProperties.getHandlerName(i));
	}
	// Items were added in handler index order, so the choice index equals the handler index, which
	// accept relies on.
	keyChoice.select(EditProperties.selectedHandler);
	softField.setText(String.valueOf(EditProperties.softTab));
	hardField.setText(String.valueOf(EditProperties.hardTab));
	// The hard width is shown read-only, so check parses the loaded value back unchanged.
	hardField.setEditable(false);
	clipboardCheck.setState(EditProperties.useSystemClipboard);
	Container list3 = new Panel();
	list3.setLayout(new GridLayout(0,1));
	list3.add(new DLabel("backup directory: (default: source directory)"));
	backupField = new TextField(20);
	list3.add(backupField);
	backupField.setText(Manager.getBackupDirectory());

	Container list = new Panel();
	list.setLayout(new BorderLayout());
	list.add("West", list1);
	list.add("Center", list2);
	list.add("South", list3);
	setLayout(new BorderLayout());
	add("North", list);
    }
    protected Container createFileTabPane()
    {
	fileTabProject = new Choice();
	fileTabValue = new TextField(2);
	for(Enumeration projects = SystemManager.allProjects();
	    projects.hasMoreElements();){
	    String projectName =
		((ProjectManager)projects.nextElement()).name();
	    fileTabProject.addItem(projectName);
	    // Widths are read for every project up front, so switching projects afterwards only reads
	    // and writes the table.
	    fileTab.put(projectName,
			new Integer(EditProperties.getFileTabWidth(projectName)));
	}
	Container fileTabPane = new Panel();
	fileTabPane.setLayout(new BorderLayout());
	fileTabPane.add("West", fileTabProject);
	fileTabPane.add("Center", fileTabValue);
	// On this first call lastSelectedFileTabProject is null, so nothing is saved; the first
	// project's width is just shown.
	updateFileTabValue();
	return fileTabPane;
    }
    public boolean action(Event evt, Object obj)
    {
	// Only the project choice is handled; any other event returns false and is passed on.
	if(evt.target == fileTabProject) {
	    updateFileTabValue();
	} else {
	    return false;
	}
	return true;
    }
    private void updateFileTabValue()
    {
	if(lastSelectedFileTabProject != null){
	    // Unparsable text is dropped silently. For example, typing "x" for project A and switching
	    // away keeps A's earlier width.
	    try{
		fileTab.put(lastSelectedFileTabProject,
			    Integer.valueOf(fileTabValue.getText()));
	    } catch (NumberFormatException ex) {
	    }
	}
	lastSelectedFileTabProject = fileTabProject.getSelectedItem();
	// Without any project there is no width to show.
	if(lastSelectedFileTabProject != null)
	    fileTabValue.setText
		(""+((Integer)fileTab.get(lastSelectedFileTabProject)).intValue());
    }
    public String check()
    {
	try{
	    softTab = Integer.parseInt(softField.getText());
	    hardTab = Integer.parseInt(hardField.getText());
	    // Zero and negative widths are both rejected.
	    if(softTab <= 0 || hardTab <= 0){
		return "Illegal number";
	    }
	} catch (NumberFormatException ex) {
	    return "Illegal number format";
	}
	String directory = backupField.getText();
	// Empty text means the source directory is used, so the directory test is skipped.
	if(directory != null && directory.length() > 0){
	    // A path that does not exist also fails this test, not only one that names a file.
	    if(!BriletoFile.create(directory, "").isDirectory()){
		return "The backup directory is not a directory";
	    }
	}
	return null;
    }
    public void accept()
    {
	if(EditProperties.softTab != softTab){
	    EditProperties.softTab = softTab;
	    BriletoProperties.put("editor.tab.soft", ""+softTab);
	}
	if(EditProperties.hardTab != hardTab){
	    EditProperties.hardTab = hardTab;
	    BriletoProperties.put("editor.tab.hard", ""+hardTab);
	}
	int keyIdx = keyChoice.getSelectedIndex();
	// A null name from selectEditKeyHandler is stored as empty text.
	if(keyIdx != EditProperties.selectedHandler){
	    String keyName = EditProperties.selectEditKeyHandler(keyIdx);
	    BriletoProperties.put("editor.key", 
				  keyName == null ? "" : keyName);
	}
	// Saves text still sitting in the width field for the shown project, which would otherwise
	// only happen on a choice change.
	updateFileTabValue();
	// Every project's width is set, whether it changed or not.
	for(Enumeration projects = fileTab.keys(); projects.hasMoreElements(); ){
	    String projectName = (String)projects.nextElement();
	    EditProperties.setFileTabWidth(projectName,
					   (Integer)fileTab.get(projectName));
	}
	// The clipboard flag and backup directory are applied without comparing to the old values.
	EditProperties.useSystemClipboard(clipboardCheck.getState());
	Manager.setBackupDirectory(backupField.getText());
    }
}
