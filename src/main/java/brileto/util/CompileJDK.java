/*
 * Runs the compile through an external javac command that CommandExternal resolves. It builds the
 * option string and passes the compiler output to a CompileJDKResultBuilder.
 */
package brileto.util;

import brileto.sys.SystemManager;

/**
 * Compile using external java compiler.
 */
public class CompileJDK extends CompileExternal
{
	// ### Class inner

	// CompileJDK:
	static public boolean canExecute()
	{
		// Only usable when a javac command name can be resolved.
		if (getJDKCommandName() == null) return false;
		return true;
	}

	// String:
	static public String getJDKCommandName()
	{
		return CommandExternal.getJDKCommandName("javac");
	}

	// ### Instance inner

	// String:
	public String getJDKCommandOptions()
	{
		return addJDKCommandOptions(new StringBuffer()).toString();
	}

	// StringBuffer:
	public StringBuffer addJDKCommandOptions(StringBuffer command)
	{
		// With P as the class path property name, this gives "-d %P% -classpath
		// %P%%path.separator%%java.class.path%", so the output directory is also the first class
		// path entry.
		command.append("-d %").append(getClassPathPropertyName());
		command.append("% -classpath %").append(getClassPathPropertyName());
		command.append("%%path.separator%%java.class.path%");
		if (SystemManager.onJDK1_1) command.append(" -deprecation");
		return command;
	}

	protected String getDefaultCommandName()
	{
		return getJDKCommandName();
	}

	protected String getDefaultCommandOptions()
	{
		return getJDKCommandOptions();
	}

	// CompileExternal:
	protected CommandExternalListener makeCommandExternalListener()
	{
		return new CompileJDKResultBuilder(this);
	}
}
