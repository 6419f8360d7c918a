/*
 * Provides a small draggable canvas that resizes neighbouring components through its parent's
 * SplitLayout. Mouse-down records the grab point. Each drag passes the movement since the last
 * point to SplitLayout.handle, and mouse-up passes the final offset to handleDone and revalidates
 * the parent. The resize cursor is chosen from the layout direction and set on the enclosing Frame
 * while the pointer is over the handle.
 */
package brileto.gui.component;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;

public class SplitHandle extends Canvas {

    private static final int DEFAULT_GAP = 5;

    private int gap;
    /**
     * Static, so the grab point is shared by every SplitHandle; null means no drag is in progress.
     */
    private static Point grabOffset;

    private int cursor = Frame.MOVE_CURSOR;

    /**
     * Chosen when the peer is created, since only then is the parent's layout known. A SplitLayout
     * whose direction is false gets the west-resize cursor, and true gets the north-resize cursor.
     */
    public void addNotify() {
        super.addNotify();
        LayoutManager l = getParent().getLayout();
        if( l instanceof SplitLayout ) {
        	if(!((SplitLayout)l).getDirection()){
	            cursor = Frame.W_RESIZE_CURSOR;
    	    }else{
        	    cursor = Frame.N_RESIZE_CURSOR;
            }
        } else {
        	cursor = Frame.MOVE_CURSOR;
        }
    }

    public SplitHandle() {
        this(DEFAULT_GAP);
    }

    public SplitHandle(int gap) {
        this.gap = gap;
    }

    /**
     * The handle's preferred and minimum size are both a gap-by-gap square, 5 by 5 by default.
     */
    public Dimension preferredSize() {
        return minimumSize();
    }

    public Dimension minimumSize() {
        return new Dimension(gap, gap);
    }

    public synchronized boolean mouseEnter(Event evt, int x, int y) {
        setCursor(cursor);
        return true;
    }

    public synchronized boolean mouseExit(Event evt, int x, int y) {
        setCursor(Frame.DEFAULT_CURSOR);
        return true;
    }

    public boolean mouseDown(Event evt, int x, int y) {
        grabOffset = new Point(x, y);
        return true;
    }

    /**
     * Passes the offset from the last drag point and then clears grabOffset, so a stray mouse-up
     * without a preceding press does nothing.
     */
    public boolean mouseUp(Event evt, int x, int y) {
        Container parent = getParent();
        if( parent != null && grabOffset != null) {
            LayoutManager l = parent.getLayout();
            if( l instanceof SplitLayout ) {
                ((SplitLayout)l).handleDone(parent, this, x - grabOffset.x,
                                       y - grabOffset.y, evt.shiftDown());
            }
	        parent.validate();
    	    grabOffset = null;
        }
        return true;
    }

    /**
     * Example: after a press at (2,3), dragging to (10,3) calls handle with (8,0) and moves the
     * grab point to (10,3), so the next drag reports only the new movement.
     */
    public boolean mouseDrag(Event evt, int x, int y) {
        Container parent = getParent();
        if( parent != null && grabOffset != null) {
            LayoutManager l = parent.getLayout();
            if( l instanceof SplitLayout ) {
                ((SplitLayout)l).handle(parent, this, x - grabOffset.x,
                                       y - grabOffset.y, evt.shiftDown());
                grabOffset.x = x;
                grabOffset.y = y;
            }
        }
        return true;
    }

    /**
     * Returns the frame's previous cursor type, or DEFAULT_CURSOR when the handle is not inside a
     * Frame.
     */
    private int setCursor(int type){
        Frame f = getFrame();
        if( f != null ) {
            int oldtype = f.getCursorType();
            f.setCursor(type);
        		return oldtype;
        }
        return Frame.DEFAULT_CURSOR;
    }

	/**
	 * Walks up the parent chain to the first Frame, or returns null if there is none.
	 */
	private Frame getFrame() {
        Component parent = getParent();
        while( parent != null && !(parent instanceof Frame) ) {
            parent = parent.getParent();
        }
        return (Frame)parent;
    }
}
