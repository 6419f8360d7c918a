/*
 * Command-line harness that runs its arguments as one external command and prints each listener
 * callback with a label.
 */
package brileto.util;

/**
 * testing.
 */
public class 
	CommandExternalTest
		implements CommandExternalListener
{
	public void
	executing ( Command command )
	{
		System.out.println( "executing..." );
	}

	public void
	finished ( Command command, int exitValue )
	{
		System.out.print( "finished: " );
		System.out.println( exitValue );
	}

	public void
	aborted ( Command command, Exception e )
	{
		System.out.print( "aborted: " );
		System.out.println( e.getMessage() );
	}

	public void
	output( Command command, String line )
	{
		System.out.print( "output: " );
		System.out.println( line );
	}

	public void 
	error( Command command, String line )
	{
		System.out.print( "error: " );
		System.out.println( line );
	}

	public static void
	main ( String[] args )
	{
		// No arguments make setCommand throw IllegalArgumentException; otherwise execute starts a
		// separate thread and main returns at once.
		Command command =
			new CommandExternal( args, new CommandExternalTest() ); 
		command.execute();
	}
}
