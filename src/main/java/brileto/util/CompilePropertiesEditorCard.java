/*
 * One card of text fields for a CompileProperties set, one row per name with a right-aligned
 * label. Each field starts from the stored value or, if there is none, the default. Fields are
 * kept in a table by name so that accept can write back only the values that changed.
 */
package brileto.util;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;
import java.util.Hashtable;

import brileto.gui.component.DLabel;
import brileto.gui.component.DTextField;

class CompilePropertiesEditorCard extends Panel
{
	// ### Instance inner

	// Members:
	CompileProperties properties;
	private Hashtable fields = new Hashtable();

	// ### Accessor

	// CompilePropertiesEditorCard:
	public CompilePropertiesEditorCard(CompileProperties properties)
	{
		this.properties = properties;
	}

	// Panel:
	public void init(String projectName)
	{
		Panel labels = new Panel();
		// This local panel shadows the fields table; createField fills the table through
		// this.fields.
		Panel fields = new Panel();
		labels.setLayout(new GridLayout(0, 1));
		fields.setLayout(new GridLayout(0, 1));
		for (Enumeration e = properties.getNames(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			labels.add(new DLabel(properties.getLabel(name),
			Label.RIGHT));
			fields.add(createField(name, properties));
		}
		Panel panel = new Panel();
		panel.setLayout(new BorderLayout());
		panel.add("West", labels);
		panel.add("Center", fields);

		setLayout(new BorderLayout());
		add("North", panel);
	}

	// TextField:
	protected TextField createField(String name, CompileProperties properties)
	{
		DTextField field =
		new DTextField(20);
		String value = properties.getString(name);
		if (value == null) value = properties.getDefaultString(name);
		field.setText(value);
		field.setEditable(properties.isEditable());
		this.fields.put(name, field);
		return field;
	}

	// check:
	public String check()
	{
		// Always returns null, so this card never blocks acceptance.
		return null;
	}

	public void accept()
	{
		for (Enumeration e = fields.keys(); e.hasMoreElements(); ) {
			String name = (String)e.nextElement();
			String value = ((TextField)fields.get(name)).getText();
			String org = properties.getString(name);
			// An unset value is written only if the text differs from the default, and a set value
			// only if the text was edited. For example, with no stored value and default "-g", the
			// text "-g" stores nothing, while "-O" is stored.
			if ((org == null && !value.equals(properties.getDefaultString(name)))
			|| org != null && !value.equals(org)) {
				properties.put(name, value);
			}
		}
	}
}
