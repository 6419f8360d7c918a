package brileto.util;

/**
 * <code>CodeLocationException</code> is a class for exceptions. 
 */
@SuppressWarnings("serial")
public class	
	CodeLocationException extends Exception
{
}
