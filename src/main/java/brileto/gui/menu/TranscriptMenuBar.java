/*
 * Builds the transcript window's menu bar and turns menu item events into actions on the
 * transcript and the system. Each known project appears in three places, which addProject,
 * renameProject and the remove branch of action keep in step: a "spawn <name>" item in the Project
 * menu, and a plain-name item in each of the remove and rename submenus. action tells menus apart
 * by comparing the clicked item's parent with the stored menu fields, then matches the label.
 */
package brileto.gui.menu;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.io.File;

import brileto.gui.Browser;
import brileto.gui.ChangeListFrame;
import brileto.gui.Transcript;
import brileto.gui.component.DMenu;
import brileto.gui.component.DMenuBar;
import brileto.gui.dialog.NewProjectDialog;
import brileto.sys.CodePath;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;

public class TranscriptMenuBar extends DMenuBar {
	/**
	 * Constructor
	 */
	public TranscriptMenuBar() {
		add(fileMenu);
		add(projectMenu);
		add(frameMenu);
	}
	/**
	 * Initializers run in declaration order and before the constructor body. createProjectMenu
	 * also assigns removeMenu and renameMenu, and because those two declarations have no
	 * initializer, the values it set are kept.
	 */
	DMenu fileMenu = createFileMenu();
	DMenu projectMenu = createProjectMenu();
	DMenu removeMenu;
	DMenu renameMenu;
	DMenu frameMenu = createFrameMenu();

	protected static final String MENU_FILE  = "File";
	protected static final String MENU_PROJECT = "Project";
	protected static final String MENU_FRAME   = "Frame";

	protected static final String MENU_MEMORY_MONITOR   = "memory monitor";
	protected static final String MENU_NEW_PROJECT      = "new project";
	protected static final String MENU_OPEN_CHANGES     = "open changes";
	protected static final String MENU_PROPERTIES       = "properties";
	protected static final String MENU_QUIT             = "quit";
	protected static final String MENU_REMOVE_PROJECT   = "remove project";
	protected static final String MENU_RENAME_PROJECT   = "rename project";
	/**
	 * The trailing space separates the prefix from the project name; action strips it with
	 * substring, and renameProject matches on a space followed by the old name.
	 */
	protected static final String MENU_SPAWN_PROJECT    = "spawn ";


public DMenu createFileMenu() {
	DMenu p = new DMenu(MENU_FILE);
	p.add(MENU_OPEN_CHANGES);
	p.add(MENU_MEMORY_MONITOR);
	p.add(MENU_PROPERTIES);
	p.add(MENU_QUIT);
	return p;
}
public DMenu createProjectMenu() {
	removeMenu = new DMenu(MENU_REMOVE_PROJECT);
	removeMenu.disable();
	renameMenu = new DMenu(MENU_RENAME_PROJECT);
	renameMenu.disable();
	DMenu p = new DMenu(MENU_PROJECT);
	p.add(MENU_NEW_PROJECT);
	p.add(removeMenu);
	p.add(renameMenu);
	// Spawn items are appended after these four fixed entries: new project, the two submenus and
	// the separator.
	p.addSeparator();
	return p;
}
public DMenu createFrameMenu() {
	return new DMenu(MENU_FRAME);
}
/**
 * Registers one project name in all three places and enables both submenus, which may already be
 * enabled.
 */
public void addProject(String s) {
	projectMenu.add(MENU_SPAWN_PROJECT + s);
	removeMenu.add(s);
	removeMenu.enable();
	renameMenu.add(s);
	renameMenu.enable();
}

public void renameProject(String oldp, String newp) {
	int n = projectMenu.countItems();
	// Starting at index 3 skips the new project item and both submenus. Only the first item whose
	// label ends with a space and the old name is relabelled, e.g. "spawn demo" becomes "spawn
	// demo2".
	for (int i = 3; i < n; i++) {
		MenuItem m = projectMenu.getItem(i);
		String s = m.getLabel();
		if (s.endsWith(' ' + oldp)) {
			m.setLabel(MENU_SPAWN_PROJECT + newp);
			break;
		}
	}
	n = removeMenu.countItems();
	for (int i = 0; i < n; i++) {
		MenuItem m = removeMenu.getItem(i);
		String s = m.getLabel();
		if (s.equals(oldp)) {
			m.setLabel(newp);
			break;
		}
	}
	n = renameMenu.countItems();
	for (int i = 0; i < n; i++) {
		MenuItem m = renameMenu.getItem(i);
		String s = m.getLabel();
		if (s.equals(oldp)) {
			m.setLabel(newp);
			break;
		}
	}
}
/**
 * @param f  java.awt.Frame;
 */
public void addFrame(Frame f) {
	frameMenu.add(new FrameRaiseMenuItem(f));
}
/*-------------------------------------------------------------------------
 * removeFrameAt
 * args
 *      i :  index of frame in list
 *-----------------------------------------------------------------------*/
public void removeFrameAt(int i) {
	frameMenu.remove(i+1);			// menu position is one past the list index
}
/**
 * Returns true for any item whose parent is the file, project, remove or rename menu, even when
 * its label matches no branch. It returns false otherwise, so the caller can handle the event
 * itself.
 */
public boolean action(Event e, Object arg, Transcript transcript) {
	if (e.target instanceof MenuItem) {
		Menu parent = (Menu) ((MenuItem) e.target).getParent();
		String s = (String) arg;

		if (parent == fileMenu) {

			if (s.equals(MENU_OPEN_CHANGES) ) {
				File file = SystemManager.changesFile();
				// The file dialog opens on the current changes file's folder and name; a null
				// reply leaves nothing opened.
				s = SystemManager.requestFile("Changes file to open", file.getParent(), file.getName());
				if (s != null)
					ChangeListFrame.openOn(s);

			} else if (s.equals(MENU_MEMORY_MONITOR) ) {
				transcript.memoryMonitor();

			} else if (s.equals(MENU_PROPERTIES) ) {
				transcript.properties();

			} else if (s.equals(MENU_QUIT) ) {
				transcript.close();
			}
			return true;

		} else if (parent == projectMenu) {

			if (s.equals(MENU_NEW_PROJECT) ) {
				NewProjectDialog npd = new NewProjectDialog(transcript);
				if (npd.confirm() == false)
					return true;
				ProjectManager pm = SystemManager.createProject(npd.projectName(), npd.projectPath(), npd.rebuildNow());
				// A browser opens only when the project was created and the dialog asked to spawn
				// it now.
				if (pm != null && npd.spawnNow() == true)
					Browser.openOn(pm.getCodePath());
			}
			else if (s.startsWith(MENU_SPAWN_PROJECT) ) {
				// Removing the prefix gives the project name, e.g. "spawn demo" gives "demo".
				s = s.substring(MENU_SPAWN_PROJECT.length());
				Browser.openOn(new CodePath(null, SystemManager.findProject(s), null, null, null));
			}
			return true;

		} else if (parent == removeMenu) {

			// The name leaves the menus only after the transcript reports the project removed. The
			// clicked item is removed directly; the other two are found by their labels.
			if (transcript.removeProject(s) ) {
				removeMenu.remove((MenuComponent) e.target);
				renameMenu.remove(renameMenu.indexOf(s));
				projectMenu.remove(projectMenu.indexOf(MENU_SPAWN_PROJECT + s));
				if (removeMenu.countItems() == 0)
					removeMenu.disable();
			}
			return true;
		} else if (parent == renameMenu) {
			// A BriletoException is reported.
			try {
				SystemManager.findProject(s).rename();
			} catch (BriletoException ee){
				SystemManager.information(ee.getMessage());
			}
			return true;
		}
	}
	return false;
}
}
