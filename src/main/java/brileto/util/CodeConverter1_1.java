/*
 * Converts using the platform default charset; when reading a file fails with
 * CharConversionException, it falls back to one char per byte.
 */
package brileto.util;

import java.io.BufferedInputStream;
import java.io.CharConversionException;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import brileto.sys.BriletoFile;

public class CodeConverter1_1 implements CodeConverterPeer {

	public String toString(byte[] bytes, int offset, int length) {
		return new String(bytes, offset, length);
	}

	public String toString(BriletoFile f) throws FileNotFoundException, IOException {
		InputStream in = f.getInputStream();
		try {
			try {
				char[] chars = new char[in.available()];
				Reader r = new InputStreamReader(new BufferedInputStream(in));
				int len = 0, n;
				// The loop stops when the buffer is full or read returns no chars; len counts
				// chars, which can be fewer than the bytes when characters are multibyte.
				while (len < chars.length && (n = r.read(chars, len, chars.length - len)) > 0)
					len += n;
				return new String(chars, 0, len);
			} catch (java.io.CharConversionException e) {
				// Attempt to parse as unmapped bytewise character stream
				in.close();
				in = f.getInputStream();
				byte[] bytes = new byte[in.available()];
				new DataInputStream(in).readFully(bytes);
				return new String(bytes, 0);
			}
		} finally {
			in.close();
		}
	}

	public String readLine(DataInputStream dis) throws IOException {
		String s = dis.readLine();
		if (s == null) {
			return null;
		} else {
			// DataInputStream.readLine puts each byte into a char unchanged, so taking the low
			// eight bits recovers the raw bytes before they are decoded.
			byte[] bytes = new byte[s.length()];
			for (int i = 0; i < bytes.length; i++)
				bytes[i] = (byte) s.charAt(i);
			return toString(bytes, 0, bytes.length);
		}
	}

	public byte[] toBytes(String s) {
		return s.getBytes();
	}
}
