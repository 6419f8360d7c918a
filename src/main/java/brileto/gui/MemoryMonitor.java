/*
 * Shows how much of the Java heap is in use, as numbers and as a bar, and refreshes it from a
 * background thread. showOn keeps a single shared instance, and showing the frame starts the
 * refresh thread. run repaints, sleeps updateTime, and repeats until updateThread is cleared.
 * paint reads the Runtime figures and updates the labels and the Slider. Picking "stop" halts the
 * thread, and closing the frame forgets the instance so the next showOn builds a new one.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

import brileto.gui.component.DButton;
import brileto.gui.component.DFrame;
import brileto.gui.component.DLabel;
import brileto.util.ThreadUtil;

//
// MemoryMonitor class
//
public class MemoryMonitor extends DFrame implements Runnable {
private Button updateButton = new DButton("update now");
private Choice updateChoice = new Choice();
/**
 * Refresh interval in milliseconds; the choice shows it in seconds, so 5000 preselects "5".
 */
private int updateTime = 5000;

/**
 * The placeholder text gives the labels room for nine-digit sizes when the frame is packed.
 */
private Label usedLabel = new DLabel("000,000,000",
										Label.RIGHT);
private Label totalLabel = new DLabel("000,000,000",
										Label.RIGHT);
private Label percentLabel = new DLabel("000.0",
											Label.LEFT);
private Button garbageCollect = new DButton("garbage collect");

private Slider slider = new Slider(100, 32);
private Button closeButton = new DButton("close");
private Thread updateThread;

private static MemoryMonitor memoryMonitor = null;

public static void showOn() {
	if (memoryMonitor == null) {
		memoryMonitor = new MemoryMonitor();
	}
	memoryMonitor.show();
}

private MemoryMonitor() {
	super("memory monitor");
	setBackground(Color.lightGray);
	setFont(new Font("Dialog", Font.PLAIN, 10));
	// build choices
	updateChoice.addItem("1");
	updateChoice.addItem("2");
	updateChoice.addItem("3");
	updateChoice.addItem("5");
	updateChoice.addItem("10");
	updateChoice.addItem("20");
	updateChoice.addItem("30");
	updateChoice.addItem("60");
	updateChoice.addItem("stop");
	updateChoice.select(Integer.toString(updateTime/1000));
	// build update panel
	Container p1 = new Panel();
	p1.add(new DLabel("update every"));
	p1.add(updateChoice);
	p1.add(new DLabel("sec. "));
	p1.add(updateButton);
	Container e1 = new Panel();
	e1.setLayout(new GridLayout(2, 1));
	e1.add(new DLabel("used memory", Label.RIGHT));
	e1.add(new DLabel("total memory", Label.RIGHT));
	Container e2 = new Panel();
	e2.setLayout(new GridLayout(2, 1));
	e2.add(usedLabel);
	e2.add(totalLabel);
	Container e3 = new Panel();
	e3.setLayout(new GridLayout(2, 1));
	e3.add(new DLabel("bytes"));
	e3.add(new DLabel("bytes"));
	Container e4 = new Panel();
	e4.setLayout(new GridLayout(2, 1));
	e4.add(percentLabel);
	e4.add(garbageCollect);
	Container p3 = new Panel();
	p3.add(e1);
	p3.add(e2);
	p3.add(e3);
	p3.add(e4);
	Container e0 = new Panel();
	e0.setLayout(new BorderLayout());
	e0.add("North", p3);
	e0.add("Center", slider);
	// build button panel
	Container p5 = new Panel();
	p5.add(closeButton);
	// build this frame
	add("North", p1);
	add("Center", e0);
	add("South", p5);
	pack();
}

public void show() {
	super.show();
	start();
}

/**
 * Stopping first keeps at most one refresh thread per frame.
 */
void start() {
	stop();
	updateThread = new Thread(this, getClass().getName());
	updateThread.start();
}

void stop() {
	if (updateThread != null) {
		ThreadUtil.Stop(updateThread);
		updateThread = null;
	}
}

public void run() {
	try {
		// The loop watches the field, which stop() and close() set to null.
		while (updateThread != null) {
			repaint();
			Thread.sleep(updateTime);
		}
	} catch (InterruptedException e) {
		updateThread = null;
	}
}

/**
 * Calls paint directly instead of clearing first, which avoids flicker on each refresh.
 */
public void update(Graphics g) {
	paint(g);
}

public void paint(Graphics g) {
	Runtime runtime = Runtime.getRuntime();
	long allocated = runtime.totalMemory();
	long used = allocated - runtime.freeMemory();
	// The percentage is kept in tenths: 300 used of 1000 allocated gives 300, shown as "(30.0%)",
	// and the Slider expects this 0..1000 scale.
	int percent = (int) (used * 1000 / allocated);
	usedLabel.setText(sizeToString(used));
	totalLabel.setText(sizeToString(allocated));
	percentLabel.setText("("+(percent/10)+"."+(percent%10)+"%)");
	slider.setValue(percent);
	slider.repaint();
}

String sizeToString(long size) {
	StringBuffer buffer = new StringBuffer();
	buffer.append(size);
	int l = buffer.length();
	// Commas go in from the right so earlier indices stay valid: 1234567 gets one at 4, then at 1,
	// giving "1,234,567".
	for (int i = l-3; i > 0; i -= 3) {
		buffer.insert(i, ',');
	}
	return buffer.toString();
}

public boolean action(Event e, Object arg) {
	if (e.target == updateButton) {
		repaint();
	} else if (e.target == updateChoice) {
		stop();
		String label = (String) arg;
		// Only numeric items restart the thread; "stop" leaves it stopped after the stop() above.
		if (Character.isDigit(label.charAt(0))) {
			int time = Integer.parseInt(label);
			updateTime = time*1000;
			start();
		}
	} else if (e.target == garbageCollect) {
		Runtime.getRuntime().gc();
		repaint();
	} else if (e.target == closeButton) {
		close();
	} else {
		return false;
	}
	return true;
}

/**
 * Clearing the static first makes the next showOn build a fresh frame.
 */
public boolean close() {
	memoryMonitor = null;
	stop();
	super.close();
	return true;
}

public static void main(String args[]) {
	new MemoryMonitor().show();
}
}



/* end of MemoryMonitor.java */
