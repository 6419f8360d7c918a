/*
 * Keeps a cached copy of the viewer's text and caret, plus the positions derived from the caret:
 * line start, end of leading blanks, line end and display column. On top of these it implements
 * editing commands for an EditDataViewer. Text changes go through insertText or replaceText, which
 * record undo entries, apply the change in the viewer, re-read the text with update() and place
 * the caret with select(). Most cursor commands change only `current` and return this so calls
 * chain, for example anchor().backwardChar().delete(). move(), select() or moveToColumn() then
 * push the position to the viewer. Observer commands are queued through EditDataDelegater.
 */
package brileto.gui.editor;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Stack;

import brileto.lang.BackwardExpression;
import brileto.lang.CodeReader;
import brileto.lang.DescriptionException;
import brileto.lang.ForwardExpression;
import brileto.util.TextUtil;

/////////////////////////////////////////////////////////////////////////////
//
//            エディターのデータ
//
/////////////////////////////////////////////////////////////////////////////
public class EditData {

  //////////////////////////////////////////////////////////////////////////
  //
  //            インスタンス変数
  //
  //////////////////////////////////////////////////////////////////////////

  // エディターによって呼び出し可能なメソドを備えたフレームのビュー
  private EditDataViewer dataViewer;
  
  // エディターの更新を観察してフレームの表示を更新するオブザーバー
  private EditDataObserver observer;

  // ステータス表示
  private StatusViewer statusViewer;

  // バッファデータ
  private String text;

  // 現在位置
  private int eot, bol, tol, eol, current, column;
  /**
   * A value of -1 means no target column is set; in that case getTargetColumn falls back to the
   * current column.
   */
  private int targetColumn; // 次のカーソル移動の対象となるカラム番号
  /**
   * unnamedMark and lastKill use -1 for "unset". lastKill is the caret position left by the last
   * kill, so that a kill starting or ending there appends to the clipboard.
   */
  private int anchorMark, lastAnchor, unnamedMark, lastKill;

  // Undoの情報
  private UndoBuffer undoBuffer;

  // 最新のステータス関連情報
  private String statusMessage;
  /**
   * Only whether this is null is passed on to the status viewer.
   */
  private Object status;
  Object lastStatus;

  // エディターの行改行コード
  private static String LF =
    System.getProperty("line.separator");
  static {
    // Falls back to a bare LF when the property is absent, so returnAndIndent always has a line
    // break to insert.
    if (LF == null) {
      LF = "\n";
    }
    // A key handler consumes only the key press; the typed character that
    // follows it would still reach the native text component, so it is
    // consumed as well.
    KeyboardFocusManager.getCurrentKeyboardFocusManager()
      .addKeyEventPostProcessor(new KeyEventPostProcessor() {
        // A single flag shared by every editor, because the processor is registered once when the
        // class loads.
        private boolean pressConsumed;
        public boolean postProcessKeyEvent(KeyEvent e) {
          // Only events whose source is an EditDataViewer are touched; other components' keys pass
          // through unchanged.
          if (e.getComponent() instanceof EditDataViewer) {
            if (e.getID() == KeyEvent.KEY_PRESSED)
              pressConsumed = e.isConsumed();
            else if (e.getID() == KeyEvent.KEY_TYPED && pressConsumed)
              e.consume();
          }
          // Returning false leaves the event available to any other post processors.
          return false;
        }
      });
  }

  // テキスト検索用の情報
  private String lastSearchString;
  /**
   * Starts empty; forwardSearch and backwardSearch treat an empty string as "repeat the last
   * search".
   */
  String searchString = "";
  /**
   * Created only by clearSearchString, so a search session must start there before any push or
   * backspace.
   */
  private Stack searchStack;

  //////////////////////////////////////////////////////////////////////////
  //
  //            コンストラクタとイニシャライザ
  //
  //////////////////////////////////////////////////////////////////////////

  // コンストラクタ
  public EditData(EditDataViewer dataViewer) {
    this.dataViewer = dataViewer;
    // The undo buffer must exist before reset(), which clears it.
    undoBuffer = new UndoBuffer(this);
    reset();
  }
  
  // 初期化
  public void reset() {
    undoBuffer.clear();
    targetColumn = -1;
    unnamedMark = -1;
    lastKill = -1;
    // After this, update() in reset() moves this value into lastAnchor and sets anchorMark to
    // unnamedMark, which is -1 at this point.
    anchorMark = dataViewer.getSelectionStart();
    lastAnchor = anchorMark;
    setStatus(null, null);
    update();
  }
  
  /////////////////////////////////////////////////////////////////////////
  //
  //            フレームのオブザーバへの接続
  //
  /////////////////////////////////////////////////////////////////////////
  
  // オブザーバーの登録
  public void setObserver(EditDataObserver observer) {
    // Wrapping means each notifyObserver call is queued and returns true at once; the frame's
    // observer then runs on the delegater's worker thread.
    this.observer = new EditDataDelegater(observer);
  }
  
  // オブザーバーへの処理指示の通知
  public boolean notifyObserver(int command) {
    // Without a registered observer nothing happens and false is returned.
    if (observer != null) return observer.updateEditData(this, command);
    return false;
  }
  
  // オブザーバーに対する非同期処理の呼び出し
  public boolean notifyObserverAsynchronous(int command) {
    if (observer != null) {
      // Each call builds a fresh delegater with its own queue and thread, which then hands the
      // command to the registered delegater.
      return new EditDataDelegater(observer).updateEditData(this, command);
    }
    return false;
  }
  
  /////////////////////////////////////////////////////////////////////////
  //
  //            ステータス欄の表示
  //
  /////////////////////////////////////////////////////////////////////////

  // ステータス表示の指定
  public void setStatusViewer(StatusViewer statusViewer) {
    this.statusViewer = statusViewer;
    undoBuffer.resetPoint();
  }
  public void setStatus(String message) {
    setStatus(message, null);
  }
  public void setStatus(String message, Object status) {
    this.statusMessage = message;
    this.status = status;
    if (statusViewer != null) {
      // The viewer receives the message and whether a status object accompanies it.
      statusViewer.viewStatus(message, status != null);
    }
  }
  public void pushStatus() {
    // Saves the current status object into lastStatus, then clears both the message and the
    // status.
    lastStatus = status;
    setStatus(null, null);
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            現在のテキストとカーソル位置
  //
  //////////////////////////////////////////////////////////////////////////

  // 表示フレームからのテキストデータの更新
  public void update() {
    // Re-reads the viewer's text; a null text is treated as empty, so the later substring calls
    // still work.
    text = dataViewer.getText();
    if (text != null) {
      eot = text.length();
    } else {
      eot = 0;
      text = "";
    }
    update(dataViewer.getSelectionStart());
    // Every update remembers the previous anchor and resets the anchor to the mark. Callers that
    // need their anchor to survive must save and restore it, as insertText does.
    lastAnchor = anchorMark;
    anchorMark = unnamedMark;
  }

  // 位置データの更新
  void update(int current) {
    // A caret past the cached text end is clamped, so the substring for the column cannot run past
    // the text.
    if (current > eot) current = eot;
    this.current = current;
    bol = beginningOfLine(current);
    tol = endOfSpaces(bol);
    eol = endOfLine(current);
    // The column is the display width of the text from line start to caret, with tabs counted by
    // the hard tab width.
    column = TextUtil.getInstance().column
      (text.substring(bol, current), EditProperties.hardTab);
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            各種のカーソル位置の計算
  //
  //////////////////////////////////////////////////////////////////////////

  // 空白文字ですか
  static boolean isSpaceChar(char ch) {
    if ((ch == ' ') || (ch == '\t')) return true;
    return false;
  }

  // 行改行文字ですか
  static boolean isEndOfLineChar(char ch) {
    // Both CR and LF count as line ends, so lines ending in LF, in CR or in CRLF are all found.
    if ((ch == '\n') || (ch == '\r')) return true;
    return false;
  }

  // 行頭ですか
  public boolean onBeginningOfLine() {
    if (current != bol) return false;
    return true;
  }
  
  // 行末ですか
  public boolean onEndOfLine() {
    if (current != eol) return false;
    return true;
  }
  
  // テキストの先頭ですか
  public boolean onBeginningOfText() {
    if (current != 0) return false;
    return true;
  }
  
  // テキストの末尾ですか
  public boolean onEndOfText() {
    if (current != eot) return false;
    return true;
  }
  
  // 現在の行の行頭位置の計算
  int beginningOfLine(int pos) {
    while ((pos > 0) && !isEndOfLineChar(text.charAt(pos - 1))) pos--;
    return pos;
  }
  
  // 現在の行の行頭の空白列の行頭位置の計算
  int beginningOfSpaces(int pos) {
    while ((pos > 0) && isSpaceChar(text.charAt(pos - 1))) pos--;
    return pos;
  }
  
  // 現在の行の行末位置の計算
  int endOfLine(int pos) {
    while ((pos < eot) && !isEndOfLineChar(text.charAt(pos))) pos++;
    return pos;
  }
  
  // 現在の行の行頭の空白列の行末位置の計算
  int endOfSpaces(int pos) {
    while ((pos < eot) && isSpaceChar(text.charAt(pos))) pos++;
    return pos;
  }
  
  // 1文字単位で後方カーソル移動位置の計算（CR LFは1文字として扱う）
  int backwardChar(int pos) {
    if (pos > 0) {
      // If the step lands between CR and LF, it moves one more position, so CRLF is skipped as one
      // character. For example, in "a\r\nb" position 3 goes to 2, then to 1.
      pos--;
      if ((pos > 0) &&
          (text.charAt(pos - 1) == '\r') && (text.charAt(pos) == '\n'))
        pos--;
    }
    return pos;
  }
  
  // 1文字単位で前方カーソル移動位置の計算（CR LFは1文字として扱う）
  int forwardChar(int pos) {
    if (pos < eot) {
      // Mirror of backwardChar: in "a\r\nb" position 1 goes to 2, which sits between CR and LF,
      // and so ends at 3.
      pos++;
      if ((pos < eot) &&
          (text.charAt(pos - 1) == '\r') && (text.charAt(pos) == '\n'))
        pos++;
    }
    return pos;
  }
  
  // 特定範囲の空白文字の画面上の描画列数の計算
  int spacesAtBOL() {
    return spacesAtBOL(bol, tol);
  }
  int spacesAtBOL(int pos, int lim) {
    int cols = 0;
    TextUtil tutil = TextUtil.getInstance();
    for (; pos < lim; pos++) {
      char ch = text.charAt(pos);
      if (ch == '\t') {
        // A tab advances to the next multiple of the hard tab width. With a width of 8, a count of
        // 3 becomes 11 and then 8, and a count of 8 becomes 16.
        cols = cols + EditProperties.hardTab;
        cols -= cols % EditProperties.hardTab;
      } else {
        // Double-width characters occupy two columns.
        if (tutil.isDoubleWidth(ch)) {
          cols += 2;
        } else {
          cols++;
        }
      }
    }
    return cols;
  }
  
  // 行頭空白を指定した桁数を満たすためのタブまたは空白の文字列を返す
  static String spacesForBOL(int cols) {
    StringBuffer buffer = new StringBuffer();
    // Emits one tab per full hard-tab width, then the remaining columns as spaces. With a width of
    // 8, 19 columns give two tabs and three spaces; 0 or fewer columns give an empty string.
    for (; cols >= EditProperties.hardTab; cols -= EditProperties.hardTab)
      buffer.append('\t');
    for (--cols; cols >= 0; cols--)
      buffer.append(' ');
    return buffer.toString();
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            テキストデータの参照と設定
  //
  //////////////////////////////////////////////////////////////////////////

  // 位置の指定
  public void select(int pos) {
    select(pos, pos);
  }
  public void select(int pos1, int pos2) {
    // The viewer gets the selection, and the cached positions follow its lower end pos1. Clearing
    // targetColumn and lastKill means any explicit select ends a vertical-motion run and a kill
    // sequence.
    dataViewer.select(pos1, pos2);
    update(pos1);
    undoBuffer.resetPoint();
    targetColumn = -1;
    lastKill = -1;
  }
  
  // テキストの設定
  public void setText(String string) {
    dataViewer.setText(string);
    // Replacing the whole text drops all undo history.
    undoBuffer.clear();
    setStatus(null);
    update();
  }
  
  // テキストの挿入
  public void insertText(String string) {
    insertText(string, current);
  }
  public void insertText(String string, int pos) {
    int pos1 = dataViewer.getSelectionStart();
    int pos2 = dataViewer.getSelectionEnd();
    // An active selection is replaced. Its text is recorded for undo and removed first, then the
    // new string is inserted at pos.
    if (pos1 != pos2) {
      undoBuffer.push(pos, getText(pos1, pos2), string);
      dataViewer.replaceText("", pos1, pos2);
    } else {
      undoBuffer.push(pos, "", string);
    }
    dataViewer.insertText(string, pos);
    // update() would overwrite anchorMark with the mark, so it is kept across the re-read.
    int m = anchorMark;
    update();
    anchorMark = m;
    select(pos + string.length());
    // A mark after the insertion point shifts by the inserted length. For example, a mark at 10
    // with 3 characters inserted at 5 becomes 13; a mark exactly at pos stays.
    if (unnamedMark > pos) unnamedMark += string.length();
    targetColumn = -1;
    lastKill = -1;
  }
  
  // テキストの一括置換
  public void replaceText(String string, int pos1, int pos2) {
    // The replaced text is saved for undo before the viewer changes it, while the cached text
    // still holds it.
    undoBuffer.push(pos1, getText(pos1, pos2), string);
    dataViewer.replaceText(string, pos1, pos2);
    update();
    select(pos1 + string.length());
    // A mark after the range shifts by the length change. For example, replacing 5..9 with "ab"
    // moves a mark at 12 to 12 - 4 + 2 = 10. A mark inside the range collapses to pos1.
    if (unnamedMark > pos2)
      unnamedMark = unnamedMark - (pos2 - pos1) + string.length();
    else if (unnamedMark > pos1)
      unnamedMark = pos1;
    targetColumn = -1;
    lastKill = -1;
  }
  
  // テキストの一括削除
  public void deleteText(int pos1, int pos2) {
    // The bounds may come in either order; equal bounds delete nothing.
    if (pos1 < pos2) replaceText("", pos1, pos2);
    else if (pos1 > pos2) replaceText("", pos2, pos1);
  }
  
  // テキストの取得
  public String getText() {
    return dataViewer.getText();
  }
  public String getText(int pos1, int pos2) {
    // Reads the cached text, so it reflects the viewer only as of the last update(); the bounds
    // may come in either order.
    if (pos1 < pos2) return text.substring(pos1, pos2);
    if (pos1 > pos2) return text.substring(pos2, pos1);
    return "";
  }
  
  // 選択テキストの取得と削除
  public String getSelectedText() {
    // A TextArea reads the overridden getText here, which moves current to the caret; without a
    // selection current is put back, for the kill that follows.
    int pos = current;
    String selection = dataViewer.getSelectedText();
    // An empty selection yields null rather than an empty string, which callers use as "no
    // selection".
    if (selection.length() > 0) return selection;
    update(pos);
    return null;
  }
  public boolean cutSelectedText() {
    // Returns false and leaves the clipboard untouched when nothing is selected.
    String string = getSelectedText();
    if (string != null) {
      ClipBoard.setString(string);
      deleteSelectedText();
      return true;
    } else {
      return false;
    }
  }
  public void deleteSelectedText() {
    deleteText(dataViewer.getSelectionStart(), dataViewer.getSelectionEnd());
  }

  // 表示関連メッソド
  public void requestFocus() {
    dataViewer.requestFocus();
  }
  public void setEditable(boolean editable) {
    dataViewer.setEditable(editable);
  }
  public boolean isEditable() {
    return dataViewer.isEditable();
  }
  public int getSelectionStart() {
    return dataViewer.getSelectionStart();
  }
  public int getSelectionEnd() {
    return dataViewer.getSelectionEnd();
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            位置の状態の参照
  //
  //////////////////////////////////////////////////////////////////////////

  // カラム番号
  public int getColumn() {
    return column;
  }

  // 目的のカラム番号
  public int getTargetColumn() {
    // Without a pending target, vertical moves aim at the caret's own column.
    if (targetColumn < 0) {
      return column;
    } else {
      return targetColumn;
    }
  }
  public void setTargetColumn(int column) {
    this.targetColumn = column;
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            セーブポイントの管理
  //
  //////////////////////////////////////////////////////////////////////////

  // Undo処理
  public void undo() {
    // The status line reports whether an undo step was available.
    if (undoBuffer.undo()) {
      setStatus("Undo!");
    } else {
      setStatus("No further undo information");
    }
  }
  
  // Undo情報の再定義
  public void packUndo() {
    undoBuffer.pack();
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            次のカーソル移動などの準備
  //
  //////////////////////////////////////////////////////////////////////////

  // マークの設定
  public EditData setMark() {
    // The mark is a plain offset. insertText and replaceText adjust it as the text around it
    // changes.
    unnamedMark = current;
    undoBuffer.resetPoint();
    setStatus("Mark set");
    return this;
  }
  
  // マークと現在位置のスワップ
  public EditData swapWithMark() {
    // Only the fields are swapped; move() or select() must follow to show the new caret.
    if (unnamedMark < 0) {
      setStatus("The mark is not set now");
    } else {
      int m = unnamedMark;
      unnamedMark = current;
      current = m;
    }
    return this;
  }
  
  // カットのアンカーの設定
  public EditData anchorAtMark() {
    anchorMark = unnamedMark;
    return this;
  }
  public EditData anchorAtSelection() {
    // If the caret is where the previous anchor was, the anchor stays there and the caret jumps to
    // the selection end. If the previous anchor was the selection end, it is kept. Otherwise the
    // anchor is set at the caret.
    if (lastAnchor == current) {
      anchorMark = current;
      update(getSelectionEnd());
    } else if (lastAnchor == getSelectionEnd()) {
      anchorMark = lastAnchor;
    } else {
      anchorMark = current;
    }
    return this;
  }
  public EditData anchor() {
    anchorMark = current;
    return this;
  }
  
  // 現在位置のデータモデル・表示上の現在位置への反映
  public EditData move() {
    select(current);
    return this;
  }
  
  // アンカー位置へのカーソル移動
  public EditData moveToAnchor() {
    select(anchorMark);
    return this;
  }
  
  // カラムを指定したカーソル移動
  public EditData moveToColumn(int column) {
    gotoColumn(column);
    move();
    targetColumn = column;
    return this;
  }

  // 選択領域の設定
  public EditData select() {
    // The lower offset goes first, so after select(pos1, pos2) the caret ends at the start of the
    // region.
    if (anchorMark < current) {
      select(anchorMark, current);
    } else {
      select(current, anchorMark);
    }
    return this;
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            カットとペースト
  //
  //////////////////////////////////////////////////////////////////////////

  // コピー
  public EditData copy() {
    String string = getSelectedText();
    // With this handler setting and no selection, the region from anchor to caret is copied.
    // Otherwise a selection is required, and null is returned without one.
    if (EditProperties.selectedHandler == 2) {
      if (string != null) ClipBoard.setString(string);
      else {
        if (anchorMark < 0) return null;
        ClipBoard.setString(getText(anchorMark, current));
      }
    } else {
      if (string == null) return null;
      else ClipBoard.setString(string);
    }
    // Collapses the selection at the caret once the text is on the clipboard.
    select(current);
    return this;
  }
  
  // エリアをクリップボードに転送してから削除
  public EditData cut() {
    // Forgetting the last kill makes a cut replace the clipboard instead of appending to it.
    lastKill = -1;
    return kill();
  }
  public EditData kill() {
    // A visible selection takes precedence over the anchor and caret as the region to kill.
    if (getSelectedText() != null) {
      anchorMark = dataViewer.getSelectionStart();
      current = dataViewer.getSelectionEnd();
    }
    if (anchorMark < 0) return null;
    // If the previous kill ended at either end of this region, the text is appended, so
    // consecutive kills accumulate on the clipboard.
    if ((lastKill == anchorMark) || (lastKill == current)) {
      ClipBoard.setString(ClipBoard.getString() + getText(anchorMark, current));
    } else {
      ClipBoard.setString(getText(anchorMark, current));
    }
    deleteText(anchorMark, current);
    // Deleting goes through select(), which clears lastKill, so it is set again to the caret left
    // after the deletion.
    lastKill = dataViewer.getSelectionStart();
    return this;
  }
  public EditData appendKill() {
    if (getSelectedText() != null) {
      anchorMark = dataViewer.getSelectionStart();
      current = dataViewer.getSelectionEnd();
    }
    if (anchorMark < 0) return null;
    // Unlike kill, this always appends to the clipboard, whatever the previous kill was.
    ClipBoard.setString(ClipBoard.getString() + getText(anchorMark, current));
    deleteText(anchorMark, current);
    lastKill = dataViewer.getSelectionStart();
    return this;
  }
  
  // エリアの削除
  public EditData delete() {
    deleteText(anchorMark, current);
    return this;
  }
  
  // 貼り付け
  public EditData paste() {
    String string = ClipBoard.getString();
    if (string.length() > 0) {
      // The text is re-read first and the mark is placed at the insertion point, so after pasting
      // the mark and caret bracket the pasted text. An empty clipboard changes nothing.
      update();
      pushStatus();
      setMark();
      insertText(string, current);
    }
    return this;
  }
  public EditData insert(String string) {
    insertText(string, current);
    return this;
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            カーソル移動
  //
  //////////////////////////////////////////////////////////////////////////

  // 1文字前方カーソル移動
  public EditData forwardChar() {
    // Crossing a line end needs a full update so the line positions follow the caret. Within a
    // line only the offset changes.
    if (onEndOfLine()) {
      update(forwardChar(current));
    } else {
      current = forwardChar(current);
    }
    return this;
  }

  // 1文字後方カーソル移動
  public EditData backwardChar() {
    if (onBeginningOfLine()) {
      update(backwardChar(current));
    } else {
      current = backwardChar(current);
    }
    return this;
  }
  
  // 空白文字列の開始
  public EditData beginningOfSpaces() {
    current = beginningOfSpaces(current);
    return this;
  }

  // 単語の開始
  public EditData beginningOfLetterOrDigit() {
    // Java letters and digits, including '_' and '$', count as word characters.
    while ((current > 0) &&
           Character.isJavaLetterOrDigit(text.charAt(current - 1))) {
      current--;
    }
    return this;
  }
  public EditData beginningOfUnLetterOrDigit() {
    while ((current > 0) &&
           !Character.isJavaLetterOrDigit(text.charAt(current - 1))) {
      current--;
    }
    return this;
  }
  
  // 行頭移動
  public EditData beginningOfLine() {
    current = bol;
    return this;
  }
  
  // テキスト先頭移動
  public EditData beginningOfText() {
    current = 0;
    return this;
  }
  
  // 空白文字列の終端
  public EditData endOfSpaces() {
    current = endOfSpaces(current);
    return this;
  }
  
  // 英単語の終端
  public EditData endOfLetterOrDigit() {
    while ((current < eot) &&
           Character.isJavaLetterOrDigit(text.charAt(current))) {
      current++;
    }
    return this;
  }
  public EditData endOfUnLetterOrDigit() {
    while ((current < eot) &&
           !Character.isJavaLetterOrDigit(text.charAt(current))) {
      current++;
    }
    return this;
  }
  
  // 行末移動
  public EditData endOfLine() {
    current = eol;
    return this;
  }
  
  // テキスト末尾移動
  public EditData endOfText() {
    current = eot;
    return this;
  }
  
  // 前行へカーソル移動
  public EditData previousLine() {
    return previousLine(1);
  }
  public EditData previousLine(int lineNum) {
    if (lineNum > 0) {
      // The target column is taken before moving, so a short line in between does not lose it. For
      // example, starting at column 20 and passing a 5-column line, the caret lands at 5 there and
      // back at 20 on the next long line.
      int tc = getTargetColumn();
      while (--lineNum >= 0) {
        // Each step goes to the end of the previous line, by stepping back one character from the
        // current line's start.
        if (bol > 0) current = backwardChar(beginningOfLine(current));
        else break;
      }
      moveToColumn(tc);
    } else if (lineNum < 0) {
      // A negative count moves the other way.
      nextLine(-lineNum);
    }
    return this;
  }
  
  // 後行へカーソル移動
  public EditData nextLine() {
    return nextLine(1);
  }
  public EditData nextLine(int lineNum) {
    if (lineNum > 0) {
      int tc = getTargetColumn();
      while (--lineNum >= 0) {
        if (eol < eot) current = forwardChar(endOfLine(current));
        else break;
      }
      moveToColumn(tc);
    } else if (lineNum < 0) {
      previousLine(-lineNum);
    }
    return this;
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            タブ処理
  //
  //////////////////////////////////////////////////////////////////////////

  // タブキー
  public EditData tab(boolean reverse) {
    if (!reverse) {
      // 前進
      if (current < tol) {
        // 行頭空白列の中なので、行頭空白列の終端へ進む
        select(tol);
      } else if (current == tol) {
        // 行頭空白列の終端なので、ソフトタブに従って次のカラム位置まで空白挿入
        int pos = spacesAtBOL();
        // Widens the indentation to the next multiple of the soft tab. With a soft tab of 4, 6
        // columns become 8 and 8 columns become 12.
        replaceText(spacesForBOL
                    (pos + (EditProperties.softTab - pos % EditProperties.softTab)),
                    bol, tol);
      } else {
        // 行中なので、タブを挿入
        insertText("\t", current);
      }
    } else {
      // 後退
      if (current > tol) {
        // 行頭空白列より後ろにいるので、行頭空白列の終端へ戻る
        select(tol);
      } else if (current > bol) {
        // 行頭空白列の中にいるので、行頭空白列を小さな空白列に入れ替える
        int pos = spacesAtBOL() - 1;
        // Narrows the indentation to the previous multiple of the soft tab. Subtracting 1 first
        // makes an exact multiple drop a full step. For example, 8 becomes 7 and then 4, 6 becomes
        // 5 and then 4, and 1 becomes 0.
        replaceText(spacesForBOL(pos - pos % EditProperties.softTab), bol, tol);
      }
      // 行頭にいるので、何もしない
    }
    return this;
  }

  //////////////////////////////////////////////////////////////////////////
  //
  //            Java記述の処理
  //
  //////////////////////////////////////////////////////////////////////////

  // 式を移動する
  public EditData forwardExpression() {
    if (text == null) return null;
    ForwardExpression expression = new ForwardExpression(text, current);
    try {
      expression.nextExpression();
    } catch (DescriptionException e) {
      setStatus(e.getMessage());
      return null;
    }
    current = expression.endPoint();
    return this;
  }
  public EditData backwardExpression() {
    if (text == null) return null;
    BackwardExpression expression = new BackwardExpression(text, current);
    try {
      expression.nextExpression();
    } catch (DescriptionException e) {
      setStatus(e.getMessage());
      return null;
    }
    current = expression.endPoint();
    return this;
  }

  // 対を移動する
  public EditData forwardPair() {
    if (text == null) return null;
    ForwardExpression expression = new ForwardExpression(text, current);
    try {
      expression.nextPair();
    } catch (DescriptionException e) {
      setStatus(e.getMessage());
      return null;
    }
    current = expression.endPoint();
    return this;
  }
  public EditData backwardPair() {
    if (text == null) return null;
    BackwardExpression expression = new BackwardExpression(text, current);
    try {
      expression.nextPair();
    } catch (DescriptionException e) {
      setStatus(e.getMessage());
      return null;
    }
    current = expression.endPoint();
    return this;
  }
  
  // 自動インデント
  public EditData autoIndent() {
    if (bol == 0) {
      // The first line is handled by a plain forward tab.
      return tab(false);
    } else {
      CodeReader reader = new CodeReader(text, 99, false);
      int nonSpaceColumn = 0;
      int pos;
      try {
        // Reads descriptions from the text start while the returned level is positive. It stops at
        // the first one ending past this line or at the text end, with the previous level kept in
        // nonSpaceColumn. A DescriptionException falls back to that previous level.
        while ((pos = reader.nextDescription()) > 0) {
          if ((eol < reader.endPoint()) || (eot == reader.endPoint())) break;
          nonSpaceColumn = pos;
        }
      } catch (DescriptionException e) {
        pos = nonSpaceColumn;
      }
      if (pos > nonSpaceColumn) {
        // When the level rose or fell at this line, the reader's key point decides whether the
        // change applies to this line or only after it.
        if (bol <= reader.keyPoint()) pos--;
      } else if (pos < nonSpaceColumn) {
        if (eol <= reader.keyPoint()) pos++;
      }
      // Lines starting with case or default are set one level out.
      if (startsWithCaseOrDefault()) pos--;
      if ((pos > 0) || (reader.startPoint() == 0) || (bol <= reader.keyPoint())) {
        // The first line's indentation, counted in soft tabs, is added as a base level.
        pos = pos + (spacesAtBOL(0, endOfSpaces(0)) / EditProperties.softTab);
      }
      // The level is multiplied by the soft tab width, then converted to tabs and spaces.
      String string = spacesForBOL(pos * EditProperties.softTab);
      // The text is rewritten only when the indentation differs, so an unchanged line adds no undo
      // entry.
      boolean update = !string.equals(getText(bol, tol));
      if (current < tol) {
        if (update) replaceText(string, bol, tol);
        select(tol);
        return this;
      } else {
        // The caret keeps its offset into the line's text: the old indentation length is removed
        // and the new one added. For example, with current 20, bol 10, tol 14 and a new
        // 2-character indentation, the caret goes to 18.
        pos = current - (tol - bol) + string.length();
        if (update) replaceText(string, bol, tol);
        select(pos);
        return this;
      }
    }
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            テキストの検索
  //
  //////////////////////////////////////////////////////////////////////////

  // 検索文字列の設定
  public EditData setSearchString(String pattern) {
    // The previous pattern is kept so an empty search can repeat it.
    lastSearchString = searchString;
    searchString = pattern;
    return this;
  }
  public EditData setLastSearchString() {
    pushSearchString();
    searchString = lastSearchString;
    return this;
  }
  public EditData clearSearchString() {
    lastSearchString = searchString;
    searchString = "";
    searchStack = new Stack();
    return this;
  }
  public EditData quitSearch() {
    if (!searchStack.empty()) {
      // The bottom entry is where the search session began, so quitting returns the caret there.
      SearchData data = (SearchData)searchStack.firstElement();
      current = data.point;
      searchStack = null;
    }
    return this;
  }
  public EditData addSearchString(String pattern) {
    // The state before extending is pushed, so backspaceSearchString can restore both the pattern
    // and the caret.
    pushSearchString();
    lastSearchString = searchString;
    searchString += pattern;
    return this;
  }
  public EditData pushSearchString() {
    searchStack.push(new SearchData(searchString, current));
    return this;
  }
  public EditData backspaceSearchString() {
    if (!searchStack.empty()) {
      lastSearchString = searchString;
      // Restores the pattern and caret saved by the matching push.
      SearchData data = (SearchData)searchStack.pop();
      searchString = data.string;
      current = data.point;
    }
    return this;
  }
  public String getSearchString() {
    return searchString;
  }
  
  // 前方検索
  public EditData forwardSearch() {
    int search = current;
    // An empty pattern repeats the last search. If the pattern is unchanged from the last search,
    // the start moves one past the caret so the same match is not found again.
    if (searchString.length() == 0) searchString = lastSearchString;
    else if (searchString.equals(lastSearchString)) search++;
    int pos = text.indexOf(searchString, search);
    if (pos >= 0) {
      current = pos;
      // The anchor marks the match end, so select() highlights the match. On failure null is
      // returned and the caret is unchanged.
      anchorMark = pos + searchString.length();
      return this;
    } else {
      return null;
    }
  }
  
  // 後方検索
  public EditData backwardSearch() {
    int search = current;
    if (searchString.length() == 0) searchString = lastSearchString;
    else if (searchString.equals(lastSearchString)) search--;
    int pos = text.lastIndexOf(searchString, search);
    if (pos >= 0) {
      current = pos;
      anchorMark = pos + searchString.length();
      return this;
    } else {
      return null;
    }
  }
  
  //////////////////////////////////////////////////////////////////////////
  //
  //            その他の処理
  //
  //////////////////////////////////////////////////////////////////////////

  // 行が「case タブ」「case スペース」「default タブ」「default スペース」「default:」
  // で始まっていれば true そうでなければ falseを返す
  public boolean startsWithCaseOrDefault() {
    // Matching starts at tol, after the leading blanks.
    if (text.startsWith("case ", tol) ||
        text.startsWith("case\t", tol) ||
        text.startsWith("default ", tol) ||
        text.startsWith("default\t", tol) ||
        text.startsWith("default:", tol))
      return true;
    else
      return false;
  }

  // 自動的にインデントして次の行に改行
  public EditData returnAndIndent() {
    // The indentation width is measured before the line break is inserted. It is then rebuilt as
    // tabs and spaces, so with a hard tab of 8, eight leading spaces come out as one tab.
    String string = spacesForBOL(spacesAtBOL());
    insertText(LF);
    if (string.length() > 0) insertText(string);
    return this;
  }
  
  // 一般的BackSpace処理
  public EditData backSpace() {
    // Inside the indentation, when its width is a multiple of the soft tab, one whole soft-tab
    // step is removed. For example, with a soft tab of 4, 8 columns become 4. Otherwise one
    // character is deleted, with CRLF counted as one.
    if (current == 0) return this;
    else if ((bol < current) &&
             (current <= tol) &&
             (spacesAtBOL() % EditProperties.softTab == 0)) {
      replaceText(spacesForBOL(spacesAtBOL() - EditProperties.softTab), bol, tol);
      return this;
    } else {
      return anchor().backwardChar().delete();
    }
  }
  
  // 現在の行で指定した桁番号の位置までカーソル移動
  EditData gotoColumn(int col) {
    // Cursor commands may have changed only `current`, so the line positions are refreshed first.
    update(current);
    TextUtil tutil = TextUtil.getInstance();
    // If the whole line fits within col, the caret goes to the line end.
    if (tutil.column(text.substring(bol, eol), EditProperties.hardTab) > col) {
      int pos = bol;
      int count = 0;
      while (pos < eol) {
        char ch = text.charAt(pos);
        if (ch == '\t') {
          count = count + EditProperties.hardTab;
          count -= count % EditProperties.hardTab;
        } else {
          if (tutil.isDoubleWidth(ch)) {
            count += 2;
          } else {
            count++;
          }
        }
        // The loop stops at the first character whose end exceeds col, so the caret lands before a
        // tab or wide character that spans col. For example, with a hard tab of 8, col 4 on "\tx"
        // stops before the tab.
        if (count > col) break;
        pos++;
      }
      current = pos;
    } else {
      current = eol;
    }
    return this;
  }
  
  // 前ページへカーソル移動
  public EditData previousPage() {
    // Moves by the number of lines the viewer reports as visible.
    previousLine(dataViewer.displayLines());
    return this;
  }

  // 後ページへカーソル移動
  public EditData nextPage() {
    nextLine(dataViewer.displayLines());
    return this;
  }

}
