/*
 * Runs an external egrep and turns each line it prints into a search result. run builds the
 * argument list with makeCommand, hands it to a CommandExternal and gets callbacks through the
 * CommandListener methods; each output or error line is parsed by output into a CodeLocation.
 * makeCommand also sets the separator fields that output uses to convert paths back, so it runs
 * before any line arrives. trimRegexp and its helpers reduce the expression to a literal substring
 * so that a column can be found in each matched line.
 */
package brileto.util;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import brileto.sys.CodePath;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SourceFileManager;
import brileto.sys.SystemManager;
import brileto.sys.BriletoException;
import brileto.sys.BriletoProperties;

/**
 * implements grep command by using external program "egrep".
 */
public
class GrepExternal
extends Grep
implements CommandExternalListener
{
	public
	void run()
	{
		try {
			// A BriletoException from makeCommand or from the launch is reported through aborted
			// instead of leaving run.
			this.command = new CommandExternal(makeCommand(), this);
			this.command.execute();
		} catch (BriletoException ex) {
			aborted(ex);
		}
	}
	
	protected
	String[] makeCommand()
	throws BriletoException
	{
		// Each of the three properties falls back to a platform default when unset; on Win32 and
		// OS/2 the defaults use egrep.exe, nul and double quotes.
		String commandString= BriletoProperties.getString("command.grep");
		this.separator= BriletoProperties.getString("command.grep.separator");
		String quote= BriletoProperties.getString("command.grep.quote");
		if (SystemManager.onWin32 || SystemManager.onOS2) {
			if (commandString == null)
				commandString= DEFAULT_COMMAND_WIN32;
			if (this.separator == null)
				this.separator= DEFAULT_SEPARATOR_WIN32;
			if (quote == null)
				quote= DEFAULT_QUOTE_WIN32;
		} else {
			if (commandString == null)
				commandString= DEFAULT_COMMAND;
			if (this.separator == null)
				this.separator= DEFAULT_SEPARATOR;
			if (quote == null)
				quote= DEFAULT_QUOTE;
		}
		// Only the first character of the separator property counts. When it equals the platform
		// separator, separator becomes null, which turns off path conversion here and in output;
		// with the default "/" that happens on Unix but not on Win32, whose file separator is a
		// backslash.
		this.separatorChar= this.separator.charAt(0);
		if (this.separatorChar == File.separatorChar)
			this.separator= null;

		boolean hasPattern= false;
		Vector parameters= new Vector();
		// The first whitespace-separated token is the program and the rest are copied as
		// arguments, with the %pattern% token replaced by the quoted pattern; for the Unix default
		// and pattern foo this gives egrep, -n, -e, 'foo', /dev/null.
		StringTokenizer st= new StringTokenizer(commandString);
		if (st.hasMoreTokens())
			parameters.addElement(st.nextToken()); // command
		else
			throw new BriletoException("no command in command.grep property");

		while (st.hasMoreTokens()) {
			String token= st.nextToken();
			if (PATTERN_PARAMETER.equals(token)) {
				parameters.addElement(quote + getPattern() + quote);
				hasPattern= true;
			} else {
				parameters.addElement(token);
			}
		}
		if (!hasPattern)
			throw new BriletoException("no \"" + PATTERN_PARAMETER + "\" parameter in command.grep property");
		// File names start at this index, so only they get separator conversion below while
		// options and the pattern keep their characters.
		int offsetForSource= parameters.size();
		addFileNames(parameters);
		String[] result= new String[parameters.size()];
		parameters.copyInto(result);
		if (this.separator != null) {
			for (int i= offsetForSource; i < result.length; i++)
				result[i]= result[i].replace(File.separatorChar, this.separatorChar);
		}
		return result;
	}
	
	protected
	void addFileNames(Vector parameters)
	{
		// Uses the narrowest scope the code path names: one source file when a class is selected,
		// else one package, else one project, else every project.
		CodePath codePath= getCodePath();
		if (codePath.classManager() != null) {
			parameters.addElement(codePath.sourceFileManager().absolutePath());
			return;
		}
		PackageManager pm;
		if ((pm= codePath.packageManager()) != null) {
			addFileNames(parameters, pm);
			return;
		}
		ProjectManager prm;
		if ((prm= codePath.projectManager()) != null) {
			addFileNames(parameters, prm);
			return;
		}
		for (Enumeration e= SystemManager.allProjects(); e.hasMoreElements(); )
			addFileNames(parameters, (ProjectManager) e.nextElement());
	}
	
	protected static
	void addFileNames(Vector parameters, PackageManager pm)
	{
		// On Win32 and OS/2 a package becomes a single directory-wildcard argument instead of one
		// argument per source file.
		if (SystemManager.onWin32 || SystemManager.onOS2) {
			parameters.addElement(pm.absolutePath() + File.separator + "*.java");
		} else {
			for (Enumeration e= pm.sources(); e.hasMoreElements(); )
				parameters.addElement(((SourceFileManager) e.nextElement()).absolutePath());
		}
	}
		
	protected static
	void addFileNames(Vector parameters, ProjectManager prm)
	{
		for (Enumeration e= prm.packages(); e.hasMoreElements(); )
			addFileNames(parameters, (PackageManager) e.nextElement());
	}

	//--------------------------------------------------------------
	//          CommandListener
	//--------------------------------------------------------------

	public
	void executing(Command c)
	{
		// Forwards the command's progress to Grep's own notifications.
		executing();
	}

	public
	void finished(Command c, int status)
	{
		finished(status);
	}
	
	public
	void aborted(Command c, Exception ex)
	{
		aborted(ex);
	}
		
	public
	void output(Command c, String line)
	{
		// Expects egrep -n lines shaped as path:line:text. For a drive path such as
		// "D:/src/A.java:12:x" the first colon is at index 1; when a separator follows it and the
		// letter is A-Z or a-z, the file-name colon is searched from index 3 instead.
		int afterFileName= line.indexOf(':');
		if ((SystemManager.onWin32 || SystemManager.onOS2) && afterFileName == 1 &&
			(line.charAt(2) == this.separatorChar || line.charAt(2) == File.separatorChar)) {
			// drive name of absolute path (e.g. "D:/..." ':')
			char driveLetter= line.charAt(0);
			if ((driveLetter >= 'A' && driveLetter <= 'Z') ||
				(driveLetter >= 'a' && driveLetter <= 'z'))
				afterFileName= line.indexOf(':', afterFileName+2);
		}
		int afterLineNumber= line.indexOf(':', afterFileName+1);
		// A line without two colons in that order goes to SystemManager.information instead of the
		// results.
		if (afterFileName < 0 || afterLineNumber <= afterFileName) {
			SystemManager.information(line);
			return;
		}
		String path= line.substring(0, afterFileName);
		// Undoes the conversion made in makeCommand so the path uses the platform separator again.
		if (this.separator != null)
			path= path.replace(this.separatorChar, File.separatorChar);
		int lineNumber;
		try {
			lineNumber= parseNumber(line, afterFileName+1, afterLineNumber);
		} catch (NumberFormatException ex) {
			addMessage(line + "\n");
			return;
		}
		int columnNumber;
		int columnLength;
		// Column is the literal's offset within the text after the line number: for
		// "a/B.java:7:int foo;" and pattern foo, afterLineNumber is 10, foo is found at 15, so the
		// column is 4 and the length 3.
		String trimmedPattern= trimRegexp(getPattern());
		int afterColumnNumber;
		if (trimmedPattern.endsWith("$"))
			afterColumnNumber= line.lastIndexOf(trimmedPattern);
		else
			afterColumnNumber= line.indexOf(trimmedPattern, afterLineNumber+1);
		// When the literal is not found after the line number, column 0 with length -1 is passed.
		if (afterColumnNumber <= afterLineNumber) {
			columnNumber= 0;
			columnLength= -1;
		} else {
			columnNumber= afterColumnNumber - (afterLineNumber + 1);
			columnLength= trimmedPattern.length();
		}

		// Keeps the text after the last separator of the file name, so "a/B.java:7:x" becomes
		// "B.java:7:x"; with no separator the whole line is used.
		int sp= line.lastIndexOf(this.separatorChar, afterFileName);
		String shortLine= (sp <= 0) ?
						  line : line.substring(sp + 1);
			
		try {
			addResult(new CodeLocation(path, lineNumber, shortLine, columnNumber, columnLength));
		} catch (CodeLocationException ex) {
			addMessage("fail to search location " + path + ":" + lineNumber + ", sorry.\n");
		}
	}

	public
	void error(Command c, String line)
	{
		// Error lines go through the same parsing, so drive-letter and non-result lines are
		// handled alike.
		output(c, line);
	}
	
	/**
	 * get pure string from regexp pattern.
	 * for instance, if pattern is "prt$" then return "prt";
	 * if pattern is "Prt[^\\]" then return "Prt";
	 * return pattern itself if removing regexp chars from them does not make sense.
	 * FIXME: not currently implemented completely.
	 */
	protected
	String trimRegexp(String pattern)
	{
		// Example: "^foo.*" skips '^' to start 1, then stops at '.' found from index 2, giving
		// "foo"; a pattern made only of special characters is returned unchanged.
		int start= skipEgrepChars(pattern, 0);
		if (start < 0) // all chars in pattern are regexp chars
			return pattern;
		if (pattern.charAt(start) == '\\') // skip '\\'
			start++;
		int end= indexOfEgrepChar(pattern, start + 1);
		if (end < 0)
			end= pattern.length();
		return pattern.substring(start, end);
	}

	private static final String DEFAULT_COMMAND= "egrep -n -e %pattern% /dev/null";
	private static final String DEFAULT_SEPARATOR= "/";
	private static final String DEFAULT_QUOTE= "'";
	private static final String DEFAULT_COMMAND_WIN32= "egrep.exe -n -e %pattern% nul";
	private static final String DEFAULT_SEPARATOR_WIN32= "/";
	private static final String DEFAULT_QUOTE_WIN32= "\"";
	private static final String PATTERN_PARAMETER= "%pattern%";
	private static final String egrepChars= ".*^$[]+?|";

	CommandExternal command;
	/**
	 * Null while path conversion is off; set by makeCommand and read by output.
	 */
	String separator;
	char separatorChar;

	private static
	int parseNumber(String s, int from, int until)
	{
		// Non-digit characters are skipped, so " 12" gives 12 and an empty range gives 0.
		int num= 0;
		for (int i= from; i < until; i++) {
			char ch= s.charAt(i);
			if (Character.isDigit(ch)) {
				num= 10 * num + (ch - '0');
			}
		}
		return num;
	}
	
	/**
	 * if transparent portion is empty, return negative value;
	 * if c is special character, return 1;
	 * if pattern[i..] is group or escape sequence consisting of special characters, return non-0;
	 * if pattern[i] is not an egrep character, return 0.
	 * transparent means no special interpretation by egrep program.
	 */
	private static
	int isEgrepChar(String pattern, int i)
	{
		// Returns the length of the special construct at i, 0 for a plain or escaped character, or
		// -1 past the end.
		int maxLength= pattern.length();
		if (i >= maxLength) return -1;
		char c= pattern.charAt(i);
		if (c == '\\') {
			int start= i + 1;
			if (start >= maxLength) return 1; // just escape character
			if (pattern.charAt(start) != '(') return 0; // escaped character is transparent
			int offset= start + 1;
			int groupEnd;
			do {
				// For a backslash-paren group, each following backslash is checked until one is
				// followed by ')', and the length runs through that pair; an unclosed group takes
				// the rest of the pattern.
				groupEnd= pattern.indexOf('\\', offset) + 2;
				if (groupEnd < 2 || groupEnd >= maxLength) return maxLength - i;
				offset= groupEnd;
			}
			while (pattern.charAt(groupEnd - 1) != ')');
			return groupEnd - i;
		} else if (c == '[') {
			// For a bracket expression the first member is skipped so a leading ']' stays inside,
			// and a ']' preceded by a backslash is passed over; "[abc]x" at 0 gives 5.
			int offset= i + 2; // skip [ and the first member
			if (offset >= maxLength) return maxLength - i;
			int groupEnd;
			do {
				groupEnd= pattern.indexOf(']', offset) + 1;
				if (groupEnd <= 0 || groupEnd >= maxLength) return maxLength - i;
				offset= groupEnd;
			}
			while (pattern.charAt(groupEnd - 2) == '\\');
			return groupEnd - i;
		}
		return ((egrepChars.indexOf(c) >= 0) ? 1 : 0);
	}
	
	private static
	int indexOfEgrepChar(String pattern, int start)
	{
		int maxLength= pattern.length();
		// Returns the first index from start where any special construct begins, or -1 when none
		// does.
		for (int i= start; i < maxLength; i++) {
			int tlen= isEgrepChar(pattern, i);
			if (tlen > 0) return i;
			if (tlen < 0) return -1;
		}
		return -1;
	}
	
	private static
	int skipEgrepChars(String pattern, int start)
	{
		int maxLength= pattern.length();
		// Steps over whole constructs by their returned length, so "^[ab]foo" gives 5, the index
		// of 'f'.
		for (int i= start; i < maxLength; ) {
			int tlen= isEgrepChar(pattern, i);
			if (tlen < 0) return -1;
			if (tlen == 0) return i;
			i+= tlen;
		}
		return -1;
	}
}
