package brileto.util;

import brileto.sys.CodePath;

/**
 * An item that can be handled in a list.
 */
public interface ListItem {
  /**
   * Returns the code path associated with this item.
   * 
   * @return the object implementing {@link brileto.sys.CodePath CodePath}
   * interface.
   */
  public CodePath codePath();

  /**
   * @return string representation
   */
  public String listString();

  /**
   * @return cursor position
   */
  public int[] cursorPos();

  /**
   * set this object marked
   * @param set true to mark, false to unmark
   */
  public void setMark(boolean set);

  /**
   * get if this object marked
   * @return true if marked
   */
  public boolean isMarked();  

  /**
   * get if this object dirty
   * @return true if changed
   */
  public boolean isChanged();

  /**
   * get if this item has same code to argument
   * @param item the item to compare with
   * @return true if the code is the same
   */
  public boolean isSameCode(ListItem item);

  /**
   * clone item
   * @return a copy of this item
   */
  public ListItem cloneItem();
}
