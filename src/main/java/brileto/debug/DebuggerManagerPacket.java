package brileto.debug;

/**
 * Interface for debugger control packets. These packets must not be sent over to the browser.
 */
interface DebuggerManagerPacket {
}
