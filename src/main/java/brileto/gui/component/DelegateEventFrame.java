/*
 * Creates a frame that passes its events through an EventDelegater, in the same way as
 * DelegateEventDialog. Its dispose stops the delegater and, off Win32, tears down the window by
 * hand instead of calling Frame.dispose.
 */
package brileto.gui.component;

import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.MenuBar;

import brileto.sys.SystemManager;

class DelegateEventFrame extends Frame implements EventHandler {
    private EventDelegater eventDelegater = new EventDelegater(this);

    DelegateEventFrame(){
        super();
    }

    DelegateEventFrame(String label) {
        super(label);
    }

    /**
     * Falls back to direct dispatch once dispose has cleared the delegater.
     */
    public final boolean postEvent(Event e){
        if(eventDelegater == null){
            return postEvent0(e);
        }else{
            return eventDelegater.delegate(e);
        }
    }

    public boolean postEvent0(Event e){
        return super.postEvent(e);
    }

   /**
    * Off Win32, the frame is hidden, its menu bar is removed and each child's peer is removed, but
    * super.dispose() is not called.
    */
   public void dispose() {
       if(eventDelegater != null) eventDelegater.dispose();
       eventDelegater = null;
       if(SystemManager.onWin32){
           super.dispose();
           return;
       }
        // hide を必ず行う
        hide();
        // remove menu
        MenuBar menuBar = getMenuBar();
        if (menuBar != null) remove(menuBar);
        // removeNotify child component
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].removeNotify();
        }
    }
}
