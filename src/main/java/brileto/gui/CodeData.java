/*
 * Wraps an EditData text area used by a listing frame and keeps an original text next to it. The
 * original is set by setCode or replaceOriginal, and isChanged and resetCode compare against it or
 * restore it.
 */
package brileto.gui;

import brileto.gui.editor.EditData;

/**
 * ListingFrame でソースコードの参照・編集に使用されるテキストエリアを保持する。
 */

public class CodeData {
    EditData data;

    public CodeData(EditData data) {
        this.data = data;
    }

    public void setEditable(boolean value) {
        data.setEditable(value);
    }

    public boolean isEditable() {
        return data.isEditable();
    }

    /**
     * コードが変更されたかどうか判断するための原本。
     */
    private String original;

    /**
     * The original is read back from the area after setting, so isChanged compares against the
     * text in the area's own form.
     */
    public void setCode(String source) {
        data.setText(source);
        original = data.getText();
    }

    public String getCode() {
        return data.getText();
    }

    public String getSelectedCode() {
        return data.getSelectedText();
    }

    /**
     * Puts back the text last recorded by setCode or replaceOriginal.
     */
    void resetCode() {
        data.setText(original);
    }

    void replaceCode(String source) {
        data.setText(source);
    }

    /**
     * Changes only the reference text; the area's text then counts as unchanged if it equals
     * source.
     */
    void replaceOriginal(String source) {
        original = source;
    }

    /**
     * テキストが変更されていれば true。
     */
    boolean isChanged() {
        // A read-only area never counts as changed, whatever its text.
        if(data.isEditable() &&
           (data.getText().equals(original) == false))
        {
            return true;
        } else {
            return false;
        }
    }

    public void select(int begin, int end) {
        data.select(begin, end);
    }

    public int getSelectionStart() {
        return data.getSelectionStart();
    }

    public void requestFocus() {
        data.requestFocus();
    }
}
