/*
 * Keeps a running display column as characters pass through add: tabs jump to the next multiple of
 * tabWidth, line ends reset to zero, and double-width characters count two.
 */
package brileto.util;

/**
 * a class to compute column position on a string.
 */
class 
	ColumnManager
{
	protected ColumnManager ( int tabWidth )
	{
		this.tabWidth = tabWidth;
	}

	protected char 
	add ( char c ) 
	{
		if ( c == '\t' )
			column = column + tabWidth - ( column % tabWidth );
		else if ( c == '\n' || c == '\r' )
				column = 0;
		else if (isDoubleWidth(c))
				column = column + 2;
		else
		 		column++;
		return c;
	}

	public int column () { return column; }

	protected int tabWidth;
	protected int column;

	//----- static methods

	public static boolean
	isDoubleWidth ( char c )
	{
		return TextUtil.getInstance().isDoubleWidth(c);
	}
	
}
