/*
 * Turns compiler output lines into CompileResult objects for a Compile client. Lines are read in
 * groups of three: "file:line: text", then the source line, then a caret line. A complete group
 * becomes one warning or error with file, line, column and text. A line that breaks this pattern
 * is posted as a plain message, together with any text gathered so far. Text builds up in a shared
 * buffer that reset clears after each post, and finished or aborted flushes what is left before
 * telling the client.
 */
package brileto.util;

import brileto.sys.SystemManager;

public class CompileJDKResultBuilder implements CommandExternalListener
{
	// ### Instance inner

	// Members:
	final StringBuffer messages = new StringBuffer();
	/**
	 * Position within the current three-line group; it is 0 before the first line.
	 */
	private int sequence;
	int type;
	String fileName;
	String errorText;
	int lineNumber;
	int offsetNumber;
	String description;
	Compile client;

	// ### Accessor

	// CompileJDKResultBuilder:
	public CompileJDKResultBuilder(Compile client)
	{
		this.client = client;
		reset();
	}

	// Sequence:
	protected void reset()
	{
		sequence = 0;
		messages.setLength(0);
		type = CompileResult.MESSAGE;
		fileName = null;
		lineNumber = 0;
		offsetNumber = 0;
		description = null;
	}

	// ### Service

	// CommandListener:
	public void output(Command command, String output)
	{
		// Every post ends in reset, so sequence returns to 0 and the next line starts a new group.
		switch (++sequence) {
		case 1:
			if (!setFileLineReason(output)) {
				postMessage(output);
				return;
			}
			break;
		case 2:
			if (!setSource(output)) {
				postMessage(output);
				return;
			}
			break;
		case 3:
			setOffset(output);
			postResult();
			return;
		}
	}

	/**
	 * Standard error is handled the same as output, so both streams feed one sequence.
	 */
	public void error(Command command, String error)
	{
		output(command, error);
	}

	// Message:
	protected void addMessage(String message)
	{
		messages.append(message);
	}

	protected String getMessage()
	{
		return messages.toString();
	}

	// Sequence:
	protected boolean setFileLineReason(String output)
	{
		// For example, "Foo.java:12: ';' expected" gives fileEnd 8 and lineEnd 11, which yields
		// fileName "Foo.java" and lineNumber 12.
		int fileEnd = output.indexOf(':');
		if (fileEnd < 0) return false;

		// Windows drive spec.
		if ((SystemManager.onWin32 || SystemManager.onOS2)
		&& fileEnd == 1 && output.charAt(2) == '\\') {
			char drive = output.charAt(0);
			if (drive >= 'A' && drive <= 'Z'
			|| drive >= 'a' && drive <= 'z') {
				fileEnd = output.indexOf(':', 3);
				if (fileEnd < 0) return false;
			}
		}

		int lineEnd = output.indexOf(':', fileEnd + 1);
		if (lineEnd <= fileEnd) return false;

		fileName = output.substring(0, fileEnd);
		try {
			lineNumber =
			Integer.parseInt(output.substring(fileEnd + 1, lineEnd));
		} catch (NumberFormatException e) {
			return false;
		}
		description = output.substring(lineEnd + 1).trim();
		// A description that starts with "Note:" is reported as a warning and loses that prefix;
		// everything else is an error.
		if (description.startsWith("Note:")) {
			description = description.substring(5).trim();
			type = CompileResult.WARNING;
			addMessage("warning: ");
		} else {
			type = CompileResult.ERROR;
			addMessage("error: ");
		}
		addMessage(description);
		addMessage("\n");
		return true;
	}

	protected boolean setSource(String errorText)
	{
		this.errorText = errorText;
		addMessage(errorText);
		addMessage("\n");
		return true;
	}

	protected boolean setOffset(String output)
	{
		addMessage(output);
		addMessage("\n");

		// The column is the caret's index; a missing caret (-1) is clamped to 0.
		offsetNumber = output.indexOf('^');
		if (offsetNumber <= 0) offsetNumber = 0;
		return true;
	}


	// Message:
	public void flush()
	{
		postMessage();
	}

	protected void postMessage(String message)
	{
		addMessage(message);
		addMessage("\n");
		postMessage();
	}

	public void postMessage()
	{
		// An empty buffer posts nothing, but the state is still reset.
		String message = getMessage();
		if (message.length() > 0) {
			client.result(new CompileResult(message));
		}
		reset();
	}

	public void postResult()
	{
		client.result(new CompileResult(
		type, fileName, lineNumber, offsetNumber, description, getMessage()));
		reset();
	}

	// CommandExternalListener:
	public void executing(Command command)
	{
		client.executing();
	}

	public void finished(Command command, int exit)
	{
		flush();
		client.finished(exit);
	}

	public void aborted(Command command, Exception exception)
	{
		flush();
		client.aborted(exception);
	}
}
