/*
 * Menu of debugger controls: creating a debugger, choosing one through SelectDebuggerMenu, and
 * setting, resetting or clearing break points through the owning Browser. Item enablement depends
 * on two conditions, whether a class is selected and whether a current debugger exists. As an
 * Observer it expects Packet objects and runs them against the browser.
 */
package brileto.gui.menu;

import java.awt.Event;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import brileto.debug.DebuggerManager;
import brileto.gui.Browser;
import brileto.gui.component.DMenu;
import brileto.gui.component.DMenuItem;
import brileto.net.Packet;
import brileto.sys.CodePath;

public class DebugMenu extends DMenu implements Observer {
	private Browser parent;

	private DMenuItem newDebuggerMenuItem;
	private SelectDebuggerMenu selectDebuggerMenu;
	private DMenuItem setBreakPointMenuItem;
	private DMenuItem resetBreakPointMenuItem;
	private DMenuItem clearBreakPointsMenuItem;

	/**
	 * True when the last path passed to updateActivity held a class manager; set and reset break
	 * point need it.
	 */
	private boolean selectedSourceCode;

	public DebugMenu(String name, Browser parent) {
		super(name);

		this.parent = parent;
		newDebuggerMenuItem = new DMenuItem("new debugger");
		selectDebuggerMenu = new SelectDebuggerMenu("select debugger");

		setBreakPointMenuItem = new DMenuItem("set break point");
		resetBreakPointMenuItem = new DMenuItem("reset break point");
		clearBreakPointsMenuItem = new DMenuItem("clear break points");

		add(newDebuggerMenuItem);
		add(selectDebuggerMenu);

		addSeparator();

		add(setBreakPointMenuItem);
		add(resetBreakPointMenuItem);
		add(clearBreakPointsMenuItem);

		selectedSourceCode = false;

		// Initial refresh: with no class selected yet, set and reset start disabled, and clear
		// depends on whether a debugger is already current.
		updateDebugger();
		updateActivity();
	}

	/**
	 * Returns true only for this menu's own four action items; any other target returns false.
	 */
	public boolean postEvent(Event ev) {
		if (ev.target == newDebuggerMenuItem) {
			newDebugger();
		} else if (ev.target == setBreakPointMenuItem) {
			setBreakPoint();
		} else if (ev.target == resetBreakPointMenuItem) {
			resetBreakPoint();
		} else if (ev.target == clearBreakPointsMenuItem) {
			clearBreakPoints();
		} else {
			return false;
		}
		return true;
	}

	public void newDebugger() {
		try {
			// Starts the debugger, refreshes debugger lists through Browser, then selects it; on
			// IOException a message is printed and nothing is selected.
			DebuggerManager dm = DebuggerManager.createManager();
			dm.start();
			Browser.updateDebugger();
			selectDebugger(dm);
		} catch (IOException e) {
			System.out.println("fail to create debugger connection");
		}
	}

	public void updateDebugger() {
		selectDebuggerMenu.updateDebugger();
	}

	public void selectDebugger(DebuggerManager dm) {
		selectDebuggerMenu.selectDebugger(dm);
		updateActivity();
	}

	public DebuggerManager currentDebugger() {
		return selectDebuggerMenu.currentDebugger();
	}

	public void setBreakPoint() {
		parent.setBreakPoint(selectDebuggerMenu.currentDebugger());
	}

	public void resetBreakPoint() {
		parent.resetBreakPoint(selectDebuggerMenu.currentDebugger());
	}

	public void clearBreakPoints() {
		// Needs a current debugger; updateActivity disables this item when there is none.
		selectDebuggerMenu.currentDebugger().clearBreakPoints();
	}

	public void updateActivity(CodePath cp) {
		// Records whether a class is selected, then recomputes enablement.
		selectedSourceCode = (cp.classManager() != null);
		updateActivity();
	}

	public void updateActivity() {
		if (!selectedSourceCode || selectDebuggerMenu.currentDebugger() == null) {
			setBreakPointMenuItem.disable();
			resetBreakPointMenuItem.disable();
		} else {
			setBreakPointMenuItem.enable();
			resetBreakPointMenuItem.enable();
		}
		if (selectDebuggerMenu.currentDebugger() == null) {
			clearBreakPointsMenuItem.disable();
		} else {
			clearBreakPointsMenuItem.enable();
		}
	}

	public void update(Observable o, Object arg) {
		// The argument is cast to Packet, so observables feeding this menu must pass packets.
		Packet packet = (Packet) arg;
		packet.execute(parent);
	}
}
