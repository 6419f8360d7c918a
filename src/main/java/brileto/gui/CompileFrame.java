/*
 * Compiles the sources under a CodePath in a CommandFrame and lists each non-message result as a
 * CompileCodeLocation. openOn reuses the frame registered under the path's printed form, or else
 * creates, starts and opens a new one. start builds the Compile for the path, confirms pending
 * edits, lists the target files and runs it. result adds plain messages as text and other results
 * as list items. When the compilation ends with no error and auto-close is set, the frame closes
 * and leaves the registry.
 */
package brileto.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.File;
import java.util.Hashtable;

import brileto.gui.component.DTextArea;
import brileto.gui.menu.CompileMenuBar;
import brileto.gui.menu.BriletoMenuBar;
import brileto.sys.CodePath;
import brileto.sys.BriletoException;
import brileto.sys.BriletoProperties;
import brileto.util.CodeLocationException;
import brileto.util.Command;
import brileto.util.Compile;
import brileto.util.CompileListener;
import brileto.util.CompileResult;
import brileto.util.CompileTarget;

/**
 * {@link brileto.gui.CommandFrame} の一種で、ソースコードのコンパイルを行う。
 * コンパイルの結果は {@link brileto.gui.CompileCodeLocation} の形式で表示される。
 */
public class CompileFrame
    extends CommandFrame
    implements CompileListener
{
    /**
     * 選択されたアイテムの詳細なエラーメッセージ、またはコンパイル対象の
     * 一覧を表示するためのテキストエリア。
     */
    private TextArea errorMessage;
    /**
     * Compile.getInstance に渡す、更新されたものだけをコンパイルするかどうかの指定。
     */
    private boolean compileUpdated;
    /**
     * Stays true until an ERROR result arrives or the command is stopped; start and restart reset
     * it.
     */
    private boolean noError;
    /**
     * Text shown below the list when nothing is selected, naming the files being compiled.
     */
    private String compileList;

    /**
     * {@link brileto.gui.CompileFrame} を {@link brileto.sys.CodePath} に沿って
     * 開き、その上でソースコードのコンパイルを開始する。
     * すでに開かれている場合、その画面でコンパイルを再開する。
     */
    static void openOn(CodePath current, boolean updated) {
        // Frames are looked up by the path's printString, so paths that print alike share one
        // frame.
        CompileFrame frame = find(current);
        if(frame == null) {
            String title = "Compile Frame on: " + current.printString();
            frame = new CompileFrame(current, title, updated);
            frame.start();
            frame.open();
        } else {
            // An existing frame takes the new updated flag and compiles again with it.
            frame.setUpdated(updated);
            frame.show();
            frame.restart();
            frame.requestFocus();
        }
    }

    public void setUpdated(boolean value) {
        compileUpdated = value;
    }

    public CompileFrame(CodePath current, String title, boolean updated) {
        super(current, title, "compilation");
        compileUpdated = updated;
        // Each frame is registered at construction, including copies made by copyCreate, and close
        // removes it.
        frames.put(current.printString(), this);
    }

    protected BriletoMenuBar createMenuBar() {
        return new CompileMenuBar();
    }

    protected Component createListingItems() {
        // The detail area sits below the list, four rows by eighty columns.
        errorMessage = new DTextArea(4, 80);
        errorMessage.setEditable(false);
        Container container = new Panel();
        container.setLayout(new BorderLayout());
        container.add("Center", super.createListingItems());
        container.add("South", errorMessage);
        return container;
    }

    public void start() {
        start(Compile.getInstance(startup, compileUpdated));
    }

    public void start(Command cmnd) {
        Compile compile = (Compile)cmnd;
        noError = true;
        // Pending edits must be accepted first; declining reports that the compilation was
        // aborted.
        if(!acceptWithConfirm()) {
            information("Compilation on " + startup.printString() + " aborted.");
            return;
        }
        compile.setCompileListener(this);
        CompileTarget target = compile.getCompileTarget();
        int count = target.getItemsCount();
        // With nothing to compile, a message is added and no thread is started.
        if(count == 0) {
            addMessage("No source files to be compiled.\n");
            return;
        }
        // With a single target X the text reads "Compile file: X"; with several targets, each name
        // follows "Compile files: " on its own line.
        if(count == 1) {
            compileList = "Compile file: " + target.getItemAt(0);
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("Compile files: ");
            for(int i = 0; i < count; i++) {
                buf.append('\n').append(target.getItemAt(i));
            }
            compileList = buf.toString();
        }
        super.start(compile);
    }

    public void restart() {
        noError = true;
        // restart aborts any running compile and clears the list before the new one starts.
        restart(Compile.getInstance(startup, compileUpdated));
    }

    public void stop() {
        // A stopped compilation never closes the frame automatically.
        noError = false;
        super.stop();
    }

    /**
     * リストを選択された時の処理。ListingFrame.select をオーバーライド定義して、
     * 選択されたアイテムの状態に合わせて errorMessage の表示を更新する。
     */
    protected boolean select(int listIndex) {
        try {
            if(super.select(listIndex)) {
                // Deselecting shows the list of compiled files; selecting an entry shows its
                // detail message.
                if(listIndex == -1) {
                    errorMessage.setText(compileList);
                } else {
                    errorMessage.setText
                        (((CompileCodeLocation)itemAt(listIndex)).detailMessage());
                }
                return true;
            }
            return false;
        } catch(BriletoException e) {
            information(e.getMessage());
            return false;
        }
    }

    /**
     * 状態更新。ExecuteMenuActivity を更新する。
     */
    protected void update() {
        super.update();
        ((CompileMenuBar)menuBar).updateExecuteMenuActivity(startup);
    }

    /**
     * ExecuteMenuActivity を更新するのに利用される。
     */
    public CodePath getExecuteCodePath() {
        return startup;
    }

    /**
     * {@link brileto.gui.CompileFrame} を別の画面として複製する。
     */
    protected ListingFrame copyCreate(CodePath current) {
        String title = "Same elements for: " + current.printString();
        return new CompileFrame(current, title, compileUpdated);
    }

    /**
     * 開かれている {@link brileto.gui.CompileFrame} を CodePath の文字列ごとに保持する。
     */
    private static final Hashtable frames = new Hashtable();

    static protected CompileFrame find(CodePath codePath) {
        if(frames.containsKey(codePath.printString())) {
            return (CompileFrame)frames.get(codePath.printString());
        }
        return null;
    }

    /**
     * autoCloseが有効に設定されていたとき、コンパイルが終了したら画面を閉じる。
     */
    public void finished(Command command, int status) {
        super.finished(command, status);
        // This only happens with AUTO_CLOSE, once the compilation has ended, and when it was not
        // stopped and reported no error. A short pause comes first.
        if(AUTO_CLOSE && noError) {
            try { Thread.sleep(150); }
            catch(InterruptedException e) {}
            close();
        }
    }

    public boolean close() {
        if(!super.close()) { return false; }
        // Removing the entry makes a later openOn on the same path create a new frame.
        frames.remove(startup.printString());
        return true;
    }

    /**
     * 結果を表示する。
     * 概して単純なテキストメッセージの表示と、エラーメッセージの表示の二通りがある。
     */
    public void result(Compile compile, CompileResult result) {
        try {
            if(result.type() == CompileResult.MESSAGE) {
                addMessage(result.message());
            } else {
                // Every non-message result becomes a list item, but only ERROR marks the
                // compilation as failed.
                if(result.type() == CompileResult.ERROR) {
                    noError = false;
                }
                StringBuffer buf = new StringBuffer();
                String filename = result.fileName();
                if(filename != null) {
                    int index = filename.lastIndexOf(File.separatorChar);
                    if(index > 0) {
                        if(filename.toLowerCase().endsWith(".java")) {
                            buf.append
                                (filename.substring(index + 1,
                                                    filename.length() - 5));
                        } else {
                            buf.append(filename.substring(index + 1));
                        }
                    } else {
                        buf.append(filename);
                    }
                    buf.append(':');
                    buf.append(result.line());
                    buf.append(": ");
                }
                buf.append(result.description());
                // The item keeps the full file name, line and offset, an end position of 0, and
                // the compiler message as its detail.
                addItem(new CompileCodeLocation
                        (result.fileName(), result.line(), buf.toString(),
                         result.offset(), 0, result.message()));
                list.reshape();
            }
        } catch(CodeLocationException e) {
            String message = "fail to search location "
                + result.fileName() + ":" + result.line() + ", sorry.\n";
            addMessage(message);
            return;
        }
    }

    /**
     * コンパイルが終了した時点で画面が自動的に閉じるかどうか。
     */
    private static final boolean AUTO_CLOSE =
        "true".equals(BriletoProperties.getString("attribute.compileframe.autoclose"));
}
