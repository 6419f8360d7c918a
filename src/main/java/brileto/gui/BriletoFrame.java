/*
 * Code-browsing window that shows the code at a CodePath in a text area with Accept, Sync and
 * Reset buttons, and keeps every open instance in a shared static list. The constructor registers
 * the frame in that list, with the properties observers and with the transcript menu bar, and
 * close removes all three registrations. Edits pass from the text area through CodeData to the
 * current manager in doAccept. Each stored change, sync or rebuild is then sent through
 * updateNotify to every frame whose current path it influences, so those frames refresh their
 * code, buttons and menus. Tabs are converted between the project file width and the editor hard
 * tab on the way in and out.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import brileto.debug.DebuggerManager;
import brileto.gui.component.DButton;
import brileto.gui.component.DFrame;
import brileto.gui.component.DTextArea;
import brileto.gui.dialog.BriletoDialog;
import brileto.gui.editor.EditArea;
import brileto.gui.editor.EditData;
import brileto.gui.editor.EditDataObserver;
import brileto.gui.editor.EditProperties;
import brileto.gui.menu.BriletoMenuBar;
import brileto.lang.IdentifierSpec;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.Manager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;
import brileto.util.Grep;
import brileto.util.TabConverter;

//-----------------------------------------------------------------------------
public class BriletoFrame extends DFrame
	implements Observer, EditDataObserver {

	/**
	 * Every open frame in creation order. updateNotify and rebuild walk it, and close reuses a
	 * frame's position here to remove its transcript menu entry, so both lists must stay in the
	 * same order.
	 */
	private static Vector briletoFrames	= new Vector();

	// individual data
	protected CodePath startup;
	/**
	 * current starts as a copy of startup, so replacing its manager on accept, rebuilding it or
	 * clearing its class manager after an error leaves startup untouched; SPAWN still reopens on
	 * startup.
	 */
	protected CodePath current;

	// gui ivars
	protected BriletoMenuBar menuBar;
	protected CodePathField codePathField;
	private Button acceptButton;
	private Button resetButton;
	private Button syncButton;

	/**
	 * Wraps the text area's EditData and tracks original versus edited text; isChanged,
	 * replaceOriginal and resetCode drive accept and reset.
	 */
	protected CodeData codeData;

	/**
	 * Raised only inside updateExceptCode, so that updateCurrent skips reloading the text while
	 * still refreshing the path, buttons and menus.
	 */
	private boolean noUpdateCode = false;

	/**
	 * Border layout constraint names, also used by subclasses.
	 */
	protected static final String NORTH			= "North";
	protected static final String WEST			= "West";
	protected static final String SOUTH			= "South";
	protected static final String EAST			= "East";
	protected static final String CENTER		= "Center";

//-----------------------------------------------------------------------------
public BriletoFrame(CodePath _codePath, String name) {
	super(name);
	setBackground(Color.lightGray);
	startup = _codePath;
	current = new CodePath(_codePath);
	// The menu bar must exist before createDisplayItems runs, because that method hands the edit
	// data to it.
	menuBar = createMenuBar();
	setMenuBar(menuBar);
	add(CENTER, createDisplayItems());
	pack();
	// Registration in the shared list, the properties observers and the transcript menu bar; close
	// removes all three.
	briletoFrames.addElement(this);
	BriletoProperties.observers.addObserver(this);
	Transcript.getTranscriptMenuBar().addFrame(this);
	}
protected BriletoMenuBar createMenuBar() {
	return new BriletoMenuBar();
	}
/**
 * The edit data starts read-only, reports status to the path field and sends its commands to this
 * frame as its observer; setCode later decides editability.
 */
protected Component createDisplayItems() {
	codePathField = new CodePathField();
	codePathField.showCodePath(current.printString());
	EditArea editArea = new DTextArea(23, 81);
	EditData input = editArea.getEditData();
	input.setObserver(this);
	input.setStatusViewer(codePathField);
	input.setEditable(false);
	menuBar.setEditData(input);
	codeData = new CodeData(input);

	Panel rightPanel = new Panel();
	rightPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 5));
	rightPanel.add(acceptButton = new DButton("Accept"));
	rightPanel.add(syncButton = new DButton("Sync"));
	rightPanel.add(resetButton = new DButton("Reset"));

	Panel northPanel = new Panel();
	northPanel.setLayout(new BorderLayout());
	northPanel.add(CENTER, codePathField);
	northPanel.add(EAST, rightPanel);

	Panel southPanel = new Panel();
	southPanel.setLayout(new BorderLayout());
	southPanel.add(CENTER, editArea);

	Panel centerPanel = new Panel();
	centerPanel.setLayout(new BorderLayout());
	centerPanel.add(NORTH, northPanel);
	centerPanel.add(CENTER, southPanel);
	
	return centerPanel;
	}
/**
 * Runs on a property broadcast: a BriletoProperties source refreshes every leaf UseProperties
 * component, then the menu bar and each property-aware menu are refreshed and the frame is laid
 * out again.
 */
public void update(Observable object, Object arg) {
	if (object instanceof BriletoProperties) {
		updateProperties(this);
		}
	if (menuBar instanceof UseProperties) {
		menuBar.updateProperties();
		}
	int length = menuBar.countMenus();
	for (int i = 0; i < length; i++) {
		Menu menu = menuBar.getMenu(i);
		if (menu instanceof UseProperties) {
			((UseProperties)menu).updateProperties();
			}
		}
	invalidate();
	layout();
	}
/**
 * Depth-first walk; a component that is a Container is only descended into and never asked to
 * update itself, so only non-container UseProperties components refresh.
 */
public void updateProperties(Container container) {
	Component[] comps =  container.getComponents();
	for (int i = 0; i < comps.length; i++) {
		Component comp = comps[i];
		if (comp instanceof Container) {
			updateProperties((Container)comp);
			}
		else if (comp instanceof UseProperties) {
			((UseProperties)comp).updateProperties();
			}
		}
	}
public static final void updateNotify(CodePath _codePath) {
	// recorre todas las ventanas cuyo current esta afectado por _codePath
	// Notifica update a las que coinciden o cuyo classManager falta
	// Notifica updateExceptCode cuando _codePath y current no son iguales
	// y ambos tienen classManager
	for (Enumeration e = allFrames(); e.hasMoreElements();) {
		BriletoFrame frame = (BriletoFrame) e.nextElement();
		if(_codePath.hasInfluenceOn(frame.current)) {
			// hubo cambios que le afectan
			if (_codePath.matches(frame.current)		// igual current
				|| _codePath.classManager() == null	// _codePath sin classManager
				|| frame.current.classManager() == null) { // current sin classManager
				frame.update();
				}
			else {
				frame.updateExceptCode();
				}
			}
		}	
	}
/**
 * Refreshes path, buttons and menus while keeping the editor text, by raising noUpdateCode around
 * update.
 */
protected final void updateExceptCode() {
	noUpdateCode = true;
	update();
	noUpdateCode = false;
	}
/**
 * Overridable refresh hook; the base version only refreshes the view of the current path.
 */
protected void update() {
	updateCurrent();
	}
protected final void updateCurrent() {
	codePathField.showCodePath(current.printString());
	if (!noUpdateCode) {
		updateCode();
		}
	updateButtonActivity();
	updateMenuActivity();
	}
/**
 * Goes through setCode, which converts tabs and protects unsaved edits.
 */
protected void updateCode() {
	Manager manager = current.getManager();
	setCode(manager.getCode(), manager.isEditable());
	}
protected void updateMenuActivity() {
	menuBar.updateActivity(this, current);
	}
protected void updateButtonActivity() {
	// Accept and Reset both follow the editor's editability.
	updateButtonActivity(codeData.isEditable(), codeData.isEditable());
	}
protected final void updateButtonActivity(boolean accept, boolean reset) {
	if (accept) {
		acceptButton.enable();
		}
	else {
		acceptButton.disable();
		}
	if (reset) {
		resetButton.enable();
		}
	else {
		resetButton.disable();
		}
	// Sync needs both accept allowed and a change reported by the current manager; accept true
	// with isChanged false leaves Sync disabled.
	if (accept && current.getManager().isChanged()) {
		syncButton.enable();	
		}
	else {
		syncButton.disable();	
		}
	}
/**
 * Returns the editor text converted back to the project file's tab width, e.g. file width 8 and
 * hardTab 4 converts from 4 to 8. Without a current path or project manager the text is returned
 * unchanged.
 */
public final String getCode() {
	String code = codeData.getCode();
	if (current != null) {
		Manager manager = current.projectManager();
		if (manager != null) {
			int tabFromFile = EditProperties.getFileTabWidth(manager.name());
			int tabToFile = EditProperties.hardTab;
			if (tabFromFile != tabToFile) {
				code = TabConverter.convert(code, tabToFile, tabFromFile);
				}
			}
		}
 	return code;
 	}
public final String getSelectedCode() {
	return codeData.getSelectedCode();
	}
public final void setCode(String code) {
	setCode(code, false);
	}
protected final void setCode(String code, boolean editable) {
	// If the stored code already equals the edited text, that text becomes the new original, so
	// the editor no longer counts as changed and nothing is redrawn.
	if (code.equals(getCode())) {
		codeData.replaceOriginal(codeData.getCode());
		codeData.setEditable(editable);
		return;
		}
	// Converts from the file tab width to the editor hard tab, the opposite direction to getCode.
	if (current != null) {
		Manager manager = current.projectManager();
		if (manager != null) {
			int tabFromFile = EditProperties.getFileTabWidth(manager.name());
			int tabToFile = EditProperties.hardTab;
			if (tabFromFile != tabToFile) {
				code = TabConverter.convert(code, tabFromFile, tabToFile);
				}
			}
		}
	// Unsaved edits are only overwritten after confirmation. Declining keeps the edits but makes
	// the new code the original, so a later reset restores the fresh code rather than the old one.
	if (codeData.isChanged()) {
		String message =
			"This `" + current.printShortString() + " has been changed, too.\n"
			+ "Force reset it?";
		if (reset(message) == false) {
			codeData.replaceOriginal(code);
			return;
			}
		}
	codeData.setEditable(editable);
	codeData.setCode(code);
	}
/**
 * Menu items go to the menu bar with this frame and current; the three buttons go to their
 * handlers.
 */
public boolean action(Event event, Object arg) {
	try {
		if (event.target instanceof MenuItem) {
			menuBar.action(event, arg, this, current);
			return true;
			}
		else if (event.target == acceptButton) {
			accept();
			return true;
			}
		else if (event.target == resetButton) {
			reset();
			return true;
			}
		else if (event.target == syncButton) {
			sync();
			return true;
			}
		}
	catch (BriletoException e) {
		// On a BriletoException the edits are dropped and current loses its class manager, so
		// updateNotify makes every influenced frame reload its code fully.
		doReset();
		current.classManager((ClassManager) null);
		updateNotify(current);
		return true;
		}
	return super.action(event, arg);
	}

/**
 * Used by close; returns false when the user cancels or when a chosen accept fails.
 */
public boolean acceptWithConfirm() {
	if (!codeData.isChanged()) {
		// no hay cambios
		return true;
		}
	String message = "'"
			+ current.printShortString()
			+ "' has been changed.\n"
			+ "Accept it ? Or reset it?";
	int id =  new BriletoDialog(this, message, null,
		"Accept", "Reset", "Cancel").choose();
	// Dialog results follow the button order: LEFT Accept, MIDDLE Reset, RIGHT Cancel. Any other
	// result accepts.
	if (id == BriletoDialog.RIGHT) {
		return false;
		}
	else if (id == BriletoDialog.MIDDLE) {
		doReset();
		return true;
		}
	else {
		return doAccept();
		}
	}
public boolean accept() {
	if (!codeData.isChanged()) {
		// no hay cambios
		return true;
		}
	return doAccept();
	}
/**
 * A BriletoException is shown to the user and a null manager means nothing was stored; both return
 * false and keep the edits. On success the text becomes the original, a replacement manager is put
 * into current, and influenced frames are notified.
 */
protected final boolean doAccept() {
		String code = getCode();
		Manager man = current.getManager();
		Manager newMan;
		try {
			newMan = man.setCode(code);
			}
		catch (BriletoException e) {
			information(e.getMessage());
			return false;
			}
		if (newMan == null) {
			// no hubo cambios
			return false;
			}
		codeData.replaceOriginal(code);
		if (newMan != man) {
			current.setManager(newMan);
			}
		updateNotify(current);
		return true;
	}
public boolean reset() {
	String message = "`" + current.printShortString() + "' has been changed. Force reset it?";
	return reset(message);
	}
/**
 * With no edits nothing is asked and true is returned; a null message resets without asking.
 */
protected final boolean reset(String message) {
	if (!codeData.isChanged()) {
		return true;
		}
	if (message == null || confirm(message,"Reset")) {
		doReset();
		return true;
		}
	else {
		return false;
		}
	}
protected final void doReset() {
	codeData.resetCode();
	}
public void sync() {
	sync(current);
	}
/**
 * Status is shown before and after the manager's sync, then frames influenced by the synced path
 * are refreshed.
 */
public void sync(CodePath _codePath) {
	codePathField.viewStatus("Syncing... ", false);
	_codePath.getManager().sync();
	codePathField.viewStatus("Syncing... done.", false);
	updateNotify(_codePath);
	}
public void rebuild(CodePath _codePath) {
	// The names of every frame the rebuild touches are taken before it, and each current is
	// recreated from them afterwards.
	Hashtable names = new Hashtable();
	for (Enumeration e = allFrames(); e.hasMoreElements();) {
		BriletoFrame frame = (BriletoFrame) e.nextElement();
		if (_codePath.hasInfluenceOn(frame.current)) {
			names.put(frame, frame.current.names());
			}
		}
	// A package manager takes precedence over a project manager. With neither, nothing is rebuilt,
	// but the saved frames still get new paths and are notified.
	if (_codePath.packageManager() != null) {
		_codePath.packageManager().rebuild();
		}
	else if (_codePath.projectManager() != null) {
		_codePath.projectManager().rebuild();
		}
	for (Enumeration e = names.keys(); e.hasMoreElements();) {
		BriletoFrame frame = (BriletoFrame) e.nextElement();
		frame.current = new CodePath((String[]) names.get(frame));
		}
	updateNotify(_codePath);
	}
/**
 * SYNC, SPAWN, SPAWNNARROW and SYNCALL always report success. Unknown ids report failure.
 */
public boolean updateEditData(EditData input, int id) {
	// id: command sent by the edit area
	boolean ok = true;
	// SPAWN opens on the startup path while SPAWNNARROW opens on current; SYNCALL syncs the whole
	// project path.
	switch (id) {
		case ACCEPT :
			ok = accept();
			break;
		case SYNC :
			sync(current);
			break;
		case RESET :
			ok = reset();
			break;
		case COMPILE :
			ok = compile();
			break;
		case EXECUTE :
			ok = execute();
			break;
		case CLOSE :
			ok = close();
			break;
		case QUIT :
			ok = quit();
			break;
		case SPAWN :
			spawn(startup);
			break;
		case SPAWNNARROW :
			spawn(current);
			break;
		case SYNCALL :
			sync(current.projectCodePath());
			break;
		default :
			ok = false;
		}
	return ok;	
	}

public boolean compile() {
	// For a method path the enclosing class is compiled instead.
	if (current.methodManager() != null) {
		return compile(current.classCodePath(), false);
		}
	else {
		return compile(current, false);
		}
	}
public boolean compile(CodePath _codePath, boolean autoDismiss) {
	if (codeData.isChanged()) {
		String message = "'"
				+ current.printShortString()
				+ "' has been changed.\n"
				+ "Accept it ?";
		int ret = new BriletoDialog(this, message, null,
			"Accept and compile", "No accept and compile", "Cancel").choose();
		// "No accept and compile" (MIDDLE) compiles the stored code and keeps the edits. A failed
		// accept cancels the compile.
		if (ret == BriletoDialog.RIGHT) {
			return false;
			}
		else if (ret == BriletoDialog.LEFT && !doAccept()) {
			return false;
			}
		}
	// The manager is synced before the compile window opens, whether or not the edits were
	// accepted.
	_codePath.getManager().sync();
	CompileFrame.openOn(_codePath, autoDismiss);
	return true;
	}
public boolean execute() {
	// Only class paths can run; the debugger comes from currentDebugger, which subclasses can
	// override.
	ClassManager man = current.classManager();
	if (man == null) {
		return false;
		}
	return man.execute(null, currentDebugger());
	}
public final void grep(CodePath _codePath) {
	// The selection is used as the pattern, otherwise the user is asked; an empty or null answer
	// makes the static grep return without opening a window.
	String pattern = codeData.getSelectedCode();
	if (pattern == null || pattern.length() == 0) {
		pattern = request(Grep.getInstance().getPatternLabel());
		}
	try {
		String title = "Occurences of: '" + pattern + "'";
		grep(_codePath, pattern, title);
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
public static final void grep(
		CodePath _codePath, String pattern, String title
		) throws BriletoException {
	if (pattern == null || pattern.length() == 0) {
		return;
		}
	GrepFrame.openOn(_codePath, pattern, title);
	}
public void spawn(CodePath _codePath) {
	Browser.openOn(_codePath, current);
	}
public final void spawnHierarchy(CodePath _codePath) {
	CodePath origin;
	// A method path roots the hierarchy at its class, any other path at its package.
	if (_codePath.methodManager() != null) {
		origin = _codePath.classCodePath();
		}
	else {
		origin = _codePath.packageCodePath();
		}
	HierarchyBrowser.openOn(
		origin,
		_codePath,
		"Hierarchy Browser on: " + _codePath.printShortString()
		);
	}
public final void spawnImplementers(CodePath _codePath) {
	String title = "Implementers of: " + _codePath.printString();
	spawnImplementers(_codePath, title);
	}
public final void spawnImplementers(CodePath _codePath, String title) {
	try {
		// A class path greps the project for an implements clause ending in the class name, e.g.
		// class List matches "implements Serializable, List". A method path opens the implementers
		// list for that method.
		if (_codePath.methodManager() == null) {
			String pattern = "implements[ \t]*([a-zA-Z_][a-zA-Z_0-9]*,[ \t]*)*"
				+ _codePath.className();
			UsersFrame.openOn(_codePath.projectCodePath(), pattern, title);
			}
		else {
			ImplementersFrame.openOn(_codePath.methodManager());
			}
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
public final void spawnImplementers(
		CodePath _codePath, IdentifierSpec selector, String printString
		) {
	try {
		if (_codePath.methodManager() == null) {
			String pattern = "implements[ \t]*([a-zA-Z_][a-zA-Z_0-9]*,[ \t]*)*"
				+ _codePath.className();
			UsersFrame.openOn(
				_codePath.projectCodePath(), pattern, "Implementers of: " + printString);
			}
		else {
			ImplementersFrame.openOn(_codePath, selector, printString);
			}
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
public final void spawnSenders(CodePath _codePath) {
	try {
		if (_codePath.methodManager() == null) {
			// The class name must have a non-identifier character on each side, so "List" matches
			// " List(" but not "ArrayList".
			String pattern = "[^a-zA-Z_0-9]" + _codePath.className() + "[^a-zA-Z_0-9]";
			grep(_codePath.projectCodePath(), pattern, "Senders of: " + _codePath.className());
			}
		else {
			SendersFrame.openOn(_codePath);
			}
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
public final void spawnMessages(CodePath _codePath, String pattern) {
	try {
		grep(_codePath, pattern, "Implementers of: " + pattern);
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
public final void spawnUsers(CodePath _codePath) {
	try {
		String title = "Users of: " + _codePath.printString();
		if (_codePath.methodManager() == null) {
			String pattern = "[^a-zA-Z_0-9]" + _codePath.className() + "[^a-zA-Z_0-9]";
			UsersFrame.openOn(_codePath.projectCodePath(), pattern, title);
			}
		else {
			// For a method path, users are listed as its implementers under the "Users of" title.
			spawnImplementers(_codePath, title);
			}
		}
	catch (BriletoException e) {
		information("grep: " + e.getMessage());
		}
	}
protected Object clone() {
	try {
		// Returns null when cloning is refused instead of passing on the exception.
		return super.clone();
		}
	catch(CloneNotSupportedException e) {
		return null;
		}	
	}
public void open() {
	show();
	// The code is loaded after the window is shown.
	update();
	}
public boolean close() {
	// Stops if the user cancels or the accept fails. The frame's index is taken before removal and
	// reused for its transcript menu entry.
	if (!acceptWithConfirm()) {
		return false;
		}
	menuBar.close();
	int frameIndex = briletoFrames.indexOf(this);
	briletoFrames.removeElementAt(frameIndex);
	Transcript.getTranscriptMenuBar().removeFrameAt(frameIndex);
	BriletoProperties.observers.deleteObserver(this);
	super.close();
	return true;
	}
public boolean quit() {
	// Quitting closes the transcript window and always reports success.
	Transcript.getTranscript().close();
	return true;
	}

// access
final boolean tryClose() {
	// close can leave the window open when the user cancels, so visibility tells whether it really
	// closed.
	close();
	if (isVisible()) {
		return false;
		}
	else {
		return true;
		}
	}


static final Enumeration allFrames() {
	return briletoFrames.elements();
	}
public final void information(String message) {
	// Each dialog helper shows the frame first so the dialog has a visible owner.
	show();
	BriletoDialog.information(this, message);
	}
public final String request(String prompt) {
	show();
	return BriletoDialog.request(this, prompt, "");
	}
public final String request(String prompt, String value) {
	show();
	return BriletoDialog.request(this, prompt, value);
	}
public final boolean confirm(String message) {
	show();
	return BriletoDialog.confirm(this, message);
	}
public final boolean confirm(String message, String yesLabel) {
	show();
	return BriletoDialog.confirm(this, message, yesLabel);
	}
public DebuggerManager currentDebugger() {
	// Base frames have no debugger; execute passes this null on.
	return null;
	}
}
