/*
 * Walks a singly linked chain of Changes through their next fields, returning each node once,
 * starting at the given head.
 */
package brileto.util;

import java.util.Enumeration;

class ChangeListEnumeration implements Enumeration {
    Changes ch;

    ChangeListEnumeration (Changes c) {
	ch = c;
    }

    public boolean hasMoreElements () {
	if (ch == null)
	    return false;
	return true;
    }

    public Object nextElement () {
	Changes r = ch;
	ch = ch.next;
	return r;
    }
}
