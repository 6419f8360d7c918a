/*
 * Variant of CompileJDK that launches the compiler class sun.tools.javac.Main through the javaw
 * command, using the same options with that class name in front.
 */
package brileto.util;

/**
 * Compile using JDK compiler using JVM.
 */
public class CompileJDKNoWindow extends CompileJDK
{
	// ### Class inner

	// Members:
	static private final String JAVAC = "sun.tools.javac.Main";

	// CompileJDKNoWindow:
	static public boolean canExecute()
	{
		if (getJDKNoWindowCommandName() == null) return false;
		return true;
	}

	// String:
	static public String getJDKNoWindowCommandName()
	{
		try {
			// Checks that the compiler class loads in this JVM; if it does not, the name is null
			// and canExecute is false.
			Class.forName(JAVAC);
			return CommandExternal.getJDKCommandName("javaw");
		} catch (Exception e) {
		}
		return null;
	}

	// ### Instance inner

	// String:
	public String getJDKNoWindowCommandOptions()
	{
		StringBuffer command = new StringBuffer();
		// The class name goes first so that it comes before the shared options on the command.
		command.append(JAVAC).append(' ');
		addJDKCommandOptions(command);
		return command.toString();
	}

	public String getDefaultCommandName()
	{
		return getJDKNoWindowCommandName();
	}

	public String getDefaultCommandOptions()
	{
		return getJDKNoWindowCommandOptions();
	}
}
