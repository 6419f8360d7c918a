/*
 * A package manager for the top directory, using the path "." and deferring its absolute path to
 * the parent.
 */
package brileto.sys;

class TopDirPackageManager extends PackageManager {

	TopDirPackageManager(Manager parent) {
		super(parent, topName(parent), ".");
	}

	public String absolutePath() {
		return ((PathedManager)parent).absolutePath();
	}

	protected String packageStatement() {
		return "// package statement will come here\n";
	}

}
