/*
 * Runs an external command as a child process in an AWT window, showing its stdout and stderr in a
 * read-only text area and sending each line typed in the text field to its stdin. start launches
 * the process and two threads that both execute run(), which tells them apart by comparing the
 * current thread with readThread and errorThread. When stdout ends, the reader clears readThread
 * and stops the process, and isRunning looks only at readThread. The File menu feeds a file to
 * stdin, saves the text area to a file, toggles echo, and restarts or stops the command.
 */
package brileto.util;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.gui.component.DFrame;
import brileto.gui.component.DMenu;
import brileto.gui.component.DMenuBar;
import brileto.gui.component.DTextArea;
import brileto.gui.component.DTextField;
import brileto.sys.BriletoFile;

public class Terminal extends DFrame implements Runnable {
	/**
	 * Only the stdout reader uses this array; the stderr thread declares its own local one so the
	 * two never share a buffer.
	 */
	byte[] buf = new byte[1024];

	MenuBar menuBar;
	Menu fileMenu, editMenu, optionMenu;
	TextField textField;
	TextArea textArea;	
	Thread readThread;
	Thread errorThread;
	Process process;
	DataInputStream in;
	DataInputStream err;
	PrintStream out;

	Hashtable environments = new Hashtable();
	boolean echoOn = true;
	Vector history = new Vector();

	/**
	 * command stays null until setCommand, and the "start" menu item does nothing while it is
	 * null; writeFile and readFile are the file names the dialogs first offer.
	 */
	String command, writeFile = "", readFile = "";
	/**
	 * Starting folder for both file dialogs, the JVM's working directory.
	 */
	String directory = System.getProperty("user.dir");

	public Terminal() {
		super("Input/Output Terminal");

		setLayout(new BorderLayout());
		setMenuBar(menuBar = new DMenuBar());
		fileMenu = menuBar.add(new DMenu("File"));

		fileMenu.add("read from");
		fileMenu.add("write on");
		fileMenu.add("toggle echo");
		fileMenu.add("start");
		fileMenu.add("stop");
		fileMenu.add("close");

		textArea = new DTextArea(15, 50);
		textField = new DTextField(50);

		setLayout(new BorderLayout());
		add("Center", textArea);
		add("South", textField);

		textArea.setEditable(false);
		pack();
	}

	public Terminal(String command) throws IOException {
		this();
		start(command);
	}

	public Terminal(String command, String title) throws IOException {
		this(command);
		setTitle(title);
	}

	public void run() {
		Thread current = Thread.currentThread();

		if (current == readThread) {

			// for stdout
			try {
				int len;
				while ((len = in.read(buf)) != -1) {
					// Output is appended as each chunk arrives, without waiting for a newline.
					textArea.appendText(CodeConverter.toString(buf, 0, len));
				}
			} catch (IOException e) {
			} finally {
				// Clearing readThread makes isRunning() report false. main() joins this thread to
				// know when to exit. A reader that a new start has replaced leaves both alone.
				if (readThread == current) {
					readThread = null;
					if (process != null)
						stop();
				}
			}

		} else if (current == errorThread) {

			// for stderr, into a buffer of its own
			byte[] buf = new byte[1024];
			try {
				int len;
				// The process check before each read also ends this loop once stop() has set
				// process to null.
				while (process != null && (len = err.read(buf)) != -1) {
					textArea.appendText(CodeConverter.toString(buf, 0, len));
				}
			} catch (IOException e) {
			} finally {
				errorThread = null;
			}
		}
	}

	public boolean action(Event evt, Object obj) {
		if (evt.target == textField) {
			String text = textField.getText();
			// Every submitted line is recorded, even when no process is running.
			history.addElement(text);
			if (shouldEcho())
				textArea.appendText("> " + text + "\n");
			textField.setText("");
			// With no process the line is only echoed and then dropped.
			if (process != null) {
				out.println(text);
				out.flush();
			}
			return true;
		} else if (evt.target instanceof MenuItem) {
			// Menu events are routed by the item's parent menu and its label string.
			return handleMenu(((MenuItem) evt.target).getParent(), (String) obj);
		} else
			return super.action(evt, obj);
	}

	private boolean handleMenu(MenuContainer mc, String label) {
		if (mc == fileMenu) {
			if (label.equals("read from")) {
				readFrom();
			} else if (label.equals("write on")) {
				writeOn();
			} else if (label.equals("toggle echo")) {
				echoOn = !echoOn;
			} else if (label.equals("start")) {
				try {
					if (command != null)
						start();
				} catch (IOException ignored) {
				}
			} else if (label.equals("stop")) {
				stop();
			} else if (label.equals("close")) {
				stop();
				hide();
			}
		}
		return false;
	}

	private void readFrom() {
		FileDialog fd = new FileDialog(this, "Read Input from:");
		fd.setDirectory(directory);
		fd.setFile(readFile);
		fd.show();
		BriletoFile file = BriletoFile.create(fd.getDirectory() + File.separator + fd.getFile());
		try {
			InputStream is = file.getInputStream();
			try {
				// The whole file is read in one call into a buffer sized by available(), then
				// written to the process's stdin.
				byte[] b = new byte[is.available()];
				is.read(b);
				out.write(b);
				out.flush();
			} finally {
				is.close();
			}
		} catch (IOException ignored) {
		}
	}

	private void writeOn() {
		FileDialog fd = new FileDialog(this, "Write Log on:", FileDialog.SAVE);
		fd.setDirectory(directory);
		fd.setFile(writeFile);
		fd.show();
		BriletoFile file = BriletoFile.create(fd.getDirectory() + File.separator + fd.getFile());
		try {
			// Saves everything in the text area, including echoed input lines.
			CodeConverter.writeBytes(file, textArea.getText());
		} catch (IOException ignored) {
		}
	}

	public void start(String command) throws IOException {
		setCommand(command);
		start();
	}

	public void start() throws IOException {
		if (isRunning())
			stop();

		// Runtime.exec(String) splits the command on whitespace, so "ls -l" runs ls with the
		// single argument -l.
		process = Runtime.getRuntime().exec(command);
		in = new DataInputStream(process.getInputStream());
		out = new PrintStream(process.getOutputStream());
		err = new DataInputStream(process.getErrorStream());

		try {
			if (readThread != null) {
				// A previous reader is stopped before being replaced; the identity check in run's
				// finally keeps it from clearing the new readThread.
				ThreadUtil.Stop(readThread);
			}
		} catch (RuntimeException e) {
			/* do nothing */
		}
		// The thread name is the class name plus a suffix, e.g. "brileto.util.Terminal-Read".
		readThread = new Thread(this, getClass().getName() + "-Read");
		readThread.start();

		try {
			if (errorThread != null) {
				ThreadUtil.Stop(errorThread);
			}
		} catch (RuntimeException e) {
			/* do nothing */
		}
		errorThread = new Thread(this, getClass().getName() + "-Error");
		errorThread.start();
	}

	public void stop() {
		try {
			// in being non-null means out and err were set by the same start call.
			if (in != null) {
				in.close();
				out.close();
				err.close();
			}
		} catch (IOException ignored) {
		}
		if (process != null) {
			process.destroy();
			// Clearing process ends the stderr loop and makes the reader's finally skip a second
			// stop.
			process = null;
		}
	}

	public void setCommand(String command) {
		this.command = command;
		// The title follows the command, so the constructor that takes a title sets it after
		// start.
		setTitle(command);
	}

	public boolean shouldEcho() {
		return echoOn;
	}

	public void echo(boolean on) {
		echoOn = on;
	}

	public boolean isRunning() {
		if (readThread == null) {
			return false;
		} else {
			return true;
		}
	}

	private String[] getEnvironment() {
		// The keys and elements enumerations of the same Hashtable are walked in step, giving one
		// "key=value" string per entry.
		int size = environments.size();
		String[] env = new String[size];
		Enumeration keys = environments.keys();
		Enumeration elements = environments.elements();
		for (int i = 0; i < size; i++) {
			String key = keys.nextElement().toString();
			String value = elements.nextElement().toString();
			env[i] = key + "=" + value;
		}
		return env;
	}

	public static void main(String[] args) throws IOException {
		Terminal term = new Terminal();
		term.resize(500, 500);
		term.show();

		if (args.length != 0) {
			// Arguments are joined with single spaces, which exec splits again.
			StringBuffer buf = new StringBuffer(args[0]);
			for (int i = 1; i < args.length; ++i) {
				buf.append(' ').append(args[i]);
			}
			term.start(buf.toString());
		}

		try {
			// With no arguments this polls every 100 ms until a command is started from the menu,
			// then waits for stdout to end before exiting the JVM.
			while (term.readThread == null)
				Thread.sleep(100);
			term.readThread.join();
		} catch (InterruptedException ignored) {
		}
		System.exit(0);
	}
}
