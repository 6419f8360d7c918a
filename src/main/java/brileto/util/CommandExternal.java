/*
 * Runs an external process and reports its start, output lines, error lines and exit value, or an
 * abort, to a CommandExternalListener. setCommand builds the argument array, wrapping it in the
 * platform shell that the static block found. execute runs doExecute on a new thread or inline.
 * doExecute starts the process, reads stdout on its own thread while a second thread, running the
 * same run method, reads stderr, and then doWait waits for both before reporting. abort destroys
 * the process and interrupts both threads; process, errorThread and executeThread are shared among
 * these threads.
 */
package brileto.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import brileto.sys.SystemManager;

/**
 * CommandExternal is a class to make an external command
 * executor.
 */
public class 
	CommandExternal implements Command, Runnable
{
	//----- constructing
	
	protected 
	CommandExternal () {}

	/**
	 * Both public constructors throw IllegalArgumentException for an empty command or a null
	 * listener.
	 */
	public
	CommandExternal ( String cmd, CommandExternalListener listener )
	{
		setCommand( cmd );
		setCommandExternalListener( listener );
	}

	public
	CommandExternal ( String[] cmd, CommandExternalListener listener )
	{
		setCommand( cmd );
		setCommandExternalListener( listener );
	}

	public void
	setCommand ( String[] cmd )
	{
		// With a shell, the arguments are joined by single spaces into one command line, with no
		// quoting added; {"javac","-g","A.java"} becomes "javac -g A.java".
		if ( cmd == null || cmd.length == 0 || 
			 cmd[0] == null || cmd[0].length() == 0 )
			throw new IllegalArgumentException( "no command" );
		if ( useShell )
		{
			StringBuffer buf = new StringBuffer();
			buf.append( cmd[0] );
			for ( int i = 1; i < cmd.length; i++ )
				buf.append( ' ' ).append( cmd[i] );
			setCommandUsingShell( buf.toString() );
			return;
		}
		command = cmd;
	}

	public void setCommand ( String cmd )
	{
		if ( cmd == null || cmd.length() == 0 )
			throw new IllegalArgumentException( "no command" );
		if ( useShell )
		{
			setCommandUsingShell( cmd );
		}
		else
		{
			command = new String[1];
			command[0] = cmd;
		}
	}

	/**
	 * Produces {shell, shellOption, cmd}, so the shell parses the whole line.
	 */
	protected void setCommandUsingShell ( String cmd )
	{
		command = new String[3];
		command[0] = shell;
		command[1] = shellOption;
		if ( SystemManager.onWin32 )
		{
			// With the bundled shell, each double quote gets a backslash before it, and stderr is
			// not read on its own.
			if ( useBriletoShell )
			{
				// escape every double quote with a backslash
				for (int p = cmd.length(); 
					 ( p = cmd.lastIndexOf('\"',p-1) ) >= 0; )
					cmd = cmd.substring(0,p) + "\\" + cmd.substring(p);
				setDoError( false );
			}
			command[2] = cmd;
		}
		else
		{
			// Appending "2>&1" merges stderr into stdout, so the separate error reader is turned
			// off.
			command[2] = cmd + " 2>&1";
			setDoError( false );
		}
	}

	protected void setCommandExternalListener ( CommandExternalListener l )
	{
		if ( l == null )
			throw new IllegalArgumentException( "listener is null" );
		listener = l;
	}

	// variables

	private static final boolean DEBUG = 
					"true".equals( System.getProperty( "debug.execute" ));
	private static final String	 DEBUG_HEADER	= "debug.execute: ";

	private String[] 				command;
	private Process 				process;
	private boolean					doOutput = true;
	private boolean					doError = true;
	private boolean					asynchronous = true;
	private Thread					executeThread;
	private Thread					errorThread;
	private CommandExternalListener listener;

	//----- configuration

	public void setDoOutput( boolean dp ) { doOutput = dp; }
	public void setDoError( boolean dp ) { doError = dp; }
	public void setAsynchronous( boolean sp ) { asynchronous = sp; }

	//----- run/abort interface

	public void 
	execute ()
	{
		// Only one run at a time; process stays set until doWait finishes, and a started execute
		// thread counts before it has set process.
		if ( process != null || ( executeThread != null && executeThread.isAlive() ) )
			throw new IllegalThreadStateException( "command is running" );

		// Asynchronous by default, so execute normally returns at once and results arrive through
		// the listener.
		if ( asynchronous )
		{
			executeThread = new Thread( this, 
										getClass().getName()+"-Execute" );
			executeThread.start();
		}
		else 
		{
			doExecute();
		}
	}

	/**
	 * Both worker threads run this same object, so the current thread decides which stream this
	 * call reads.
	 */
	public void
	run ()
	{
		Thread me = Thread.currentThread();
		if ( me == executeThread )
		{
			doExecute();
		}
		else if ( me == errorThread )
		{
			doError( process.getErrorStream() );
		}
	}

	protected void
	doExecute ()
	{
		if ( listener != null )
			listener.executing( this );
		try
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				for ( int i = 0; i < command.length; i++ )
				{
					System.err.print( " \"" );
					System.err.print( command[i] );
					System.err.print( "\"" );
				}
				System.err.print( " : " );
			}
			process = Runtime.getRuntime().exec( command );
			if ( DEBUG ) System.err.println( process );
		}
		catch (IOException e)
		{
			if ( DEBUG )
				System.err.println("Runtime.exec() caught IOException" );
			// If exec fails, the listener gets aborted, process stays null and nothing is waited
			// for.
			if ( listener != null ) listener.aborted( this, e );
			return;
		}
		// Stderr gets its own reader only when doError is set and a listener exists.
		if ( doError && listener != null )
		{
			errorThread = new Thread( this, getClass().getName()+"-Error" );
			errorThread.start();
		}
		// Reads stdout on this thread until end of stream, so doWait starts only after output is
		// closed.
		if ( doOutput && listener != null ) 
			doOutput( process.getInputStream() );
		doWait();
	}

	protected void doOutput( InputStream out )
	{
		if ( DEBUG )
		{
			System.err.print( DEBUG_HEADER );
			System.err.println( "do output" );
		}
		DataInputStream output = new DataInputStream( out );
		String line;
		try
		{
			while (( line = CodeConverter.readLine( output )) != null )
			{
				if ( DEBUG )
				{
					System.err.print( DEBUG_HEADER );
					System.err.print( "output: " );
					System.err.println( line );
				}
				listener.output( this, line );
			}
		}
		catch ( IOException e )
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.println( "doOuput() caught IOException" );
			}
		}
	}

	protected void doError( InputStream in )
	{
		String line;
		if ( DEBUG )
		{
			System.err.print( DEBUG_HEADER );
			System.err.println( "do error" );
		}
		try 
		{
			DataInputStream error = new DataInputStream( in );
			// The loop also stops once errorThread no longer names this thread, which abort causes
			// by clearing it.
			while  (	Thread.currentThread() == errorThread &&
						( line = CodeConverter.readLine( error )) != null 	)
			{
				// Lines exactly equal to "err = 1!" are dropped before reaching the listener.
				if ( line.equals( "err = 1!" )) continue;
				if ( DEBUG )
				{
					System.err.print( DEBUG_HEADER );
					System.err.print( "error: " );
					System.err.println( line );
				}
				listener.error( this, line );
			}
		} 
		catch (IOException e)
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.println( "doError() caught IOException" );
			}
		}
		finally
		{
			// Clearing errorThread under the lock and notifying releases doWait's wait loop.
			synchronized( this ) 
			{ 
				errorThread = null;
				notifyAll(); 
			}
		}
	}

	protected void doWait ()
	{
		try 
		{
			process.waitFor();
		}
		catch ( InterruptedException e )	
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.println("Process.waitFor() caught InterruptedException");
			}
			if ( listener != null ) listener.aborted( this, e );
			process = null;
			return;
		}
		// Finished is reported only after the error reader has exited, so no error line arrives
		// after it.
		while ( errorThread != null )
		{
			synchronized( this )
			{
				try  
				{ 
					// An abort clears errorThread; its pending interrupt makes wait throw at once.
					if ( errorThread != null || Thread.currentThread().isInterrupted() ) wait(); 
				} 
				catch ( InterruptedException e ) 
				{
					if ( DEBUG )
					{
						System.err.print( DEBUG_HEADER );
						System.err.println("wait() caught InterruptedException");
					}
					if ( listener != null ) listener.aborted( this, e );
					process = null;
					return;
				}
			}
		}
		try 
		{
			// exitValue throws IllegalThreadStateException if the process has not ended, which is
			// reported as aborted.
			int result = process.exitValue();
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.print( "exit value = " );
				System.err.println( result );
			}
			if ( listener != null ) listener.finished( this, result );
		}
		catch ( IllegalThreadStateException e )		
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.println(
					"Process.exitValue() caught IllegalThreadStateException" );
			}
			listener.aborted( this, e );
		}
		finally
		{
			// The pipes are closed here; an abort's destroy has closed them already.
			try
			{
				process.getInputStream().close();
				process.getErrorStream().close();
				process.getOutputStream().close();
			}
			catch ( IOException e ) {}
			process = null;
		}
	}


	/**
	 * Destroys the process, pauses 100 ms, then clears each thread field before interrupting it,
	 * so the readers and waiters see the change.
	 */
	public synchronized void 
	abort ()
	{
		if ( process != null )
		{
			if ( DEBUG )
			{
				System.err.print( DEBUG_HEADER );
				System.err.print( "aborting " );
				System.err.println( process );
			}
			process.destroy();
			try 
			{
				Thread.sleep( 100 ); // give the process time to terminate
			}
			catch (InterruptedException e) {}
		}
		if ( errorThread != null )
		{
			Thread et = errorThread;
			errorThread = null;
			et.interrupt();
		}
		if ( executeThread != null )
		{
			Thread et = executeThread;
			executeThread = null;
			et.interrupt();
		}
	}

	//----- static declarations

	private static String shell;
	private static String shellOption;
	public static boolean useShell;
	public static boolean useBriletoShell;

	/**
	 * On Win32 the bundled dash.exe is used if present, otherwise cmd.exe on NT or command.com,
	 * all with "/C". Elsewhere, unless on JDK 1.1, /bin/sh -c is used if it exists. Without a
	 * shell, useShell stays false and arrays go to exec unchanged.
	 */
	static 
	{
		if ( SystemManager.onWin32 )
		{
			shell = SystemManager.TEIKADEBIN+"dash.exe";
			if ( new File( shell ).exists() )
				useBriletoShell = true;
			else if ( SystemManager.onWinNT )
				shell = "cmd.exe";
			else 
				shell = "c:\\windows\\command.com";
			shellOption = "/C";
			useShell = true;
		}
		else if ( ! SystemManager.onJDK1_1 )
		{
			shell = "/bin/sh";
			if ( new File(shell).exists() )
			{
				shellOption = "-c";
				useShell = true;
			}
		}
	}

	/**
	 * Builds "bin/<command><suffix>" and tries it under java.home, then one directory above; the
	 * suffix comes from command.suffix, else ".exe" on Win32 or OS/2, else empty. Returns null if
	 * neither file exists.
	 */
	public static String
	getJDKCommandName ( String command )
	{
		String suffix = System.getProperty( "command.suffix" );
		if ( suffix == null )
		{
			if ( SystemManager.onWin32 || SystemManager.onOS2 )
				suffix = ".exe";
			else
				suffix = "";
		}
		String jdkhome = System.getProperty("java.home");
		String name = File.separator+"bin"+File.separator+command+suffix ;
		String path = jdkhome+name;
		if ( new File(path).exists() ) return path;
		path = jdkhome+File.separator+".."+name;
		if ( new File(path).exists() ) return path;
		return null;
	}

}
