/*
 * Declares the conversions that CodeConverter forwards to; CodeConverter picks one implementation
 * once, in its static initializer, based on a JDK flag.
 */
package brileto.util;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import brileto.sys.BriletoFile;

public interface CodeConverterPeer {

	String toString(BriletoFile f)
		throws FileNotFoundException, IOException;
	
	String toString(byte[] bytes, int offset, int length);
	
	String readLine(DataInputStream in) throws IOException;
	
	byte[] toBytes(String s);
	
}
