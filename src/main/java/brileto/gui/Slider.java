/*
 * A canvas that draws a sunken frame holding a raised foreground bar whose width follows a value
 * from 0 to 1000.
 */
package brileto.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/*****************************
**                          **
**      Slider              **
**                          **
*****************************/

class Slider extends Canvas {
int val;

Slider(int width, int height) {
	setForeground(Color.green);
	resize(width, height);
}

/**
 * Values outside 0..1000 are clamped.
 */
public void setValue(int value) {
	if (value < 0) value = 0;
	if (value > 1000) value = 1000;
	val = value;
}

public void paint(Graphics g) {
	super.paint(g);
	Dimension d = size();
	int width = d.width-10-2;
	int height = d.height-10-2;
	g.setColor(getParent().getBackground());
	g.draw3DRect(5, 5, width, height, false);
	g.draw3DRect(6, 6, width-2, height-2, false);
	width -= 4;
	height -= 4;
	// A 100-pixel-wide canvas leaves 84 pixels inside the frame; a value of 500 then draws a
	// 42-pixel bar.
	width = width*val/1000;
	g.setColor(getForeground());
	g.draw3DRect(7, 7, width, height, true);
	g.draw3DRect(8, 8, width-2, height-2, true);
	g.fillRect(9, 9, width-3, height-3);
	getToolkit().sync();
}
}

/* end of Slider.java */
