/*
 * Runs the system's main window as a singleton that is built on first use, and shows the text sent
 * to it. message() queues an InputStream and wakes a printer thread, which start() creates once;
 * run() drains the queue into the text area in chunks of up to 256 bytes, while error() appends at
 * once. Property changes arrive through update() and are pushed down to every component and menu.
 * close() asks before quitting, closes all browsers, offers to sync changed sources, then stops
 * the printer, saves properties and ends the process.
 */
package brileto.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Menu;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import brileto.gui.component.DDialog;
import brileto.gui.component.DFrame;
import brileto.gui.dialog.PropertiesDialog;
import brileto.gui.dialog.BriletoDialog;
import brileto.gui.editor.EditData;
import brileto.gui.editor.EditDataObserver;
import brileto.gui.menu.TranscriptMenuBar;
import brileto.sys.PathedManager;
import brileto.sys.ProjectManager;
import brileto.sys.SourceFileManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;
import brileto.util.CodeConverter;
import brileto.util.ThreadUtil;

/**
 * Transcript main window;
 */

public
class Transcript extends DFrame implements EditDataObserver, Runnable, Observer {
	/**
	 * Also titles the frames that TranscriptTextArea opens for old messages.
	 */
	public static String titleString = "System Transcript";
	private static Transcript transcript;
	private static Thread messageThread;
	/**
	 * First-in, first-out queue of pending message streams; every access holds its monitor, since
	 * callers add to it and the printer thread removes from it.
	 */
	private static Vector messages = new Vector();
	private static TranscriptMenuBar menuBar;
	private static TranscriptTextArea textArea;
	/**
	 * Read buffer used only by the printer thread, so each read moves at most 256 bytes.
	 */
	private static byte[] buf = new byte[256];
public
static Transcript getTranscript() {
	// The first call builds the window, which also sets menuBar and textArea; the static accessors
	// below depend on that.
	if (null == transcript) 
		transcript = new Transcript(titleString);
	return transcript;
}

public
static TranscriptMenuBar getTranscriptMenuBar() {
	return (TranscriptMenuBar) getTranscript().getMenuBar();
}

public
static Frame getDefaultFrame() {
	return getTranscript();
}

public
static void raise() {
	// Ensures transcript is set before it is shown.
	getTranscript();
	transcript.show();
	transcript.requestFocus();
}
/**
 * private constructer
 */
private
Transcript(String title) {
	super(title);
	setBackground(Color.lightGray);

	menuBar = new TranscriptMenuBar();
	menuBar.addFrame(this);
	setMenuBar(menuBar);

	textArea = new TranscriptTextArea(15,80);
	add("Center",textArea.getComponent());

	pack();
	move(0,0);

	// Edit commands from the text area come back through updateEditData, and property changes come
	// back through update.
	textArea.setObserver(this);
	BriletoProperties.observers.addObserver(this);
}

public
void start() {
	show();
	// Flushes the window requests and pauses 100 ms so the window is up before messages start to
	// print.
	getToolkit().sync();
	Thread.yield(); // Let other threads process window requests

	try {
	    Thread.sleep(100);
	} catch (InterruptedException e) {
	}
    
	// Only one printer thread is started, however often start is called; stop clears the field so
	// that run's outer loop ends.
	if (messageThread == null) {
		messageThread = new Thread(this, getClass().getName());
		messageThread.setPriority(Thread.MAX_PRIORITY);
		messageThread.start();
	}
}

private
void stop() {
	if (messageThread != null) {
		ThreadUtil.Stop(messageThread);
		messageThread = null;
	}
}

public
boolean close() {
	if (!BriletoDialog.confirm(getDefaultFrame(),
		"You're going to quit brileto system. Really?","Quit","Cancel"))
		return false;
	// Every browser must agree to close. The first refusal aborts the quit, but frames that
	// already closed stay closed. A closed frame leaves the list, so it is walked from its start
	// again each time.
	for (Enumeration e = BriletoFrame.allFrames(); e.hasMoreElements();
		e = BriletoFrame.allFrames()) {
		if (((BriletoFrame) e.nextElement()).tryClose()) continue;
		BriletoDialog.information(this,
			"Could not close some browsers.\nQuit aborted.");
		return false;
	}

	// The do-while empties the enumeration into one list, so a single dialog covers every changed
	// file and the break then leaves the loop; with no changed file no dialog shows.
	for (Enumeration e = SourceFileManager.changedSources();
		e.hasMoreElements();) {
		int result;
		StringBuffer errorFiles = new StringBuffer("");
		do {
			PathedManager manager
				= (SourceFileManager) e.nextElement();
			errorFiles.append("  ");
			errorFiles.append(manager.absolutePath());
			errorFiles.append('\n');
		} while (e.hasMoreElements());

		result = BriletoDialog.choose(getDefaultFrame(),
			"Following files are changed:\n"
			+ errorFiles.toString() + "Sync them?",
			"Sync and quit","No sync and quit","Cancel");

		// Results LEFT to RIGHT follow the button order. MIDDLE quits without syncing.
		if (result == BriletoDialog.RIGHT /* cancel */) return false;
		if (result == BriletoDialog.LEFT) {// sync 
			SourceFileManager.syncAllChangedSources();
		}
		break;
	}

	// Shutdown order is printer, window, properties, process; System.exit does not return, so the
	// return below is not reached.
	stop();
	super.close();
	SystemManager.saveProperties();
	System.exit(0);

	return true;
}

public
void update(Observable o, Object arg) {
	if (o instanceof BriletoProperties) {
		updateProperties(this);
	}

	// The menu bar and its menus are refreshed on every notification, not only on those from
	// BriletoProperties.
	if (menuBar instanceof UseProperties) {
		menuBar.updateProperties();
	}

	int count = menuBar.countMenus();
	for (int i = 0; i < count; i++) {
		Menu menu = menuBar.getMenu(i);
		if (menu instanceof UseProperties) {
			((UseProperties)menu).updateProperties();
		}
	} 

	// Lays the window out again so that changed fonts can change component sizes.
	invalidate();
	layout();
}

public
void updateProperties(Container container) {
	// Walks the tree depth first; a component that is a Container is only descended into, and its
	// own updateProperties is not called here.
	Component[] comps = container.getComponents();
	for (int i = 0; i < comps.length; i++) {
		Component comp = comps[i];
		if (comp instanceof Container) {
			updateProperties((Container)comp);
		} else if (comp instanceof UseProperties) {
			((UseProperties)comp).updateProperties();
		}
	}
}

public
boolean updateEditData(EditData editData, int type) {
	// CLOSE and QUIT go through close(), so they ask for quit confirmation. Any other type is
	// ignored and returns false.
	switch (type) {
	case CLOSE:
	case QUIT:
		return close();
	default:
		return false;
	}
}

public
boolean action(Event e, Object arg) {
	// Menu commands are dispatched by the menu bar with this window as their target.
	return menuBar.action(e,arg,this);
}

/*
 *	apis for system.
 */
public
void message(String s) { putMessage(new StringBufferInputStream(s)); }

/**
 * The stream is read and closed later by the printer thread, not by the caller.
 */
public
void message(InputStream s) { putMessage(s); }

/**
 * Appends on the caller's thread without queueing, so an error can show before earlier messages
 * still in the queue.
 */
public
void error(String s) {
	SystemManager.beep();
	textArea.appendText(s);
}

/**
 * Queues the stream, then resumes the printer, which checks the queue under its own lock before
 * it waits. The 10 ms sleep gives the printer a chance to run before the caller goes on.
 */
private
void putMessage(InputStream s) {
	synchronized(messages) {
		messages.addElement(s);
	}
	ThreadUtil.Resume(messageThread);
	Thread.yield(); // Let transcript thread print message
	try {
		Thread.sleep(10);
	} catch(InterruptedException e) {
	}
}

private
InputStream getMessage() {
	synchronized(messages) {
		// Returns null on an empty queue, which ends run's inner loop.
		if (messages.size() == 0) return null;
		InputStream s = (InputStream)messages.firstElement();
		messages.removeElementAt(0);
		return s;
	}
}

public
String getText() {
	return textArea.getText();
}

public
void setWaitCursor() {
	setCursor(Frame.WAIT_CURSOR);
}

public
void setDefaultCursor() {
	setCursor(Frame.DEFAULT_CURSOR);
}

public
void run() {
	Thread me = Thread.currentThread();
	// Only the thread created by start runs the loop; a call to run from any other thread returns
	// at once.
	if (me == messageThread) {
		while (messageThread != null) {
			InputStream s = null;
			while ((s = getMessage()) != null) {
				try {
					int n;
					// Example: a 600-byte stream is shown as chunks of 256, 256 and 88 bytes, each
					// followed by a 10 ms pause.
					while ((n = s.read(buf)) != -1) {
						textArea.appendText(
							CodeConverter.toString(buf,0,n));
						Thread.sleep(10);
					}
				} catch (IOException e) {
				} catch (InterruptedException e) {
				} finally {
					// The stream is closed whether it ended or failed; an IOException or interrupt
					// drops the rest of it, and the next stream is taken.
					try {
						s.close();
					} catch (IOException e1) {
					}
				}
			}
			// wait until the next message resumes this thread, unless one came meanwhile
			synchronized(me) {
				if (messages.isEmpty()) ThreadUtil.Suspend(me);
			}
		}
	}
}

/*
 *  class method handler .
 */
public
void memoryMonitor() { MemoryMonitor.showOn(); }

public
void properties() {
	DDialog dialog = PropertiesDialog.on(this);
	dialog.show();	// window exists while.
	dialog.dispose(); 
}

/*
 *  manage project
 */
public
static void addProjectToMenu(String projectName) {
	getTranscriptMenuBar().addProject(projectName);
}

public
boolean removeProject(String projectName) {
	ProjectManager project = SystemManager.findProject(projectName);
	// Removal is refused while any browser frame still has this project as its current one.
	for (Enumeration e = BriletoFrame.allFrames(); e.hasMoreElements();) {
		if (((BriletoFrame) e.nextElement()).current.projectManager()
			== project) {
			BriletoDialog.information(this,
				"Project browser on " + projectName
				+ " is still opened.\n"
				+ "Close it and try again.");
			return false;
		}
	}
	if (BriletoDialog.confirm(this,
		"remove "+ projectName + " project, really?")) {
		project.remove();
		return true;
	}
	return false;
}

public
static void main(String[] args) {
	// Builds the transcript and starts its printer thread.
	Transcript t = getTranscript();
	t.start();
}
}
