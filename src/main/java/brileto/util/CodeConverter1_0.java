/*
 * Converts between bytes and Strings using the String constructors and getBytes that take a high
 * byte, so each byte maps to exactly one char and back.
 */
package brileto.util;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import brileto.sys.BriletoFile;

public class CodeConverter1_0 implements CodeConverterPeer {

	public String toString(byte[] bytes, int offset, int length) {
		// With a high byte of 0, each char is the byte's unsigned value, so byte 0xE9 becomes char
		// 233.
		return new String (bytes, 0, offset, length);
	}

	public String toString(BriletoFile f) throws FileNotFoundException, IOException {
		InputStream in = f.getInputStream ();
		try {
			byte[] bytes = new byte[in.available()];
			new DataInputStream (in).readFully (bytes);
			return new String (bytes, 0);
		} finally {
			in.close ();
		}
	}

	public String readLine(DataInputStream dis) throws IOException {
		return dis.readLine();
	}
	
	public byte[] toBytes(String s) {
		byte[] bytes = new byte[s.length()];
		// Only the low eight bits of each char are kept, so chars above 255 lose their high byte.
		s.getBytes(0, bytes.length, bytes, 0);
		return bytes;
	}
}
