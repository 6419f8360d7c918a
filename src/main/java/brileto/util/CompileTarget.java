/*
 * What a compile acts on: refreshed source paths and their class path.
 */
package brileto.util;

import java.util.Enumeration;

public interface CompileTarget
{
	void update();
	Enumeration getItems();
	int getItemsCount();
	String getItemAt(int index);
	String getClassPath();
}
