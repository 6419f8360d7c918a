/*
 * Runs a Command on a low-priority thread and reports its progress in the listing frame. start
 * deselects the list, records the command, starts the thread and enables the stop menu item. The
 * command reports back through the CommandListener methods, and end clears the state and disables
 * stop only for the command that is still current. restart aborts the running command and clears
 * the list before starting a new one, and close stops the command.
 */
package brileto.gui;

import brileto.gui.menu.CommandMenuBar;
import brileto.gui.menu.BriletoMenuBar;
import brileto.sys.CodePath;
import brileto.sys.BriletoException;
import brileto.util.Command;
import brileto.util.CommandListener;

/**
 * Command を実行し、その結果を表示する機能を備えた画面。
 * 各サブクラスで、動作を表す名称 name や、実行内容 Command 等の初期化を行う。
 */

public abstract class CommandFrame
    extends ListingFrame implements CommandListener, Runnable
{
    private String name;
    private Command command;
    protected Thread commandThread;

    /**
     * The name prefixes the started, ended and aborted messages.
     */
    CommandFrame(CodePath codePath, String title, String commandName) {
        super(codePath, title);
        name = commandName;
    }

    protected BriletoMenuBar createMenuBar() {
        return new CommandMenuBar();
    }

    /**
     * サブクラスにおいて、動作内容の初期化や、結果表示枠の作成などを行う。
     */
    public abstract void start();

    public abstract void restart();

    public void stop() {
        if(command != null) { command.abort(); }
    }

    /**
     * command を実行する。
     */
    protected void start(Command cmnd) {
        if(cmnd == null) { return; }
        try {
            // If the deselection is refused, or it fails, the command is not started.
            if(select(-1) == false) { return; }
        } catch(BriletoException e) {
            information(e.getMessage());
            return;
        }
        command = cmnd;
        commandThread = new Thread(this, getClass().getName());
        commandThread.setPriority(Thread.MIN_PRIORITY);
        commandThread.start();
        ((CommandMenuBar)getMenuBar()).getFileMenu().enable("stop");
    }

    /**
     * Only the thread started by start executes the command. Other calls to run do nothing.
     * commandThread is cleared even if execute throws, unless a restart has replaced it.
     */
    public void run() {
        if(Thread.currentThread() == commandThread) {
            try {
                command.execute();
            } finally {
                if(commandThread == Thread.currentThread()) { commandThread = null; }
            }
        }
    }

    /**
     * 実行中の動作を止め、リストを消去してから cmnd の実行を開始する。
     */
    protected void restart(Command cmnd) {
        stop();
        // The new command starts only if the list items were synced and cleared.
        if(syncAndClearListItems()) { start(cmnd); }
    }

    public void executing(Command command) {
        addMessageWithDate(name + " started");
    }

    public void finished(Command command, int status) {
        end(command, " ended  ");
    }

    public void aborted(Command command, Exception e) {
        if(e == null) {
            end(command, " aborted");
            return;
        }
        end(command, " aborted: " + e.getMessage());
    }

    private void end(Command ended, String message) {
        // A command that a restart has replaced leaves the state of the new one alone.
        if(ended != command) { return; }
        command = null;
        commandThread = null;
        CommandMenuBar menu = (CommandMenuBar)getMenuBar();
        // Without a menu bar, the state is still cleared but no message is added.
        if(menu == null) { return; }
        menu.getFileMenu().disable("stop");
        addMessageWithDate(name + message);
        update();
    }

    public boolean close() {
        // The command is aborted only after the frame has agreed to close.
        if(!super.close()) { return false; }
        stop();
        return true;
    }

}
