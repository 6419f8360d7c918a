/*
 * Adds editing commands on top of the Emacs-like view handler by overriding the same per-modifier
 * hooks that EmacsViewKeyHandler dispatches to. Most overrides try their own keys first and defer
 * to the view handler for the rest. withNone instead lets the view handler act first, so prefixes
 * and incremental search take priority over typing. Saving and syncing go through observer
 * notifications on EditData, and the outcome is shown in the status line.
 */
package brileto.gui.editor;

import java.awt.Event;

/**
 * キーイベント処理を行う：emacs like モード（編集用）。
 */
public class EmacsEditKeyHandler extends EmacsViewKeyHandler {
    /**
     * These two constants record whether the last typed character was a letter or digit, and
     * withNone compares them by reference.
     */
    private static final String    WORD = "word";
    private static final String    NONWORD = "nonword";
    
    /**
     * 修飾キーなしでの処理。
     */
    public boolean withNone(EditData data, Event evt) {
        // The view handler goes first, so ESC, Backspace during a search and typing during a
        // search never reach the editing cases below.
        if (super.withNone(data, evt))
            return true;

        evt.shiftDown();
        switch (evt.key) {
        case 8:         // BS
            // With a selection, Backspace deletes the selection instead of a character; Delete
            // likewise removes a selection before deleting forward.
            if (! data.cutSelectedText())
                data.backSpace();
            return true;
        case Event.INSERT: // Insert : paste
            data.paste();
            return true;
        case '\t':
            data.autoIndent();
            return true;
        case '\n':
            // Newline, indent, then packUndo: the same sequence as C-j.
            data.insert("\n").autoIndent().packUndo();
            return true;
        case 127:       // DEL
            if (! data.cutSelectedText())
                data.anchor().forwardChar().delete();
            return true;
        }

        if (evt.key >= 32 && evt.key < 127) {
            data.insert("" + (char)evt.key);
            // 閉じ波カッコ、case/default のコロンではオートインデント
            if (evt.key == '}' || (evt.key == ':' && data.startsWithCaseOrDefault())) 
                data.autoIndent();
            else {
                // Consecutive characters of the same class call packUndo: typing "a" then "b"
                // calls it on "b", while "a" then "+" does not. The class is passed to setStatus
                // for comparison on the next key.
                String status = Character.isJavaLetterOrDigit((char)evt.key)? WORD: NONWORD;
                if (data.lastStatus == status)
                    data.packUndo();
                data.setStatus(null, status);
            }
            return true;
        }

        return false;
    }

    /**
     * コントロールキー同時処理。
     */
    public boolean withCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 4:         // C-d : delete
        case 'd':
        case 127:
            data.anchor().forwardChar().delete();
            return true;
        case 8:         // C-h : backspace
        case 'h':
            // The view handler gets first chance, so C-h still trims the search string during a
            // search; backSpace runs only when the view handler returns false.
            if (super.withCtrl(data, evt) == false)
                data.backSpace();
            return true;
        case 9:         // C-i : tab
        case 'i':
            data.autoIndent();
            return true;
        case 13:        // C-m : newline
        case 'm':
            data.insert("\n");
            return true;
        case 15:        // C-o : insert newline
        case 'o':
            // Stepping back over the inserted newline leaves the caret before it, which opens a
            // line after the caret.
            data.insert("\n").backwardChar().move();
            return true;
        case 31:        // C-/ : undo
        case '/':
        case '_':
            data.undo();
            return true;
        case 11:        // C-k : kill to end of line
        case 'k':
            // At the end of a line the newline itself is killed, so repeated C-k joins lines.
            // Elsewhere the kill runs to the end of the line.
            if (data.onEndOfLine())
                data.anchor().forwardChar().kill();
            else
                data.anchor().endOfLine().kill();
            return true;
        case 10:        // C-j : auto indent and newline
        case 'j':
            data.insert("\n").autoIndent().packUndo();
            return true;
        case 23:        // C-w : kill region
        case 'w':
            // A null result from kill is reported as no mark being set.
            if (data.anchorAtMark().kill() == null)
                data.setStatus("The mark is not set now");
            return true;                    
        case 25:        // C-y : yank
        case 'y':
            data.paste();
            return true;
        }

        return super.withCtrl(data, evt);
    }

    /**
     * C-x に続くキーの処理。
     */
    public boolean withCtrlX(EditData data, Event evt) {
        switch (evt.key) {
        case 's':
            data.setStatus("Accepting... ");
            Thread.yield();
            // The && runs SYNC only after ACCEPT succeeds. Plain C-x s therefore both accepts and
            // syncs, like C-x C-w, but under the Accepting label.
            if (data.notifyObserver(EditDataObserver.ACCEPT)
                && data.notifyObserver(EditDataObserver.SYNC))
                data.setStatus("Accepting... done.");
            else
                data.setStatus("Accepting... aborted.");
            return true;
        }

        return super.withCtrlX(data, evt);
    }

    /**
     * C-x に続くコントロールキーの処理。
     */
    public boolean withCtrlXCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 's':
        case 19:                // C-x C-s
            data.setStatus("Accepting... ");
            Thread.yield();
            // C-x C-s only accepts, without syncing.
            if (data.notifyObserver(EditDataObserver.ACCEPT))
                data.setStatus("Accepting... done.");
            else
                data.setStatus("Accepting... aborted.");
            return true;
        case 22:                // C-x C-v
        case 'v':
            return data.notifyObserver(EditDataObserver.RESET);
        case 'w':               // C-x C-w : 同期処理
        case 23:
            data.setStatus("Syncing... ");
            Thread.yield();
            if (data.notifyObserver(EditDataObserver.ACCEPT)
                && data.notifyObserver(EditDataObserver.SYNC))
                data.setStatus("Syncing... done.");
            else
                data.setStatus("Syncing... aborted.");
            return true;
        }

        return super.withCtrlXCtrl(data, evt);
    }

    /**
     * C-c に続くコントロールキーの処理。
     */
    public boolean withCtrlCCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 'c':
        case 3:                 // C-c C-c
            // Compilation is started asynchronously and its notification result is returned. Other
            // keys go to the view handler, which maps C-c C-e to execute.
            return data.notifyObserverAsynchronous(EditDataObserver.COMPILE);
        }

        return super.withCtrlCCtrl(data, evt);
    }

    /**
     * メタキーを押した際のエミュレータのインタラクティブコマンド処理。
     */
    public boolean withMeta(EditData data, Event evt) {
        switch (evt.key) {
        case '\t':
        case 'i':
            data.insert("\t");
            return true;
        case ' ':
            // The run of spaces around the caret is cut and replaced by one space; M-\ below cuts
            // the run with no replacement.
            data.beginningOfSpaces().anchor().endOfSpaces().cut().insert(" ");
            return true;
        case 92:        // M-\ : delete unnecessary spaces 
            data.beginningOfSpaces().anchor().endOfSpaces().cut();
            return true;
        case 'd':
        case 4:
            // Skipping non-word characters and then word characters kills through the end of the
            // next word; M-BS mirrors this backwards.
            data.anchor().endOfUnLetterOrDigit().endOfLetterOrDigit().kill();
            return true;
        case 8:         // M-BS
            data.anchor().beginningOfUnLetterOrDigit().beginningOfLetterOrDigit().kill();
            return true;
        }

        return super.withMeta(data, evt);
    }

    /**
     * コントロールキーとメタキーを押した際のエミュレータのインタラクティブコマンド処理。
     */
    public boolean withMetaCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case '\t':
        case 'i':
            data.insert("\t");
            return true;
        case 11:        // M-C-k : special of kill sexp
        case 'k':
            try {
                // A NullPointerException from the chain is ignored, so the key still counts as
                // handled.
                data.anchor().forwardExpression().kill();
                } catch (java.lang.NullPointerException e) {}
            return true;
        case 15:        // M-C-o : insert newline with indent
        case 'o':
            String beg = data.spacesForBOL(data.getColumn());
            // The anchor is set before the newline and the padding built from the current column
            // are inserted, and moveToAnchor then returns the caret there.
            data.anchor().insert("\n" + beg).moveToAnchor();
            return true;
        case 23:        // M-C-w : append next kill
        case 'w':
            if (data.anchorAtMark().appendKill() == null)
                data.setStatus("The mark is not set now");
            return true;                    
        }

        return super.withMetaCtrl(data, evt);
    }
}
