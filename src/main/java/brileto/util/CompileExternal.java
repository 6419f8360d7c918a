/*
 * Compiler that runs one command line through CommandExternal: the command name, the
 * whitespace-split options and the compile target's items are collected into a single array. The
 * name and options are read from CompileProperties under keys made by getPropertyName, which
 * depend on the project. execute and abort share commandExternal under the object's lock, which
 * allows one external command at a time.
 */
package brileto.util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import brileto.sys.BriletoProperties;

/**
 * CompileExternal is an abstract class to make an external command.
 */
public abstract class
	CompileExternal extends Compile
{
	CommandExternal commandExternal;

	//----- configuring

	protected CompileTarget createCompileTarget()
		{ return new CompileExternalTarget( this ); }

	//----- executing

	public synchronized void execute ()
	{
		// commandExternal is cleared only by abort, so another execute needs an abort in between,
		// even after the command has finished.
		if ( commandExternal != null )
			throw new IllegalThreadStateException( "already executing" );
		commandExternal = makeCommandExternal();
		commandExternal.execute();
	}

	public synchronized void abort()
	{
		if ( commandExternal == null )
			throw new IllegalThreadStateException( "already stopped" );
		commandExternal.abort();
		commandExternal = null;
	}

	protected CommandExternal makeCommandExternal()
	{
		return new CommandExternal( makeCommandExternalCommand(),
									makeCommandExternalListener() );
	}

	public String[] makeCommandExternalCommand()
	{
		Vector vec = new Vector();
		addCommandName( vec );
		addCommandOptions( vec );
		// Target items are added as objects; copyInto then needs each of them to be a String, or
		// it throws ArrayStoreException.
		addListItems( vec );
		String[] cmd = new String[vec.size()];
		vec.copyInto( cmd );
		return cmd;
	}

	protected void addCommandName( Vector vec )
		{ vec.addElement( getCommandName() ); }

	protected void addCommandOptions( Vector vec )
	{
		String options = getCommandOptions();
		if ( options == null ) return;
		// Options are split on whitespace with no quote handling; "-g -deprecation" yields two
		// arguments.
		for ( StringTokenizer st = new StringTokenizer( options );
			  st.hasMoreTokens(); )
			vec.addElement( st.nextToken() );
	}

	protected void addListItems( Vector vec )
	{
		for ( Enumeration e = getCompileTarget().getItems(); 
		      e.hasMoreElements(); )
			vec.addElement( e.nextElement() );
	}

	protected abstract CommandExternalListener makeCommandExternalListener();

	//----- properties

	protected static final String	COMMAND = "compile.command";
	protected static final String	OPTIONS	= "compile.options";
	protected static final String	CLASSPATH = "compile.class.path";
	protected static final String	SYSTEM_CLASSPATH = "java.class.path";

	/**
	 * Examples with base "compile.command": a null project gives "compile.command.default",
	 * "default" gives "compile.command", and "app" gives "compile.command.app".
	 */
	public String
	getPropertyName ( String base )
	{
		String proj = getProjectName();
		if ( proj == null )
			return base+".default";
		if ( "default".equals( proj ))
			return base;
		return base+'.'+proj;
	}

	protected String getClassPathPropertyName()
	{
		// The system default reads the JVM's own java.class.path key instead of a compile key.
		if ( isSystemDefault() ) return SYSTEM_CLASSPATH;
		return getPropertyName( CLASSPATH );
	}

	protected String getCommandPropertyName() 
		{ return getPropertyName( COMMAND ); }

	protected String getOptionsPropertyName() 
		{ return getPropertyName( OPTIONS ); }

	//----- property interface

	public CompileProperties 
	getCompileProperties ()
	{
		// Lists the compile class (only when the factory has a property name for it), command,
		// options and class path, each with a label and a default. Without that name the set is
		// marked not editable.
		CompileProperties properties = new CompileProperties();
		String name = 
			CompileFactory.getCompilePropertyName( getProjectName() );
		if ( name != null )
			properties.add( name, "compile class", getClass().getName() );
		properties.add( getCommandPropertyName(), 
						"command name", getDefaultCommandName() );
		properties.add( getOptionsPropertyName(), 
						"command options", getDefaultCommandOptions() );
		properties.add( getClassPathPropertyName(),
					"%"+getClassPathPropertyName()+'%', getDefaultClassPath() );
		if ( name == null ) properties.setEditable( false );
		return properties;
	}

	/**
	 * The system default takes java.class.path, the user default takes the parsed
	 * compile.class.path or "", and a project asks its compile target.
	 */
	protected String getDefaultClassPath()
	{
		if ( isSystemDefault() ) 
			return BriletoProperties.getString( SYSTEM_CLASSPATH );
		else if ( isUserDefault() )
		{
			String value = 
				BriletoProperties.getParsedString( CLASSPATH );
			if ( value != null ) return value;
			return "";
		}
		else 
		{
			return getCompileTarget().getClassPath();
		}
	}

	protected abstract String getDefaultCommandName();
	protected abstract String getDefaultCommandOptions();

	/**
	 * Each call builds a new CompileProperties and reads the parsed value of the command key, or
	 * of the options key below.
	 */
	public String getCommandName() 
		{ return getCompileProperties().getParsedString( 
													getCommandPropertyName()); }
	public String getCommandOptions() 
		{ return getCompileProperties().getParsedString( 
													getOptionsPropertyName()); }

}
