/*
 * Creates files through the static create factories and changes some File behaviour. renameTo
 * removes an existing target first. On OS/2, directory access checks depend on a serial read from
 * the end of java.version.
 */
package brileto.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BriletoFile extends File {

	// should use rename(2), or emulate it?
	private final static boolean useRename;

	static {
		// Read once when the class loads, so later changes to SystemManager.onSolaris are not seen
		// here.
		useRename = SystemManager.onSolaris;
	}

   public static BriletoFile create(String path) {
      return new BriletoFile(path);
   }

   public static BriletoFile create(String dir, String filename) {
        return create(dir+File.separator+filename);
	}

   /**
    * The absolute path is joined without doubling the separator: a root "/" with "a" gives "/a",
    * not "//a".
    */
   public static BriletoFile create(File dir, String filename) {
     String path = dir.getAbsolutePath();
        if (path.endsWith(File.separator))
                return create(path+filename);
        else
                return create(path+File.separator+filename);
   }



  protected BriletoFile(String path) {
    super(path);
  }

  protected BriletoFile(String dir, String filename) {
    super(dir, filename);
  }

  protected BriletoFile(File dir, String filename) {
    super(dir, filename);
  }

  /**
   * Returns false for a missing source before touching dest; otherwise dest is deleted, with the
   * result ignored, so the rename can replace it.
   */
  public boolean renameTo(File dest) {
    if (!exists()) return false;
    if (dest.exists()) dest.delete();
    return super.renameTo(dest);
  }

  public boolean canRead() {
    if (SystemManager.onOS2 && isDirectory()) {
      String version = System.getProperty("java.version");
      // The last eight characters must parse as an int: "x_19960520" yields 19960520, so true is
      // returned without asking File.
      int serial = Integer.parseInt(version.substring(version.length() - 8));
      if (serial <=  19960520) return true;
      else return super.canRead();
    } else return super.canRead();
  }

  public boolean canWrite() {
    if (SystemManager.onOS2 && isDirectory()) {
      String version = System.getProperty("java.version");
      int serial = Integer.parseInt(version.substring(version.length() - 8));
      if (serial <=  19960520) return true;
      else return super.canWrite();
    } else return super.canWrite();
  }

  /**
   * Opens an output stream on this file.
   */
  public OutputStream getOutputStream() throws IOException {
    return new FileOutputStream(this);
  }

  /**
   * Opens an input stream on this file.
   */
  public InputStream getInputStream() throws IOException {
    return new FileInputStream(this);
  }


}
