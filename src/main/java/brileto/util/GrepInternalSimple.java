/*
 * Finds a literal byte string in each source file and reports every occurrence, overlapping ones
 * included, as a CodeLocation. run reads each whole file and grep splits it at "\n", "\r" or
 * "\r\n", calling indexOf on each line; indexOf uses a rolling shift-and-add hash and confirms
 * each candidate byte by byte.
 */
package brileto.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import brileto.sys.CodePath;
import brileto.sys.SourceFileManager;
import brileto.sys.BriletoFile;

public
class GrepInternalSimple
extends Grep
{
	public synchronized
	void run()
	{
		byte[] pat= CodeConverter.toBytes(getPattern());

		for (Enumeration f= this.files.elements(); f.hasMoreElements(); ) {
			SourceFileManager sfm= (SourceFileManager) f.nextElement();
			try {
				// An IOException skips that file after printing it; finished(0) is still sent once
				// all files are done.
				InputStream in= BriletoFile.create(sfm.absolutePath()).getInputStream();
				int size= in.available();
				byte[] data= new byte[size];
				try {
					in.read(data);
				} finally {
					in.close();
				}
				grep(pat, data, sfm);
			} catch (IOException ex) {
				System.err.println(ex.toString());
			}
		}
		finished(0);
	}

	private
	void grep(byte[] pat, byte[] data, SourceFileManager sfm)
	{
		int cursor= 0; // point to 1st character of line (inclusive)
		long key= 0;
		for (int i= 0; i < pat.length; i++)
			key= (key << 1) + pat[i];
		int lineNumber= 1;

		for (int i= 0; i <= data.length; i++) {
			byte d= i < data.length ? data[i] : (byte) '\n';
			if (d == '\r') {
				if (i+1 < data.length && data[i+1] == '\n')
					i++;
			} else if (d != '\n') {
				continue;
			}

			// Lines shorter than the pattern are skipped; after each hit cursor moves one byte, so
			// "aa" in "aaa" reports columns 0 and 1.
			if (cursor + pat.length <= i) {
				int sol= cursor;
				while ((cursor= indexOf(data, cursor, i, pat, key)) != -1) {
					try {
						String sourceLocation= sfm.path() + ":" + lineNumber + ":" +
							CodeConverter.toString(data, sol, i-sol).trim();
						addResult(new CodeLocation(sfm.absolutePath(), lineNumber, sourceLocation,
												   cursor - sol, pat.length));
					} catch (CodeLocationException ex) {
						addMessage("fail toIndex search location "
								   + sfm.absolutePath() +":" + lineNumber + ", sorry.\n");
					}
					cursor++;
				}
			}
			lineNumber++;
			cursor= i + 1;
		}
	}
	
	public
	void setCodePath(CodePath codePath)
	{
		super.setCodePath(codePath);
		this.files= getSources(codePath);
	}

	/**
	 * @param source the bytes searched in
	 * @param sourceOffset the index to begin searching from
	 * @param sourceCount the index where the searched range ends (exclusive)
	 * @param target the bytes being searched for
	 * @param key the hash of target
	 */
	private static
	int indexOf(byte[] source, int sourceOffset, int sourceCount, byte[] target, long key)
	{
		int targetCount= target.length;
		int fromIndex= sourceOffset;
		int toIndex= sourceCount - targetCount;
		if (fromIndex < 0) fromIndex= 0;
		if (fromIndex > toIndex) return -1;

		long k= 0;
		for (int i= 0; i < targetCount; i++)
			k= (k << 1) + source[fromIndex+i];

		for (int i= fromIndex; i <= toIndex; i++) {
			if (key == k) { // very simple hash func
				int j= 0;
				for (j= 0; j < targetCount && target[j] == source[i+j]; j++) ;
				if (j == targetCount)
					return i;
			}
			if (i < toIndex)
				k= ((k - ((long) source[i] << (targetCount - 1))) << 1) + source[i + targetCount];
		}
		return -1;
	}

	private Vector files; // source files searched

	public
	String getPatternLabel()
	{
		// The pattern is matched as plain bytes, not as an expression.
		return "search string:";
	}
}
