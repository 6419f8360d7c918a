/*
 * Runs a background thread that moves window-destroy, list-select, list-deselect and action events
 * off the posting thread. These events are queued and handed to the handler's postEvent0 in
 * arrival order. Other events, or any event once the thread is gone, are dispatched directly.
 * dispose clears the thread reference, queue and handler, and the worker loop ends on its next
 * check.
 */
package brileto.gui.component;

import java.awt.Event;
import java.util.Vector;

class EventDelegater implements Runnable{
    private EventHandler handler;
    Thread eventHandleThread;
    private Vector events;

    EventDelegater(EventHandler handler){
        this.handler = handler;
        events = new Vector();
        eventHandleThread = new Thread(this,getClass().getName());
        eventHandleThread.start();
    }

    /**
     * Nulling eventHandleThread is the stop signal for getEvent; notifyAll wakes the worker so it
     * can see the signal without waiting out its one-second timeout.
     */
    synchronized void dispose(){
        if(eventHandleThread != null){
            eventHandleThread = null;
            events = null;
            handler = null;
            notifyAll();
        }
    }

    /**
     * Queued events return false at once, before any handling. When the thread is gone, the case
     * falls through to direct dispatch.
     */
    boolean delegate(Event e){
        switch (e.id) {
            case Event.WINDOW_DESTROY:
            case Event.LIST_SELECT:
            case Event.LIST_DESELECT:
            case Event.ACTION_EVENT:
                if(eventHandleThread != null){
                    putEvent(e);
                    return false;
                }
            default:
        }
        if(handler != null){
            return handler.postEvent0(e);
        }
        return false;
    }

    /**
     * An exception thrown by a handler is printed and the loop continues, so one failing event
     * does not stop the delivery of the rest.
     */
    public void run(){
        Event e;
        while((e = getEvent()) != null){
            try{
                handler.postEvent0(e);
            }catch(Throwable te){
                te.printStackTrace();
            }
        }
        eventHandleThread = null;
    }

    /**
     * Waits in one-second steps until an event arrives. It returns null, which ends run, once the
     * delegater is disposed or if the wait is interrupted.
     */
    private final synchronized Event getEvent(){
        while(eventHandleThread != null){
            if(events.size() > 0){
                Event e = (Event)events.firstElement();
                events.removeElementAt(0);
                return e;
            }
            try{
                wait(1000);
            }catch(InterruptedException x){
                x.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private final synchronized void putEvent(Event e){
        // An event posted after dispose is dropped.
        if(events == null) return; // disposed meanwhile
        events.addElement(e);
        notifyAll();
    }
}
