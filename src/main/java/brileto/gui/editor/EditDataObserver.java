/*
 * Receives editor requests as int command codes through updateEditData and returns whether the
 * request was handled.
 */
package brileto.gui.editor;

public interface EditDataObserver {
  
  // 送り返し可能な処理指示
  public static final int NONE = 0;
  public static final int ACCEPT = 1;
  public static final int SYNC = 2;
  public static final int RESET = 3;
  public static final int COMPILE = 4;
  public static final int EXECUTE = 5;
  public static final int CLOSE = 6;
  public static final int QUIT = 7;
  public static final int SPAWN = 8;
  public static final int SPAWNNARROW = 9;
  public static final int SYNCALL = 10;
  
  // フレームでの処理を要求するメッソド
  boolean updateEditData(EditData target, int command);
  
}
