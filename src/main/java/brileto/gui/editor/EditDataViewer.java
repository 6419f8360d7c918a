/*
 * The display component EditData edits through; text positions are character offsets, and EditData
 * caches getText and treats the selection start as the caret.
 */
package brileto.gui.editor;

public interface EditDataViewer {
  
  // テキスト表示の管理
  void setText(String text);
  void insertText(String text, int pos);
  void replaceText(String text, int pos1, int pos2);

  // カーソル表示の管理
  void select(int pos1, int pos2);
  
  // スクロールの設定
  int displayLines();
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            ゲタ処理
  //
  //////////////////////////////////////////////////////////////////////////

  // 表示フレームを呼び出すメソド
  String getText();
  String getSelectedText();
  /**
   * A selection start equal to its end means there is no selection, only a caret.
   */
  int getSelectionStart();
  int getSelectionEnd();
  
  // 表示フレームのプロパティを設定・変更するメソド
  void setEditable(boolean editable);
  boolean isEditable();
  void requestFocus();
}
