/*
 * Picks and builds the Compile used for a project, and keeps one shared factory instance. The
 * factory class itself can be replaced through the "compile.factory" property. Each Compile is
 * looked up in three steps: first a per-project property, then the user default property, then a
 * probe for a JDK compiler that can be run.
 */
package brileto.util;

import brileto.sys.BriletoProperties;

/**
 * Factory for Compile.
 */
public class CompileFactory
{
	static public final String USER_DEFAULT = "default";

	// ### Class inner

	// Members:
	static private CompileFactory instance;

	// CompileFactory:
	static public CompileFactory getInstance()
	{
		// The factory is built on the first call; if the configured class is missing, fails to
		// load or is not a CompileFactory, this base class is used, so the method never returns
		// null.
		if (instance == null) {
			try {
				instance = (CompileFactory)
				newInstance("compile.factory");
			} catch (Exception e) {
			}
			if (instance == null) instance = new CompileFactory();
		}
		return instance;
	}

	// Object:
	static protected Object newInstance(String prop)
	{
		String name = BriletoProperties.getParsedString(prop);
		if (name != null) {
			try {
				// The class name is the parsed property value; any failure, such as a missing
				// class or no public no-argument constructor, gives null.
				return Class.forName(name).newInstance();
			} catch (Exception e) {
			}
		}
		return null;
	}

	// String:
	static public String getCompilePropertyName(String projectName)
	{
		if (projectName == null) return null;
		// For example "default" maps to "comile.builder", and a project "foo" maps to
		// "comile.builder.foo".
		if (USER_DEFAULT.equals(projectName)) {
			return "comile.builder";
		}
		return "comile.builder." + projectName;
	}

	// ### Instance inner

	// Constructor:
	protected CompileFactory()
	{
	}

	// CompileFactory:
	public Compile create(String projectName)
	{
		Compile compile;
		// A null or "default" name skips the project lookup; each later step runs only when the
		// step before it gave null.
		if ((projectName == null || USER_DEFAULT.equals(projectName)
		|| (compile = createForProject(projectName)) == null)
		&& (compile = createForUser()) == null
		&& (compile = createForSystem()) == null) {
			return null;
		}
		return compile;
	}

	protected Compile createForProject(String projectName)
	{
		try {
			return (Compile)newInstance(
			getCompilePropertyName(projectName));
		} catch (Exception e) {
			return null;
		}
	}

	protected Compile createForUser()
	{
		try {
			return (Compile)newInstance(
			getCompilePropertyName(USER_DEFAULT));
		} catch (Exception e) {
			return null;
		}
	}

	protected Compile createForSystem()
	{
		// The in-JVM compiler entry is preferred over the plain javac command.
		if (CompileJDKNoWindow.canExecute()) {
			return new CompileJDKNoWindow();
		} else if (CompileJDK.canExecute()) {
			return new CompileJDK();
		}
		return null;
	}
}
