/*
 * Base for per-project compilers: CompileFactory creates an instance for a project name, and init
 * records the code path and project name before use. Subclasses supply the properties, a
 * CompileTarget built on first request, and the Command execute and abort. The
 * CompileResultListener callbacks are forwarded to the CompileListener, if one is set, with this
 * compiler as the command.
 */
package brileto.util;

import brileto.sys.CodePath;

/**
 * Compile is a superclass for compile classes.
 */

public abstract class
	Compile implements Command, CompileResultListener 
{
	public static boolean
	canExecute ( CodePath path )
	{
		return canExecute( path.projectName() );
	}

	/**
	 * Creates and initialises a full instance only to learn whether the factory supports the key.
	 */
	public static boolean
	canExecute ( String key )
	{
		Compile compile = getInstance( key );
		if ( compile == null ) 
			return false;
		return true;
	}

	public static Compile
	getInstance ( String key )
	{
		Compile compile = CompileFactory.getInstance().create( key );
		if ( compile != null ) compile.init( key );
		return compile;
	}

	public static Compile 
	getInstance ( CodePath path, boolean isUpdatedTarget )
	{
		Compile compile = 
				CompileFactory.getInstance().create( path.projectName() );
		// Only this path sets isUpdatedTarget; an instance made from a key alone keeps it false.
		if ( compile != null ) compile.init( path, isUpdatedTarget );
		return compile;
	}

	public void init ( String key )
	{
		// A bare key becomes a CodePath of key plus '/', for example "app/".
		codePath = new CodePath( key+'/' );
		projectName = key;
	}

	public void init ( CodePath path, boolean updatedTarget )
	{
		codePath = path;
		isUpdatedTarget = updatedTarget;
		projectName = path.projectName();
	}

	private String 		projectName;
	private CodePath 	codePath;
	private boolean 	isUpdatedTarget;
	private CompileTarget	target;
	private CompileListener listener;

	public CodePath getCodePath () { return codePath; }
	public String getProjectName () { return projectName; }
	/**
	 * A null project name marks the system default, and the name "default" marks the user default.
	 */
	public boolean isSystemDefault () 
		{ if ( getProjectName() != null ) return false; return true; }
	public boolean isUserDefault () { return "default".equals(getProjectName()); }
	public boolean isUpdatedTarget () { return isUpdatedTarget; }
	public abstract CompileProperties getCompileProperties ();

	/**
	 * Built and updated once on the first call; later calls return the same target without another
	 * update.
	 */
	public CompileTarget
	getCompileTarget ()
	{
		if ( target == null )
		{
			target = createCompileTarget();
			target.update();
		}
		return target;
	}

	protected abstract CompileTarget createCompileTarget();

	//----- interface  CompileResultListener

	public void setCompileListener ( CompileListener l ) { listener = l; }
	public CompileListener getCompileListener () { return listener; }

	public void executing() 
		{ if ( listener != null ) listener.executing( this ); }

	public void finished( int value ) 
		{ if ( listener != null ) listener.finished( this, value ); }

	public void aborted( Exception e )
		{ if ( listener != null ) listener.aborted( this, e ); }

	public void result( CompileResult r )
		{ if ( listener != null ) listener.result( this, r ); }

	//----- interface Command

	public abstract void execute();
	public abstract void abort();

}
