/*
 * Gives a manager a path relative to its nearest pathed parent and resolves it to an absolute
 * file, which stays cached until setPath replaces the path. directory() returns that file if it is
 * a directory, and otherwise its parent directory.
 */
package brileto.sys;

import java.io.File;

public abstract class PathedManager extends Manager {

	String path;
	BriletoFile file;

	protected PathedManager(Manager parent, String name, String path) {
		super(parent, name);
		this.path = path;
		this.file = null;
	}

	protected void setPath(String path) {
		this.path = path;
		this.file = null;
	}

	public String path() {
		return path;
	}

	/**
	 * Joins ancestor paths with the platform separator; a missing or non-pathed parent leaves path
	 * unchanged.
	 */
	public String absolutePath() {
		return parent!=null && parent instanceof PathedManager ?
				((PathedManager)parent).absolutePath()+File.separator+path :
				path;
	}

	public BriletoFile file() {
		if (file == null)
			file = BriletoFile.create(absolutePath());
		return file;
	}

	public BriletoFile directory() {
		return file().isDirectory() ? file()
			 : BriletoFile.create(file().getParent());
	}

	protected void dispose() {
		if (path != null)
			path = null;
		super.dispose();
	}
}
