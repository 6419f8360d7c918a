/*
 * Shows the browser's current CodePath as editable text and lets the user type a path to select.
 * Status and error messages take over the field for a while. showMessage shows an error first,
 * then a status while the field lacks focus, and otherwise the path. A background eraser thread
 * clears errors after one second and unsaved statuses after three, and each new message stops the
 * previous eraser first.
 */
package brileto.gui;

import java.awt.Color;
import java.awt.Event;

import brileto.gui.component.DTextField;
import brileto.gui.editor.StatusViewer;
import brileto.sys.CodePath;
import brileto.sys.SystemManager;
import brileto.sys.UseProperties;
import brileto.util.ThreadUtil;

/**
 * Browser と一体化して、CodePathをテキストのかたちで表示し、変更可能にする。
 */

public class CodePathField
    extends DTextField
    implements Runnable, StatusViewer, UseProperties
{
    private Browser obsrv;
    private String codeString;
    private String statusString;
    private String errorMessage;
    private boolean statusSaved = false;
    private boolean gotFocus = false;
    private Thread eraser;

    /**
     * The field stays read-only until setObserver attaches a browser.
     */
    public CodePathField() {
        setEditable(false);
        updateProperties();
    }

    public void setObserver(Browser browser) {
        obsrv = browser;
        setEditable(true);
        if(SystemManager.onJDK1_2 == false) {
            setForeground(Color.black);
            setBackground(new Color(135, 135, 135));
        }
    }


    /**
     * An empty entry restores the shown path. A complete path is selected directly. Otherwise the
     * partial path is tried, and if the browser accepts it, it is shown with an "incomplete! "
     * error.
     */
    public boolean action(Event event, Object arg) {
        if(obsrv == null) { return false; }
        String strPath = getText();
        if(strPath.length() == 0) {
            setText(codeString);
            return true;
        }
        String[] names = CodePath.pathToNames(strPath);
        CodePath path = CodePath.complete(names);
        if(path != null) {
            select(path);
            return true;
        }
        path = new CodePath(names);
        if(!select(path)) { return true; }
        showCodePath(CodePath.printString(names));
        showError("incomplete! ");
        return true;
    }

    /**
     * Browser に path を選択させる。失敗した場合は元の表示に戻す。
     */
    private boolean select(CodePath path) {
        String saved = codeString;
        codeString = path.printString();
        // codeString is updated before the browser call, so a failed selection puts back the saved
        // text.
        if(!obsrv.select(path)) {
            showCodePath(saved);
            return false;
        }
        return true;
    }

    /**
     * Skips the update when the text is unchanged.
     */
    public void setText(String str) {
        if(!str.equals(getText())) { super.setText(str); }
    }

    public void showCodePath(String path) {
        eraseMessages();
        codeString = path;
        showMessage();
    }

    public void viewStatus(String message, boolean save) {
        eraseMessages();
        statusString = message;
        statusSaved = save;
        showMessage();
        if(save == false) { startEraser(); }
    }

    public void showError(String message) {
        eraseMessages();
        errorMessage = message;
        showMessage();
        startEraser();
    }

    public void showMessage() {
        if(errorMessage != null) {
            setText(errorMessage);
        } else if(!gotFocus && statusString != null) {
            setText(statusString);
        } else {
            setText(codeString);
        }
    }

    public void startEraser() {
        eraser = new Thread(this, getClass().getName());
        eraser.start();
    }

    public void run() {
        try {
            // An error stays for one second and a status for three before both are cleared.
            Thread.sleep((errorMessage != null)? 1000 : 3000);
        } catch(InterruptedException e) {}
        eraseMessages();
        showMessage();
    }

    public void eraseMessages() {
        if(eraser != null) {
            // run calls this from the eraser thread itself, which must not stop itself there.
            if(eraser != Thread.currentThread()) {
                ThreadUtil.Stop(eraser);
            }
            eraser = null;
        }
        errorMessage = null;
        // A status saved through viewStatus survives until a later message replaces it.
        if(!statusSaved) { statusString = null; }
    }

    /**
     * While focused, a status is hidden so the path can be edited; errors are still shown.
     */
    public boolean gotFocus(Event event, Object arg) {
        eraseMessages();
        gotFocus = true;
        showMessage();
        return super.gotFocus(event, arg);
    }

    public boolean lostFocus(Event event, Object arg) {
        eraseMessages();
        gotFocus = false;
        showMessage();
        return super.lostFocus(event, arg);
    }

}
