/*
 * Walks a sibling chain along brother links from a given manager, yielding each manager or, when
 * names is set, each manager's name.
 */
package brileto.sys;

import java.util.Enumeration;

class ManagerEnumerator implements Enumeration {
    protected Manager manager;
    private boolean names;

    ManagerEnumerator(Manager manager) {
	this(manager, false);
    }

    ManagerEnumerator(Manager manager, boolean names) {
	this.manager = manager;
	this.names = names;
    }

    public boolean
    hasMoreElements() {
	if(manager == null) {
	    return false;
	}
	return true;
    }

    public Object
    nextElement() {
	Manager mgr = manager;
	if(mgr != null) {
	    // Advances before returning, so hasMoreElements needs only a null check.
	    manager = manager.brother();
	}
	if(names) {
	    return mgr.name();
	}
	return mgr;
    }
}
