/*
 * Gives EventDelegater a way to call a window's normal event dispatch, bypassing the delegating
 * postEvent.
 */
package brileto.gui.component;

import java.awt.Event;

interface EventHandler {
    boolean postEvent0(Event e);
}
