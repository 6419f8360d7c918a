/*
 * Extends the AWT text field so that keys other than Enter and Tab go to the configured editor key
 * handler, with edit history kept in an EditData bound to this field. The handler is chosen by
 * editability on every key press. keyUp replays Ctrl combinations whose keyDown never arrived,
 * using a bit set of the codes pressed since their release. On Win32, when a patch is required,
 * getText, setText, select and the selection getters go through Win32TextComponentPatch. The patch
 * keeps its own copy of the text and maps between the positions callers use and the ones the
 * component uses.
 */
package brileto.gui.editor;

import java.awt.Event;
import java.awt.TextField;

import brileto.sys.SystemManager;

/**
 * テキストフィールドコンポーネント。
 *
 * 機能が追加されている以外はjava.awt.TextFieldと同じなので説明はそちらを参照。
 */
public class EditField extends TextField implements EditDataViewer {

    /**
     * 編集操作の履歴保管に必要なデータ／機能を提供。
     */
    private EditData     editData = new EditData(this);

    /**
     * WIN32システム上の場合にのみ用意される、キーイベントをモニタするための
     * 配列。
     * @see keyDown()
     * @see keyUp()
     */
    private java.util.BitSet keys;

    /**
     * WIN32システム上でパッチが必要な場合にのみ用意される、テキストコンポーネントの位置補正データ。
     */
    private Win32TextComponentPatch win32patch;


    /**
     * オプション無しのインスタンス生成。
     */
    public EditField() {
        initialize();
    }

    /**
     * 文字数を指定してインスタンス生成。
     * @param columns   表示文字数
     */
    public EditField(int columns) {
        super(columns);
        initialize();
    }

    /**
     * テキストを指定してインスタンス生成。
     * @param text      初期値のテキスト
     */
    public EditField(String text) {
        super(text);
        initialize();
    }

    /**
     * 表示文字数とテキストを指定してインスタンス生成。
     * @param text      初期値のテキスト
     * @param columns   表示文字数
     */
    public EditField(String text, int columns) {
        super(text, columns);
        initialize();
    }

    /**
     * WIN32システム上のJava環境ではもろもろの追加処理を行う。
     */
    void initialize() {
        if (SystemManager.onWin32) {
            // Only key codes 1 to 255 are tracked, which matches the range checks in keyDown and
            // keyUp.
            keys = new java.util.BitSet(256);
            if (SystemManager.needWin32TextComponentPatch)
                win32patch = new Win32TextComponentPatch();
        }
    }

    /**
     * 編集データに対するアクセス手続きを提供。 EditDataViewer i/f の実装。
     */
    public EditData getEditData() {
        return editData;
    }

    /**
     * キー入力の際に行う処理。
     */
    public boolean keyDown(Event evt, int key) {
        // Returning false leaves Enter and Tab unhandled here, so AWT passes the event on to the
        // containing component.
        if ((key == '\n') || (key == '\t'))
            return false;

        if (editData != null) {
            // A null handler means the system default row is selected or loading failed, and the
            // field then falls back to plain TextField behaviour below.
            EditKeyHandler h = EditProperties.getKeyHandler(isEditable());
            if (h != null) {
                editData.update();      // 必要なデータの更新
                editData.pushStatus();  // ステータスの退避

                // Recording the code lets keyUp tell that this press has already been handled.
                if (keys != null && evt.key > 0 && evt.key < 256)
                    keys.set(evt.key);
                if (win32patch != null)
                    win32patch.patchEvent(evt);

                return h.handleKey(editData, evt);
            }
        }

        return super.keyDown(evt, key);
    }

    /**
     * キーをリリースするときに行う処理。
     * コントロールキー併用時にkeyDownが届かなかったキーはここで処理する。
     */
    public boolean keyUp(Event evt, int key) {
        if ((key == '\n') || (key == '\t'))
            return false;

        // On Win32, a key release in the tracked range is consumed whenever a handler exists. For
        // a Ctrl combination whose bit is unset, keyDown runs now, and the bit is cleared either
        // way.
        if (keys != null && editData != null
            && (evt.key > 0 && evt.key < 256)
            && EditProperties.getKeyHandler(isEditable()) != null)
        {
            if ((evt.modifiers & Event.CTRL_MASK) != 0 && !keys.get(evt.key))
                keyDown(evt, key);
            keys.clear(evt.key);
            return true;
        }

        return super.keyUp(evt, key);
    }

    /**
     * テキストを得る。
     */
    public String getText() {
        String text = super.getText();
        if (win32patch != null)
            win32patch.setText(text);
        return text;
    }

    /**
     * テキストを設定する（編集履歴はリセットされる）。 
     */
    public void setText(String text) {
        super.setText(text);
        if (win32patch != null)
            win32patch.setText(text);
        // Any text set this way clears the edit history, including text set by insertText and
        // replaceText.
        editData.reset();
    }

    /**
     * テキストを挿入する。
     */
    public void insertText(String str, int pos) {
        int start = getSelectionStart();
        String text = super.getText();
        // The caret was read before this call because the whole text is replaced.
        setText(text.substring(0, pos) + str + text.substring(pos));
        // Re-reading the text keeps the patch's copy equal to what the component now holds.
        if (win32patch != null)
            getText();

        // A caret at or after pos shifts by the inserted length: with text "abcd" and the caret at
        // 3, inserting "XY" at 1 gives "aXYbcd" and puts the caret at 5.
        if (start >= pos)
            start += str.length();

        select(start, start);
    }
    
    /**
     * テキストの文字列を置き換える。
     */
    public void replaceText(String str, int pos, int end) {
        int start = getSelectionStart();
        String text = super.getText();
        setText(text.substring(0, pos) + str + text.substring(end));
        if (win32patch != null)
            getText();

        // Example: "abcdef" with the caret at 5, replacing 1..3 by "Z", gives "aZdef" and a caret
        // of 5 + 1 - 2 = 4. A caret strictly inside the range moves to pos, and one at or before
        // pos stays where it is.
        if (start > pos) {
            if (start < end)
                start = pos;
            else
                start += str.length() - (end - pos); 
        }

        select(start, start);
    }

    /**
     * テキストの範囲を選択する。
     */
    public void select(int start, int end) {
        if (win32patch != null) {
            // A caret is shifted as a single point so both ends keep the same offset, while a
            // range converts each end on its own.
            if (start == end) {
                int offset = win32patch.adjustPoint(start);
                start += offset;
                end   += offset;
            } else {
                start += win32patch.adjustRange(start);
                end += win32patch.adjustRange(end);
            }
        }
        super.select(start, end);
    }

    /**
     * テキストの選択開始位置を返す。
     */
    public int getSelectionStart() {
        int start = super.getSelectionStart();
        // Subtracting reverses the mapping done in select, giving positions in the caller's terms.
        if (win32patch != null)
            start -= win32patch.adjustForGetSelection(start);
        return start;
    }

    /**
     * テキストの選択終了位置を返す。
     */
    public int getSelectionEnd() {
        int end = super.getSelectionEnd();
        if (win32patch != null)
            end -= win32patch.adjustForGetSelection(end);
        return end;
    }

    /**
     * 表示可能な行数を返す。
     */
    public int displayLines() {
        // Integer division of pixel height by font size: 120 pixels with a 12-point font gives 10
        // lines.
        return  size().height / getFont().getSize();
    }
}
