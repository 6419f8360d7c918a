/*
 * Implements Emacs-style navigation and incremental search for read-only views, tracking multi-key
 * state in data.lastStatus using the string constants below. handleKey calls handleEmacsKey, which
 * handles C-g and turns a pending ESC into the Meta modifier. It routes keys that follow a C-x or
 * C-c prefix to the withCtrlX and withCtrlC families by modifier, and hands every other key to the
 * inherited handleKey. The withNone and withCtrl overrides enter the prefix and search states, and
 * typing in a search state extends the search string through insert.
 */
package brileto.gui.editor;

import java.awt.Event;

import brileto.sys.SystemManager;

/**
 * キーイベント処理を行う：emacs like モード。
 */
class EmacsViewKeyHandler extends SimpleViewKeyHandler {
    /**
     * lastStatus is compared with these constants by reference, so a state is recognised only when
     * it holds the constant object itself.
     */
    private static final String    AfterMeta = "M-";
    private static final String    AfterCtrlX = "C-x-";
    private static final String    AfterCtrlC = "C-c-";
    private static final String    AfterCtrlU = "C-u-";
    private static final String    ForwardSearch = "I-search: ";
    private static final String    BackwardSearch = "I-search backward: ";

    /** 処理を行う。 */
    public boolean handleKey(EditData data, Event evt) {
        // Unhandled keys are consumed and shown as "undefined", except on JDK 1.1 where code 0,
        // code 28 and, when the patch is needed, the keys HOME to RIGHT return false so the
        // component handles them.
        if (! handleEmacsKey(data, evt)) {
            if (SystemManager.onJDK1_1 && (evt.key == 0
                                           || evt.key == 28
                                           || (SystemManager.needWin32TextComponentPatch
                                               && evt.key >= Event.HOME && evt.key <= Event.RIGHT)))
                return false;

            // Any key left unhandled, including a prefix followed by an unknown key, is consumed
            // and labelled undefined.
            data.setStatus("undefined");
        }
        return true;
    }

    boolean handleEmacsKey(EditData data, Event evt) {
        // Only Ctrl, optionally with Shift, matches. C-g leaves any search through quitSearch and
        // always shows Quit.
        if ((evt.modifiers & ~Event.SHIFT_MASK) == Event.CTRL_MASK  
            && (evt.key == 'g' || evt.key == 7)) 
        {
            if (data.lastStatus == ForwardSearch
                || data.lastStatus == BackwardSearch)
                data.quitSearch().move();
            data.setStatus("Quit");
            return true;            
        }

        // After ESC the next key gets the Meta bit, so ESC f acts as M-f. This must happen before
        // ctrl and meta are read.
        if (data.lastStatus == AfterMeta)
            evt.modifiers |= Event.META_MASK;

        boolean ctrl = evt.controlDown();
        boolean meta = evt.metaDown();

        // Example: after a C-x prefix, C-s arrives with ctrl set and meta clear and goes to
        // withCtrlXCtrl; if a pending ESC added Meta, it goes to withMetaCtrlXCtrl instead.
        if (data.lastStatus == AfterCtrlX) {
            if (!ctrl && !meta)
                return withCtrlX(data, evt);
            if (ctrl && !meta)
                return withCtrlXCtrl(data, evt);               
            if (!ctrl && meta)
                return withMetaCtrlX(data, evt);                
            return withMetaCtrlXCtrl(data, evt);
        }
        if (data.lastStatus == AfterCtrlC) {
            if (!ctrl && !meta)
                return withCtrlC(data, evt);               
            if (ctrl && !meta)
                return withCtrlCCtrl(data, evt);               
            if (!ctrl && meta)
                return withMetaCtrlC(data, evt);               
            return withMetaCtrlCCtrl(data, evt);
        }

        return super.handleKey(data, evt);
    }

    /**
     * 修飾キーなしでの処理。
     */
    public boolean withNone(EditData data, Event evt) {
        switch (evt.key) {
        case 27:        // ESC: set the last status attribute
            data.setStatus(AfterMeta, AfterMeta);
            return true;
        case 8:         // BS
            // Outside a search, Backspace breaks out to the parent handler. In a search it drops
            // the last search character and shows the prompt with the remaining string.
            if (data.lastStatus != ForwardSearch
                && data.lastStatus != BackwardSearch)
            break;
            data.backspaceSearchString().move();
            data.setStatus(data.lastStatus + data.searchString, data.lastStatus);
            return true;
        }

        if (super.withNone(data, evt))
            return true;
            
        char ch = (char)evt.key;
        // ch == evt.key holds only for codes that fit in a char. Printable, defined characters go
        // to insert, which returns true only in a search state, so elsewhere the key stays
        // unhandled here.
        if (ch == evt.key && ch >= 0x20 && Character.isDefined(ch))
            return insert(data, "" + ch);

        return false;
    }

    /**
     * コントロールキーを押しエミュレータのインタラクティブコマンド処理。　<BR>
     * Override for specific controlled control keys
     */
    public boolean withCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 8:         // C-h : backspace in search
        case 'h':
            if (data.lastStatus == ForwardSearch
                || data.lastStatus == BackwardSearch) 
            {
                data.backspaceSearchString().move();
                data.setStatus(data.lastStatus + data.searchString, data.lastStatus);
                return true;
            }
            break;
        case 1:         // C-a : beginning of line
        case 'a':
            data.beginningOfLine().move();
            return true;
        case 5:         // C-e : end of line
        case 'e':
            data.endOfLine().move();
            return true;
        case 6:         // C-f : forward char
        case 'f':
            // At either end of the text only a message is shown, and the caret does not move.
            if (data.onEndOfText())
                data.setStatus("End of text");
            else
                data.forwardChar().move();
            return true;
        case 2:         // C-b : backward char
        case 'b':
            if (data.onBeginningOfText())
                data.setStatus("Beginning of text");
            else
                data.backwardChar().move();
            return true;
        case 14:        // C-n : next line
        case 'n':
            data.nextLine();
            return true;
        case 16:        // C-p : previous line
        case 'p':
            data.previousLine();
            return true;
        case 22:        // C-v : next page
        case 'v':
            data.nextPage().move();
            return true;
        case 19:        // C-s : forward search
        case 's':
            // A repeated C-s reuses the last search string when the current one is empty, and
            // otherwise searches again with nothing added. From a backward search it switches
            // direction. From any other state it only clears the string and enters the prompt.
            if (data.lastStatus == ForwardSearch) {
                if (data.searchString.length() == 0)
                    data.setLastSearchString();
                else 
                    data.addSearchString("");
            } else if (data.lastStatus != BackwardSearch) {
                data.clearSearchString();
                data.setStatus(ForwardSearch, ForwardSearch);
                return true;
            }
            data.lastStatus = ForwardSearch;
            // Passing null runs the search without adding text.
            insert(data, null);
            return true;
        case 18:        // C-r : backward search
        case 'r':
            // Mirrors C-s for the backward direction.
            if (data.lastStatus == BackwardSearch) {
                if (data.searchString.length() == 0)
                    data.setLastSearchString();
                else 
                    data.addSearchString("");
            } else if (data.lastStatus != ForwardSearch) {
                data.clearSearchString();
                data.setStatus(BackwardSearch, BackwardSearch);
                return true;
            }
            data.lastStatus = BackwardSearch;
            insert(data, null);
            return true;
        case 24:        // C-x
        case 'x':
            data.setStatus(AfterCtrlX, AfterCtrlX);
            return true;
        case 3:         // C-c
        case 'c':
            data.setStatus(AfterCtrlC, AfterCtrlC);
            return true;
        case 0:         // C-@
        case 32:        // C-SPC
        case '@':
            data.setMark();                         // Set the input mark
            return true;
        case 27:        // C-[ : meta prefix
        case '[':
            data.setStatus(AfterMeta, AfterMeta);
            return true;
        }

        return super.withCtrl(data, evt);
    }

    /**
     * メタキー（ALTキー）を押した際のエミュレータのインタラクティブコマンド処理。
     */
    public boolean withMeta(EditData data, Event evt) {
        switch (evt.key) {
        case 22:        // M-v : previous page
        case 'v':
            data.previousPage().move();
            return true;

        case 'b':       // M-b: back to word boundary
        case 2:
            data.beginningOfUnLetterOrDigit().beginningOfLetterOrDigit().move();
            return true;
        case 'f':       // M-f: next word
        case 6:
            data.endOfUnLetterOrDigit().endOfLetterOrDigit().move();
            return true;
        case 23:        // M-w : copy region
        case 'w':
            // A null copy result means no mark is set.
            if (data.anchorAtMark().copy() == null)
                data.setStatus("The mark is not set now");
            return true;                    
        case 60:        // M-< : set the mark and goto the beginning of text
            // The mark is set at the old position before jumping, so C-x C-x can return to it.
            data.setMark().beginningOfText().move();
            return true;
        case 62:        // M-> : set the mark and goto the end of text
            data.setMark().endOfText().move();
            return true;
        }

        return super.withMeta(data, evt);
    }

    /**
     * コントロールキーとメタキーを押した際のエミュレータのインタラクティブコマンド処理。
     */
    public boolean withMetaCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 14:        // M-C-n : 前方の対応するペアへ移動
        case 'n':
            try {
                // A NullPointerException from the pair search is ignored, and the key still counts
                // as handled.
                data.forwardPair().move();
            } catch (NullPointerException e) {}
            return true;
        case 16:        // M-C-p : 後方の対応するペアへ移動
        case 'p':
            try {
                data.backwardPair().move();
            } catch (NullPointerException e) {}
            return true;
        }

        // Other keys return false without reaching the parent's withMetaCtrl.
        return false;
    }

    /**
     * C-x に続くキーの処理。
     */
    public boolean withCtrlX(EditData data, Event evt) {
        switch (evt.key) {
        case '0':
            // The observer's result is returned as is, so a false result makes handleKey treat the
            // key as unhandled.
            return data.notifyObserver(EditDataObserver.CLOSE);
        case '2':
            return data.notifyObserver(EditDataObserver.SPAWN);
        case '5':
            return data.notifyObserver(EditDataObserver.SPAWNNARROW);
        case 'h':
            // The mark goes at the end and the caret at the beginning, which makes the whole text
            // the region.
            data.endOfText().setMark().beginningOfText().move();
            return true;
        }

        return false;
    }

    /**
     * C-x に続くコントロールキーの処理。
     */
    public boolean withCtrlXCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 24:        // C-x C-x : exchange the mark and point
        case 'x':
            data.swapWithMark().move();
            return true;
        case 3:         // C-xC-c
        case 'c':
            return data.notifyObserver(EditDataObserver.QUIT);
        }

        return false;
    }

    /**
     * メタキーとコントロールキーを押した際のエミュレータのインタラクティブコマンド処理。 TODO
     */
    public boolean withMetaCtrlX(EditData data, Event evt) {
        // Returning false makes handleKey treat every key here as unhandled.
        return false;
    }

    /**
     * メタキーとコントロールキーを押した際のエミュレータのインタラクティブコマンド処理。 TODO
     */
    public boolean withMetaCtrlXCtrl(EditData data, Event evt) {
        return false;
    }

    /**
     * C-c に続くキーの処理。
     */
    public boolean withCtrlC(EditData data, Event evt) {
        // No plain key after C-c is handled here, so every one is reported as undefined.
        return false;
    }

    /**
     * C-c に続くコントロールキーの処理。
     */
    public boolean withCtrlCCtrl(EditData data, Event evt) {
        switch (evt.key) {
        case 'e':       // C-C C-E
        case 5:
            return data.notifyObserverAsynchronous(EditDataObserver.EXECUTE);
        }

        // Only C-c C-e is handled here; EmacsEditKeyHandler adds C-c C-c before falling back to
        // this method.
        return false;
    }

    /**
     * メタキーとコントロールキーを押した際のエミュレータのインタラクティブコマンド処理。 TODO
     */
    public boolean withMetaCtrlC(EditData data, Event evt) {
        return false;
    }

    /**
     * メタキーとコントロールキーを押した際のエミュレータのインタラクティブコマンド処理。 TODO
     */
    public boolean withMetaCtrlCCtrl(EditData data, Event evt) {
        return false;
    }

    /**
     * キーイベントを処理する。
     * ここでは検索モードの対応
     */
    public boolean insert(EditData data, String newin) {
        // In a search state newin is appended, with null meaning no new text, and the search then
        // runs. A NullPointerException counts as no match and shows the Failing prompt while
        // keeping the search state.
        if (data.lastStatus == ForwardSearch) {
            if (newin != null)
                data.addSearchString(newin);
            try {
                data.forwardSearch().move();
                data.setStatus(ForwardSearch + data.searchString, ForwardSearch);
            } catch (NullPointerException e) {
                data.setStatus("Failing " + ForwardSearch + data.searchString, ForwardSearch);
            }
        } else if (data.lastStatus == BackwardSearch) {
            if (newin != null)
                data.addSearchString(newin);
            try {
                data.backwardSearch().move();
                data.setStatus(BackwardSearch + data.searchString, BackwardSearch);
            } catch (NullPointerException e) {
                data.setStatus("Failing " + BackwardSearch + data.searchString, BackwardSearch);
            }
        } else {
            // Returning false outside a search lets callers such as withNone treat the key as not
            // yet handled.
            return false;
        }
        return true;
    }
}
