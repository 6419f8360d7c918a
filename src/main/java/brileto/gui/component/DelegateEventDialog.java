/*
 * Creates a dialog that passes its events through an EventDelegater and takes its font from
 * "font.dialog". On Win32 a modal dialog pauses the calling thread in show through ThreadUtil, and
 * hide or dispose resumes it. dispose stops the delegater and resumes any waiting thread before
 * the superclass releases the window.
 */
package brileto.gui.component;

import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;

import brileto.sys.SystemManager;
import brileto.sys.BriletoProperties;
import brileto.sys.UseProperties;
import brileto.util.ThreadUtil;

class DelegateEventDialog extends Dialog implements EventHandler, UseProperties {
    private EventDelegater eventDelegater = new EventDelegater(this);

    DelegateEventDialog(Frame f, boolean modal) {
        super(f, modal);
        updateProperties();
    }

    public void updateProperties() {
        Font font = BriletoProperties.getFont("font.dialog");                     // 全体のフォント
        if (font != null && !font.equals(getFont())) setFont(font);
    }

    /**
     * While the delegater is alive, every event is routed through it. After dispose clears it,
     * events fall back to direct dispatch through postEvent0.
     */
    public final boolean postEvent(Event e) {
        if(eventDelegater != null){
            return eventDelegater.delegate(e);
        }else{
            return postEvent0(e);
        }
    }

    /**
     * Entry point that the delegater calls to run the normal Dialog event handling.
     */
    public boolean postEvent0(Event e){
        return super.postEvent(e);
    }


/**
 * Thread that show parked; null when no thread is waiting.
 */
Thread suspendThread;

    /**
     * The calling thread is parked only if the dialog is still visible after super.show().
     */
    public void show() {
      super.show();
        if (SystemManager.onWin32 && isModal())
          if (isVisible()){
              suspend();
          }
    }

    public void hide() {
        if (SystemManager.onWin32 && isModal()) resume();
        super.hide();
    }

    /**
     * Releases any thread parked earlier before recording and parking the current one, so only one
     * thread waits at a time.
     */
    private void suspend() {
        resume();
        suspendThread = Thread.currentThread();
        ThreadUtil.Suspend(suspendThread);
            /* ここで一旦スレッドが止まる */
    }

    private void resume() {
        if (suspendThread != null) {
            ThreadUtil.Resume(suspendThread);
            suspendThread = null;
        }
    }

    /**
     * Resuming happens first so that a thread parked in show is not left waiting once the dialog
     * is gone.
     */
    public void dispose() {
        if (SystemManager.onWin32 && isModal()) resume();
        if (eventDelegater != null) eventDelegater.dispose();
        eventDelegater = null;
        super.dispose();
    }
}
