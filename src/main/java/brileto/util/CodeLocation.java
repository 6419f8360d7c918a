/*
 * Turns a file name and character position into a CodePath for the enclosing method, class or
 * file, and turns that back into a character range for the editor cursor. The constructors find a
 * SourceFileManager and call searchCodePath, which also sets lineNumber; they throw
 * CodeLocationException when no path is found. cursorPos later reads lineNumber and the cursor
 * fields, skips that many lines with nextLine, and converts columns through TabConverter when the
 * project tab width is not 8. The copy constructor backs cloneItem, and the remaining methods
 * serve the ListItem update and mark calls.
 */
package brileto.util;

import java.util.Enumeration;

import brileto.gui.editor.EditProperties;
import brileto.sys.ClassManager;
import brileto.sys.CodePath;
import brileto.sys.MethodManager;
import brileto.sys.PackageManager;
import brileto.sys.ProjectManager;
import brileto.sys.SourceFileManager;
import brileto.sys.BriletoException;

public class
	CodeLocation implements ListItem
{

	// constructors

	public
	CodeLocation ( String fileName, int position, String listString )
		throws CodeLocationException
	{
		// Passes cursorOffset 0 and cursorLength -1; cursorPos treats a negative length as "to the
		// end of the line".
		this( fileName, position, listString, 0, -1 );
	}

	public
	CodeLocation
		( String fileName, 
		  int position, 
		  String listString,
		  int cursorOffset,
		  int cursorLength )
		throws CodeLocationException
	{
		this.listString = listString;
		this.cursorOffset = cursorOffset;
		this.cursorLength = cursorLength;
		SourceFileManager file;
		file = SourceFileManager.findSourceFileManagerForFile( fileName );
		// A BriletoException is handled like a failed search, so both outcomes end in
		// CodeLocationException.
		try { codePath = searchCodePath( file, position ); }
		catch( BriletoException e ) { codePath = null; }
		if ( codePath == null )
			throw new CodeLocationException();
	}

	/**
	 * The search order is the base's own package, then every package of the base's project, then
	 * the global file lookup. The first non-null path wins, and a BriletoException from one
	 * package only moves the search on.
	 */
	public
	CodeLocation
		( CodePath base, 
		  String fileName, 
		  int position, 
		  String listString,
		  int cursorOffset,
		  int cursorLength )
		throws CodeLocationException
	{
		this.listString = listString;
		this.cursorOffset = cursorOffset;
		this.cursorLength = cursorLength;
		PackageManager pkg = base.packageManager();
		SourceFileManager file;
		if ( pkg != null )
		{
			file = pkg.findSource( fileName );
			try 
			{
				codePath = searchCodePath( file, position );
				if ( codePath != null )
					return;
			}
			catch( BriletoException e ) {} 
		}
		ProjectManager prj = base.projectManager();
		if ( prj != null )
		{
			Enumeration e = prj.packages();
			while ( e.hasMoreElements() )
			{
				pkg = (PackageManager)e.nextElement();
				file = pkg.findSource( fileName );
				try
				{
					codePath = searchCodePath( file, position );
					if ( codePath != null )
						return;
				}
				catch( BriletoException ee ) {}
			}
		}
		file = SourceFileManager.findSourceFileManagerForFile( fileName );
		try { codePath = searchCodePath( file, position ); }
		catch( BriletoException e ) { codePath = null; }
		if ( codePath == null )
			throw new CodeLocationException();
	}

	public
	CodeLocation ( CodeLocation orig )
	{
		// The path goes through CodePath's copy constructor; the other fields are copied as plain
		// values.
		codePath = new CodePath( orig.codePath );
		listString = orig.listString;
		lineNumber = orig.lineNumber;
		cursorOffset = orig.cursorOffset;
		cursorLength = orig.cursorLength;
		isMarked = orig.isMarked;
	}
	public ListItem cloneItem() { return new CodeLocation( this ); }

	/**
	 * Scans the file's classes in order, storing each class's lineOffset in lineNumber and
	 * skipping any class whose offset exceeds position. The first class not skipped decides the
	 * result: its first method with a non-negative offset gives a method path and sets lineNumber
	 * to that offset; with no such method, the class path is returned. If every class is skipped,
	 * or there are none, the file's own path is returned. A null file gives null.
	 */
	private CodePath
	searchCodePath ( SourceFileManager file, int position )
		throws BriletoException
	{
		if ( file == null )
		{
			return null;
		}

		int offset;
		lineNumber = 0;
		for ( Enumeration ec = file.classes(); ec.hasMoreElements(); )
		{
			ClassManager classManager = (ClassManager)ec.nextElement();
			offset = classManager.lineOffset( position );
			// The assignment records this class's offset in lineNumber before the comparison.
			if (( lineNumber = offset ) > position )
			{
				continue;
			}
			for ( Enumeration em = classManager.methods(); 
				  em.hasMoreElements(); )
			{
				MethodManager method = (MethodManager)em.nextElement();
				offset = method.lineOffset( position );
				if ( offset >= 0 )
				{
					lineNumber = offset;
					return new CodePath( method );
				}
			}
			return new CodePath( classManager );
		}
		return new CodePath( file );
	}

	CodePath codePath;
	public CodePath codePath() { return codePath; }

	private String listString;
	public String listString() { return listString; }

	private int lineNumber;
	private int cursorOffset;
	private int cursorLength;

	/**
	 * Returns the index just after the next line end, taking "\n", "\r" or "\r\n", or -1 if none
	 * occurs before length. Example: in "ab\r\ncd" from 0 it reads '\r' at index 2, sees '\n' at 3
	 * and returns 4; a lone '\r' as the last character returns length.
	 */
	private static final int
	nextLine ( String code, int start, int length )
	{
		char c;
		while ( start < length )
		{
			c = code.charAt( start++ );
			if ( c == '\n' ) return start;
			if ( c == '\r' )
			{
				if ( start >= length )
					return start;
				c = code.charAt( start );
				if ( c == '\n' )
					return start + 1;
				return start;
			}
		}
		return -1;
	}

	/**
	 * Returns {start, end}. It first skips lineNumber lines from the start of the manager's code;
	 * if the text ends first, both values become the code length.
	 */
	public int[]
	cursorPos()
	{
		int[] pos = new int[2];
		pos[0] = pos[1] = 0;
		if ( codePath == null )
			return pos;
		String code = codePath.getManager().getCode();
		int offset = 0;
		int length = code.length();
		for ( int l = lineNumber; l > 0; l-- )
			if (( offset = nextLine( code, offset, length )) < 0 )
			{
				pos[0] = pos[1] = length;
				return pos;
			}
		int tab = EditProperties.getFileTabWidth( codePath.projectName() );
		// With tab width 8, positions are raw offsets: start is the line start plus cursorOffset,
		// and end is start plus cursorLength, or the index after the line end when the length is
		// negative.
		if ( tab == 8 )
		{
			pos[0] = offset + cursorOffset;
			if ( cursorLength >= 0 ) 
			{
				pos[1] = pos[0] + cursorLength;
			}
			else
			{
				pos[1] = nextLine( code, offset, length );
				if ( pos[1] < 0 ) pos[1] = length;
			}
		}
		else
		{
			// Otherwise the line start is the length of all earlier text after
			// TabConverter.convert( p, tab, 8 ), and both ends are measured from there with
			// TabConverter.index on the current line.
			int next = nextLine( code, offset, length );
			if ( next < 0 ) next = length;
			String l = code.substring( offset, next );
			String p = code.substring( 0, offset );
			int core = TabConverter.convert( p, tab, 8 ).length();
			pos[0] = core;
			// A cursorOffset of zero or less leaves the start at the beginning of the line.
			if ( cursorOffset > 0 )
				pos[0] = pos[0] +
						 TabConverter.index( l, 
						 					 cursorOffset, 
						 					 8,
						 					 tab );
			// A zero length gives an empty range at start, and a negative length spans the whole
			// converted line.
			if ( cursorLength == 0 ) 
			{
				pos[1] = pos[0];
			}
			else if ( cursorLength > 0 )
			{
				pos[1] = core + 
						 TabConverter.index( l,
							 				 cursorOffset + cursorLength,
											 8,
											 tab );
			}
			else
			{
				pos[1] = core +
						 TabConverter.convert( l, tab, 8 ).length();
			}
		}
		return pos;
	}

	// update interface

	public boolean isMarked () { return isMarked; }
	/**
	 * Always true, so callers always treat a location as changed.
	 */
	public boolean isChanged () { return true; }
	public boolean isSameCode ( ListItem item ) 
				{ return codePath().matches( item.codePath() ); }

    // mark interface

	boolean isMarked = false;
    public void setMark ( boolean mark ) { isMarked = mark; }
}
