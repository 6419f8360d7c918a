/*
 * Keeps sorted offset tables for text shown in a native Windows text component, and remaps some
 * shifted key events. setText scans a string once, storing each new-line offset and, when the
 * full-width patch is on, each double-width character's offset. The binary searches then count how
 * many stored offsets lie before a position, which callers can use to convert positions. Tables
 * and searches are synchronized on the instance, so a lookup never sees a half-rebuilt table.
 */
package brileto.gui.editor;

import java.awt.Event;

import brileto.sys.BriletoProperties;
import brileto.util.TextUtil;

/**
 *  This class provides bunch of methods to cope with position (offset)
 *  handling of MS Windows's text components and with key events of the
 *  106 keyboard.
 */
class Win32TextComponentPatch {

    private int[] adjusts;
    private int initAdjust;
    private int endOfAdjust;

    private int[] doubleWidthes;
    private int endOfDoubleWidthes;

    /**
     * The keyboard patch is on only when its property is exactly "enable"; the full-width patch is
     * on unless its property is exactly "disable", so an unset property leaves it on.
     */
    private static final boolean DO_PATCH_106KEYBOARD;
    private static final boolean DO_PATCH_FULLWIDTH;
    static {
        DO_PATCH_106KEYBOARD = "enable".equals(
                        BriletoProperties.getString("patch.Win32.Event.key.106keyboard"));

        DO_PATCH_FULLWIDTH = !"disable".equals(
                        BriletoProperties.getString("patch.Win32.TextComponent.char.doublewidth"));
    }

    Win32TextComponentPatch() {
	this(32);
    }

    Win32TextComponentPatch(int initAdjust) {
	this.initAdjust = initAdjust;
	initialize();
    }

    /**
     * End indexes of -1 mean empty tables; setText calls this first, so each call rebuilds from
     * scratch.
     */
    synchronized void initialize() {
	adjusts = new int[this.initAdjust];
	doubleWidthes = new int[this.initAdjust];
	endOfAdjust = -1;
	endOfDoubleWidthes = -1;
    }

    // Records the offsets of new-lines and double width characters.
    synchronized void setText(String s) {
	this.initialize();

	if (s == null)
	    return;

	int len = s.length();
	TextUtil tu = TextUtil.getInstance();
	for (int i = 0; i < len; i++) {
	    char c = s.charAt(i);
	    if (c == '\n')
		addAdjust(i);
	    else if (c >= 0x80 && DO_PATCH_FULLWIDTH
                      && tu.isDoubleWidth(c))
		addDoubleWidth(i);
	    else
		continue;
	}
    }

    private void addDoubleWidth(int index) {
	if (++endOfDoubleWidthes >= doubleWidthes.length) {
	    int[] widthes = new int[endOfDoubleWidthes * 2];
	    System.arraycopy(doubleWidthes, 0, widthes, 0, endOfDoubleWidthes);
	    doubleWidthes = widthes;
	}
	doubleWidthes[endOfDoubleWidthes] = index;
	// A double-width character is also recorded in adjusts, so it is counted by both searches.
	addAdjust(index);
    }

    private void addAdjust(int index) {
	// When full, the array grows to twice its current size: with the default 32, the 33rd entry
	// moves the table to a 64-slot array.
	if (++endOfAdjust >= adjusts.length) {
	    int[] tmp = new int[endOfAdjust * 2];
	    System.arraycopy(adjusts, 0, tmp, 0, endOfAdjust);
	    adjusts = tmp;
	}
	adjusts[endOfAdjust] = index;
    }

    // Binary search: number of adjusts before pos.
    synchronized int adjustPoint(int pos) {
	int begin = 0;
	int end = endOfAdjust + 1;
	int mid = end / 2;
	while (begin < end) {
	    if (pos <= adjusts[mid]) {
		end = mid;
	    } else {
		begin = mid + 1;
	    }
	    mid = (begin + end) / 2;
	}
	// The result is the first index whose entry is at least pos, which is the count of offsets
	// before pos. For example, with adjusts [3, 7] and pos 5 it is 1; with no entries it is 0.
	return mid;
    }

    // Binary search: number of double width characters before index.
    synchronized int adjustRange(int index) {
	int begin = 0;
	int end = endOfDoubleWidthes + 1;
	int mid = end / 2;
	while (begin < end) {
	    if (index <= doubleWidthes[mid]) {
		end = mid;
	    } else {
		begin = mid + 1;
	    }
	    mid = (begin + end) / 2;
	}
	return mid;
    }

    synchronized int adjustForGetSelection(int pos) {
	// We have to think as (New-line = 2 chars) all the time.
	int begin = 0;
	int end = endOfAdjust + 1;
	int mid = end / 2;
	while (begin < end) {
	    // Entry mid is compared as adjusts[mid] + mid, its offset once each earlier entry counts
	    // two chars. With [3, 7] that gives 3 and 8, so pos 8 returns 1 and pos 9 returns 2.
	    if (pos <= adjusts[mid] + mid) {
		end = mid;
	    } else {
		begin = mid + 1;
	    }
	    mid = (begin + end) / 2;
	}
	return mid;
    }

    public final void patchEvent(Event evt) {
	if (! DO_PATCH_106KEYBOARD)
                return;

	int k = evt.key;
	int m = evt.modifiers;
	// Only modifiers of exactly Shift, or exactly Shift plus Ctrl, are remapped, and any other set
	// returns untouched. A matched key has its modifiers cleared to 0.
	switch (m) {
	case Event.SHIFT_MASK: // 1
	    switch (k) {
	    case ':': // 0x3a
		k = '+';
		m = 0;
		break;
	    case '@': // 0x40
		k = '"';
		m = 0;
		break;
	    case '^': // 0x5e
		k = '&';
		m = 0;
		break;
	    case '_': // 0x5f
		k = '=';
		m = 0;
		break;
	    case '*': // 0x2a
		k = '(';
		m = 0;
		break;
	    case '&': // 0x26
		k = '\'';
		m = 0;
		break;
	    case '(': // 0x28
		k = ')';
		m = 0;
		break;
	    case ')': // 0x29
		k = '_';
		m = 0;
		break;
	    default:
		break;
	    }
	    break;

	case Event.SHIFT_MASK | Event.CTRL_MASK: // 3
	    switch (k) {
	    case ':': // 0x3a
		k = '*';
		m = 0;
		break;
	    case '@': // 0x40
		k = '`';
		m = 0;
		break;
	    case '^': // 0x5e
		k = '~';
		m = 0;
		break;
	    case '|': // 0x7c
		k = '_';
		m = 0;
		break;
	    default:
		break;
	    }
	    break;

	default:
	    return;
	}
	evt.key = k;
	evt.modifiers = m;

	return;
    }
}
