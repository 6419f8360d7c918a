package brileto.util;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import brileto.sys.SystemManager;
import brileto.sys.BriletoFile;

/**
 * Single entry point for converting between bytes and strings. Byte offsets in the change file
 * agree only if every read and write goes through it.
 */
public class CodeConverter {

	private static CodeConverterPeer peer;

	static {
		// Chosen once at class load and never changed.
		if (SystemManager.onJDK1_1)
			peer = new CodeConverter1_1();
		else
			peer = new CodeConverter1_0();
	}

	/**
	 * Return a String corresponding to the byte array bytes, this methos will handle the
	 * conversion of Unicode, if needed.
	 */
	public static String toString(byte[] bytes) {
		return toString(bytes, 0, bytes.length);
	}

	/**
	 * Return a String corresponding to a part the byte array bytes, this method will
	 * handle the conversion of Unicode, if needed.
	 */
	public static String toString(byte[] bytes, int offset, int length) {
		return peer.toString(bytes, offset, length);
	}

	/**
	 * Return a String corresponding to the file f, this methos will be handles the
	 * conversion of Unicode, if needed.
	 */
	public static String toString(BriletoFile f) throws FileNotFoundException, IOException {
		return peer.toString(f);
	}
	
	/**
	 * Read a line, stopped by end of line, from <code>in</code>, mapping it to Unicode if needed
	 */
	public static String readLine(DataInputStream in) throws IOException {
		return peer.readLine(in);
	}
	
	/**
	 * Writes the given String with the peer's encoding to the BriletoFile (clearing/creating the file)
	 */
	public static void writeBytes(BriletoFile f, String s) throws IOException {
		// The stream is closed even when writing fails.
		OutputStream os = f.getOutputStream();
		try {  
			writeBytes(os, s);
		} finally {
			os.close();
		}
	}
	
	/** Writes the given String to an OutputStream using the peer's encoding */
	public static void writeBytes(OutputStream os, String s) throws IOException {
		os.write(toBytes(s));
	}
	
	/**
	 * Returns the string s, bytewise encoded by the peer
	 */
	public static byte[] toBytes(String s) {
		return peer.toBytes(s);
	}
}
