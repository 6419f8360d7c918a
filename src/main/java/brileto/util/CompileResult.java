/*
 * Holds one compiler report: a type code, source file, line, column offset, short description and
 * full message text. Plain messages carry only text and the MESSAGE type. Warnings, errors and
 * fatal reports use the full constructor, either directly or through the create helpers.
 */
package brileto.util;

public class CompileResult
{
	// ### Class inner

	// types:
	static public final int MESSAGE = 0;
	static public final int WARNING = 1;
	static public final int ERROR = 2;
	static public final int FATAL = 3;

	/**
	 * Create message.
	 */
	static public CompileResult createMessage(String message)
	{
		return new CompileResult(message);
	}

	/**
	 * Create warning.
	 */
	static public CompileResult createWarning(
	String fileName, int line, int offset, String description, String message)
	{
		return new CompileResult(
		WARNING, fileName, line, offset, description, message);
	}

	/**
	 * Create error.
	 */
	static public CompileResult createError(
	String fileName, int line, int offset, String description, String message)
	{
		return new CompileResult(
		ERROR, fileName, line, offset, description, message);
	}

	/**
	 * Create fatal.
	 */
	static public CompileResult createFatal(
	String fileName, int line, int offset, String description, String message)
	{
		return new CompileResult(
		FATAL, fileName, line, offset, description, message);
	}

	// ### Instance inner

	// members:
	private int type;
	private String message;
	private String fileName;
	private int line;
	private int offset;
	private String description;

	// ### Accessor

	// CompileResult:
	public CompileResult(String message)
	{
		// The other fields keep their defaults: null file and description, and 0 for line and
		// offset.
		this.type = MESSAGE;
		this.message = message;
	}

	public CompileResult(
	int type, String fileName, int line, int offset, String description, String message)
	{
		this.type = type;
		this.fileName = fileName;
		this.line = line;
		this.offset = offset;
		this.description = description;
		this.message = message;
	}

	// type:
	public final int type()
	{
		return type;
	}

	// fileName:
	public final String fileName()
	{
		return fileName;
	}

	// line:
	public final int line()
	{
		return line;
	}

	// offset:
	public final int offset()
	{
		return offset;
	}

	// description:
	public final String description()
	{
		return description;
	}

	// message:
	public final String message()
	{
		return message;
	}

	// Object:
	public String toString()
	{
		return getClass().getName()
		+ "[fileName=" + fileName()
		+ ",line=" + line()
		+ ",offset=" + offset()
		+ ",description=" + description()
		+ ",message=" + message()
		+ ",type=" + type()
		+ "]";
	}
}
