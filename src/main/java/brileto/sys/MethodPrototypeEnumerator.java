package brileto.sys;

import brileto.lang.AccessFlags;
import brileto.lang.MethodSpec;

/**
 * Yields prototype strings, skipping methods whose access flags are hidden.
 */
class MethodPrototypeEnumerator extends ManagerEnumerator {
    AccessFlags hideFlags;

    MethodPrototypeEnumerator(Manager manager, AccessFlags hideFlags) {
	super(manager, false);
	this.hideFlags = hideFlags;
    }

    public boolean
    hasMoreElements() {
	if(hideFlags != null) {
	    // skip methods hidden by the access flags
	    while(manager != null) {
		MethodSpec spec = ((MethodManager)manager).spec();
		// Header managers and methods whose spec cannot be resolved are never skipped.
		if(spec == null || manager instanceof HeaderManager
		    || !spec.inhibitedBy(hideFlags)) {
		    break;
		}
		// Advances past the hidden method. The prototype built here is discarded.
		nextElement();
	    }
	}
	if(manager == null) {
	    return false;
	}
	return true;
    }

    public Object
    nextElement() {
	MethodManager mgr = (MethodManager)super.nextElement();
	MethodSpec spec = mgr.spec();
	// A method whose spec cannot be resolved is named as it was read.
	return spec != null ? spec.prototype() : mgr.name();
    }
}
