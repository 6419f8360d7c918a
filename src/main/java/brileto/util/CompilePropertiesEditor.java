/*
 * A settings panel with a choice box over a card layout. There is one card for each Compile that
 * can be created: system default, user default, then each project. Choosing an entry shows its
 * card; check returns the first error any card reports, and accept makes every card save its
 * fields. on builds a new editor, runs init, and places it at the top of the given container.
 */
package brileto.util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Event;
import java.awt.Panel;
import java.util.Enumeration;

import brileto.gui.component.DChoice;
import brileto.gui.component.DLabel;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;

public class CompilePropertiesEditor extends Panel
{
	// ### Class inner

	// Members:
	static final private CompilePropertiesEditor instance =
	new CompilePropertiesEditor();

	// CompilePropertiesEditor:
	static public CompilePropertiesEditor on(Container box)
	{
		// Builds a new editor each time rather than using the static instance.
		CompilePropertiesEditor editor = new CompilePropertiesEditor();
		editor.init();
		box.setLayout(new BorderLayout());
		box.add("North", editor);
		return editor;
	}

	// ### Instance inner

	// Members:
	private DChoice projectSelector;
	private Panel projectPanel;
	private CardLayout projectLayout;

	// ### Accessor

	// Panel:
	public void init()
	{
		projectSelector = new DChoice();
		projectPanel = new Panel();
		projectLayout = new CardLayout();
		projectPanel.setLayout(projectLayout);

		// The system card passes a null project name and the user card passes "default"; a card is
		// added only when Compile.getInstance returns one, so there may be fewer cards than
		// projects.
		addCard("system default", null);
		addCard("user default", CompileFactory.USER_DEFAULT);
		for (Enumeration e = SystemManager.allProjects();
		e.hasMoreElements(); ) {
			ProjectManager manager = (ProjectManager)e.nextElement();
			String name = manager.name();
			addCard("project " + name, name);
		}
		Panel choice = new Panel();
		choice.setLayout(new BorderLayout());
		choice.add("West", projectSelector);

		setLayout(new BorderLayout());
		// With no cards, no compiler could be created, so a notice is shown instead of the
		// selector.
		if (projectSelector.countItems() > 0) {
			add("North", choice);
			add("Center", projectPanel);
		} else {
			add("North", new DLabel(
			"No compiler for Java in this envilonment."));
		}
	}

	protected void addCard(String item, String projectName)
	{
		Compile compile = Compile.getInstance(projectName);
		if (compile != null) {
			CompilePropertiesEditorCard card =
			new CompilePropertiesEditorCard(
			compile.getCompileProperties());
			card.init(projectName);
			// The same label is both the choice text and the card name, which lets action show a
			// card by the selected label.
			projectSelector.addItem(item);
			projectPanel.add(item, card);
		}
	}

	public String check()
	{
		// Every component of projectPanel is a card, because addCard is the only thing that adds
		// to it.
		for (int i = 0, n = projectPanel.countComponents(); i < n; i++) {
			String error =
			((CompilePropertiesEditorCard)projectPanel.getComponent(i))
			.check();
			if (error != null) return error;
		}
		return null;
	}

	public void accept()
	{
		for (int i = 0, n = projectPanel.countComponents(); i < n; i++) {
			((CompilePropertiesEditorCard)projectPanel.getComponent(i))
			.accept();
		}
	}

	// Panel:
	public boolean action(Event event, Object what)
	{
		if (event.target == projectSelector) {
			projectLayout.show(projectPanel, projectSelector.getSelectedItem());
			return true;
		}
		return false;
	}
}
