package brileto.debug;

/**
 * Control the debugging of another Java VM.
 */

public interface RemoteDebuggerManager {
}
