/*
 * Extends the command menu bar for compile windows with a recompile entry, and computes which
 * compile and execute entries of the class menu to enable. Execution is offered only when a class
 * file in the source directory is at least as new as its source.
 */
package brileto.gui.menu;

import java.io.File;

import brileto.gui.CompileFrame;
import brileto.gui.BriletoFrame;
import brileto.gui.component.DMenu;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.BriletoFile;
import brileto.util.Compile;

public class CompileMenuBar extends CommandMenuBar {
	protected static final String MENU_RECOMPILE = "recompile";

	/**
	 * Replaces the inherited hook instead of calling it, so stop is added again here.
	 */
	protected boolean createFileCommandMenu(DMenu menu) {
		menu.add(MENU_STOP);
		menu.add(MENU_RECOMPILE);
		return true;
	}

	protected void actionFileMenu(String command, BriletoFrame tf, CodePath cp) {
		if (command.equals(MENU_RECOMPILE)) {
			// Recompiling needs confirmation; when it is refused, the frame reports the abort and
			// does not restart.
			if (!tf.acceptWithConfirm()) {
				tf.information(
					"Compilation on " + cp.printString() + " aborted.");
				return;
			}
			((CompileFrame) tf).restart();
		} else {
			super.actionFileMenu(command, tf, cp);
		}
	}


	protected void actionClassMenu(String command, BriletoFrame tf, CodePath cp) {
		// With no class in the path, class commands act on the frame's execute code path instead.
		if (cp.classManager() == null) {
			cp = ((CompileFrame) tf).getExecuteCodePath();
		}
		super.actionClassMenu(command, tf, cp);
	}

	public void updateExecuteMenuActivity(CodePath cp) {
		ClassManager cnm = cp.classManager();
		if (cnm != null) {
			if (Compile.canExecute(cp)) {
				classMenu.enable(MENU_COMPILE);
			}
			// The class file is looked up in the source file's directory as the class name plus
			// ".class".
			File fsource = BriletoFile.create(cp.sourceFileManager().absolutePath());
			File fclass = BriletoFile.create(fsource.getParent() + File.separator + cnm.name() + ".class");
			if (fclass.exists()) {
				// A class file older than its source does not count as up to date, so nothing more
				// is enabled.
				if (fsource.lastModified() > fclass.lastModified()) {
					// source file is newer than class file
					return;
				}
			} else {
				// no class file
				return;
			}

			// A main method enables plain and argument execution; an applet also enables execution
			// with HTML.
			if (ClassManager.canExecute()) {
				if (cnm.hasMainMethod()) {
					classMenu.enable(MENU_EXECUTE);
					classMenu.enable(MENU_EXECUTE_WITH_ARGS);
				}
				if (cnm.isApplet()) {
					classMenu.enable(MENU_EXECUTE);
					classMenu.enable(MENU_EXECUTE_WITH_ARGS);
					classMenu.enable(MENU_EXECUTE_WITH_HTML);
				}
			}
		}
	}
}
