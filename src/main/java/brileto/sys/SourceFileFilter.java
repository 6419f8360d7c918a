/*
 * Filename filter that rejects every entry listed inside a directory named SCCS or RCS.
 */
package brileto.sys;

import java.io.File;
import java.io.FilenameFilter;

public class SourceFileFilter implements FilenameFilter {

	public boolean accept(File dir, String name) {
		// Only the listed directory's name is checked; the entry's own name never affects the
		// result.
		if (dir.getName().equals("SCCS") || dir.getName().equals("RCS")) {
			return false;
		} else {
			return true;
		}
	}
}
