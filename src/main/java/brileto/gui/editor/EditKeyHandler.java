package brileto.gui.editor;

import java.awt.Event;

/**
 * キーイベント処理を行う。
 */
public interface EditKeyHandler {
    /** 
     * 処理を行う。
     * @param data      編集情報提供手続き
     * @param evt       キーイベントインターフェース
     * @return          trueの場合は処理済み、falseの場合は未処理
     */
    public abstract boolean handleKey(EditData data, Event evt);
}
