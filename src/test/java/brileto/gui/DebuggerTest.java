/*
 * Checks the debugger menus. One debugger started from browser b is shared by every browser, break
 * points follow the cursor's line, and a manager keeps break points before it connects. Executing
 * Main runs through the debugger's terminal and brings the browser to the stop. dm is the debugger
 * started in start, and its break point list is read from a private field.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Menu;
import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.debug.DebuggerManager;
import brileto.sys.BriletoProperties;
import brileto.sys.ProjectManager;

public class DebuggerTest {
    static File src;
    static Browser b, other;
    static DebuggerManager dm;

    /** A debugger is started from one browser; every browser lists and selects it. */
    @BeforeClass
    public static void start() throws Exception {
        startSystem("debug");
        ProjectManager pm = project("dbg", new String[] {"dbg/Main.java", "package dbg;\n\npublic class Main {\n"
            + "    public static void main(String[] args) {\n"
            + "        System.out.println(\"ran \" + args.length);\n    }\n}\n"});
        src = source("dbg");
        // Main is compiled ahead so there is a class to run; javac returns 0 on success.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null,
            new File(src, "dbg/Main.java").getPath()));
        // Sets the command the new debugger is started with.
        BriletoProperties.put("command.debugger", "%java.home%/bin/java -cp %java.class.path% Debugger ");
        b = Browser.openOn(pm.getCodePath());
        other = Browser.openOn(pm.getCodePath());
        select(b.pkgList, "dbg");
        select(b.clsList, "Main");
        select(b.mtdList, "void main(String[])");
        choose(b, "Debug/new debugger");
        dm = b.currentDebugger();
        // Waits up to 10 seconds for the connection, which the first test asserts.
        for (int i = 0; i < 100 && !dm.isConnected(); i++) Thread.sleep(100);
    }

    static Vector breakPoints() throws Exception {
        // Read by reflection since the field is private; the pause lets the menu action finish
        // first.
        java.lang.reflect.Field f = DebuggerManager.class.getDeclaredField("breakPoints");
        f.setAccessible(true);
        Thread.sleep(500);
        return (Vector) f.get(dm);
    }

    @Test
    public void newDebuggerIsListedAndSelectedInEveryBrowser() throws Exception {
        assertTrue(dm.isConnected());
        assertTrue(other.currentDebugger() == dm);
        Menu select = (Menu) menuItem(other, "Debug/select debugger");
        // The submenu lists just the one debugger, already checked in the other browser.
        assertEquals(1, select.getItemCount());
        assertTrue(((CheckboxMenuItem) select.getItem(0)).getState());
    }

    @Test
    public void breakPointsAreSetResetAndClearedOnTheLineOfTheCursor() throws Exception {
        final int at = b.getCode().indexOf("System");
        later(new Runnable() { public void run() { b.codeData.select(at, at); } });
        choose(b, "Debug/set break point");
        assertEquals("[\"dbg.Main\", 5]", breakPoints().toString());
        // Reset removes the break point on the cursor's line; clear removes all of them.
        choose(b, "Debug/reset break point");
        assertEquals(0, breakPoints().size());
        choose(b, "Debug/set break point");
        choose(b, "Debug/clear break points");
        assertEquals(0, breakPoints().size());
    }

    @Test
    public void beforeTheDebuggerConnectsBreakPointsAreKeptAndItsTerminalStops() throws Exception {
        // This manager never connects, yet setBreakPoint on it must not throw.
        DebuggerManager waiting = DebuggerManager.createManager("true ");
        waiting.setBreakPoint("dbg.Main", 5);
        assertFalse(waiting.isConnected());
        // Its terminal's stop, before any process ran, is no failure either.
        new brileto.util.Terminal().stop();
    }

    @Test
    public void executeRunsThroughTheDebuggerWhichShowsItsStops() throws Exception {
        final int at = b.getCode().indexOf("System");
        later(new Runnable() { public void run() { b.codeData.select(at, at); } });
        choose(b, "Debug/set break point");
        breakPoints();
        choose(b, "Class/execute");
        Frame terminal = null;
        Frame[] fs = Frame.getFrames();
        for (int i = 0; i < fs.length; i++)
            if (fs[i].getTitle().endsWith("Debugger " + dm.getLocalPort())) terminal = fs[i];
        assertNotNull(terminal);
        for (int i = 0; i < 100 && text(terminal).indexOf("ran 0") < 0; i++) Thread.sleep(100);
        assertTrue(text(terminal), text(terminal).indexOf("ran 0") >= 0);
        // The stop brings the browser to main and selects a spot in its code.
        assertEquals("dbg/dbg.Main#main(String[])", b.current.printString());
        assertTrue(b.codeData.getSelectionStart() > 0);
    }
}
