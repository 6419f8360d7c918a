package brileto.gui.editor;

/**
 * Receives status text, including messages posted from monitoring threads.
 */
public interface StatusViewer {

    /**
     *  A central method to handle system status messages.
     *
     * @param s message
     * @param fromMonitor  status messages from monitoring threads.
     */
    public void viewStatus(String s, boolean fromMonitor);
}
