/*
 * Keeps an ordered list of compile setting names with their display labels. Values and defaults
 * live in the shared BriletoProperties store. add registers a name, its label and an optional
 * default; editors then walk the names in insertion order and read or write values through the get
 * and put methods.
 */
package brileto.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import brileto.sys.BriletoProperties;

/**
 * Information to control compile process.
 */
public class CompileProperties
{
	// ### Instance inner

	// Members:
	private boolean editable = true;
	/**
	 * Names in insertion order; a name added twice appears twice here but keeps only its last
	 * label.
	 */
	private Vector names = new Vector();
	private Hashtable labels = new Hashtable();

	// ### Accessor

	// CompileProperties:
	public void add(String name, String label, String def)
	{
		names.addElement(name);
		labels.put(name, label);
		// A null default leaves any existing default unchanged.
		if (def != null) BriletoProperties.setDefault(name, def);
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public Enumeration getNames()
	{
		return names.elements();
	}

	public String getLabel(String name)
	{
		return (String)labels.get(name);
	}

	public String getDefaultString(String name)
	{
		return BriletoProperties.getDefault(name);
	}

	public String getString(String name)
	{
		return BriletoProperties.getString(name);
	}

	public String getParsedString(String name)
	{
		return BriletoProperties.getParsedString(name);
	}

	public void put(String name, String value)
	{
		BriletoProperties.putWithoutNotify(name, value);
	}
}
