/*
 * Enumerates the ancestors of a class, from its direct superclass up to java.lang.Object, and
 * yields one CodePath for each ancestor. With no method name it yields the class's own path;
 * otherwise it yields the path of the named method in each ancestor that has it. hasMoreElements
 * does the walking and caches the next path in codePath, and nextElement hands that path out and
 * clears it, so each path is returned once. The starting class itself is never yielded.
 */
package brileto.sys;

import java.util.Enumeration;

final
class HierarchyEnumerator implements Enumeration {
    ClassManager classManager, superClass;
    String methodName;
    CodePath codePath;

    public
    HierarchyEnumerator(ClassManager manager, String methodName) {
	this.methodName = methodName;
	this.classManager = manager;
	try {
	    superClass = manager.superClass();
	}
	catch(BriletoException e) {
	    superClass = null;
	}
	codePath = null;
    }

    public boolean
    hasMoreElements() {
	if(codePath != null) {
	    return true;
	}
	codePath = null;
	while(true) {
	    Thread.yield();
	    // A missing or unreadable superclass is replaced by java.lang.Object, so the walk still
	    // reaches Object unless the java.lang package or its Object class cannot be found.
	    if(superClass == null) {
		if("java.lang.Object".equals(classManager.fullClassName())) {
		    return false;
		}
		else {
		    PackageManager pkg;
		    pkg = PackageManager.findPackage("java.lang");
		    if(pkg == null) {
			return false;
		    }
		    superClass = pkg.findClass("Object");
		    if(superClass == null) {
			return false;
		    }
		}
	    }
	    classManager = superClass;
	    try {
		superClass = classManager.superClass();
	    }
	    catch(BriletoException e) {
		superClass = null;
	    }
	    if(methodName == null) { // show class only
		codePath = classManager.getCodePath();
		return true;
	    }
	    // A lookup that fails with BriletoNoClassException is treated like a class without the
	    // method, and the loop goes on to the next ancestor.
	    try {
		MethodManager method;
		method = classManager.findMethod(methodName);
		if(method != null) {
		    codePath = method.getCodePath();
		    return true;
		}
	    }
	    catch(BriletoNoClassException e) {}
	}
    }

    public Object
    nextElement() {
	if(codePath == null && !hasMoreElements()) {
	    return null;
	}
	Object obj = codePath;
	codePath = null;
	return obj;
    }

    public String
    toString() {
	return new StringBuffer().append(getClass())
	    .append("[class=").append(classManager.name())
	    .append(",superClass=").append((superClass == null)? "null":
		superClass.name())
	    .append(",hasMoreElements=").append((codePath == null)? "false":
		"true")
	    .append(",nextElement=").append((codePath == null)? "null":
		codePath.toString())
	    .append("]").toString();
    }
}
