/*
 * Exercises compiling and running from the browser. A failing class is listed by its error and
 * recompiled after a fix made in its compile frame, and main runs in a terminal that takes input.
 * A long javac run is stopped, and an applet opens in an external viewer. All tests share browser
 * b on project ce and its source directory src; the stop test selects ce again so the others find
 * their package selected.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.sys.ProjectManager;

public class CompileExecuteTest {
    static File prof, src;
    static Browser b;

    @BeforeClass
    public static void start() throws Exception {
        prof = startSystem("compile");
        // The sources of the JDK, browsed as a project of their own, tell which classes are applets.
        project("jdk", new String[] {
            "java/applet/Applet.java", "package java.applet;\n\npublic class Applet extends java.awt.Panel {\n}\n",
            "java/awt/Panel.java", "package java.awt;\n\npublic class Panel {\n}\n"});
        // Bad refers to an undeclared y on its fifth line, which is the error the compile test
        // looks for; Hub's field pulls in the generated gen chain.
        ProjectManager pm = project("ce", new String[] {
            "ce/Main.java", "package ce;\n\npublic class Main {\n"
            + "    public static void main(String[] args) throws Exception {\n"
            + "        System.out.println(\"args \" + args.length);\n"
            + "        System.out.println(\"read \" + new java.io.BufferedReader(new java.io.InputStreamReader(System.in)).readLine());\n"
            + "    }\n}\n",
            "ce/Show.java", "package ce;\n\npublic class Show extends java.applet.Applet {\n"
            + "    public void init() {\n        add(new java.awt.Label(\"shown\"));\n    }\n}\n",
            "ce/Bad.java", "package ce;\n\npublic class Bad {\n"
            + "    int twice(int x) {\n        return y * 2;\n    }\n}\n",
            "hub/Hub.java", "package hub;\n\npublic class Hub {\n    gen.C0 first;\n}\n"});
        src = source("ce");
        b = Browser.openOn(pm.getCodePath());
        select(b.pkgList, "ce");
    }

    static CompileFrame compiled(String title) throws Exception {
        CompileFrame f = (CompileFrame) frame(title);
        // Polls every 100 ms, up to 200 times (20 seconds), for the end message, and returns the
        // frame either way so the caller's assertion sees its messages.
        for (int i = 0; i < 200 && f.getMessages().indexOf("compilation ended") < 0; i++) Thread.sleep(100);
        idle();
        return f;
    }

    /** Compiles the class, then selects it again so that its execute items are brought up to date. */
    static void compileClass(String name) throws Exception {
        select(b.clsList, name);
        choose(b, "Class/compile");
        compiled("Compile Frame on: ce/ce." + name + "#");
        select(b.clsList, "Bad");
        select(b.clsList, name);
        Thread.sleep(500);
    }

    @Test
    public void compileListsErrorsAndRecompilesAfterTheFix() throws Exception {
        // A class that failed to compile can be compiled again from its frame.
        select(b.clsList, "Bad");
        choose(b, "Class/compile");
        // After a failed compile, the frame's own Class/compile item stays enabled.
        assertTrue(menuItem(compiled("Compile Frame on: ce/ce.Bad#"), "Class/compile").isEnabled());
        choose(b, "Package/compile");
        CompileFrame f = compiled("Compile Frame on: ce/ce.");
        assertTrue(f.getMessages(), f.list.getItem(0).indexOf("Bad:5:") >= 0);
        select(f.list, 0);
        // Selecting the error row moves the frame to the method holding it, whose code is then
        // fixed and accepted there.
        assertEquals("ce/ce.Bad#twice(int)", f.current.printString());
        ProjectBrowserTest.code(f, "    int twice(int x) {\n        return x * 2;\n    }\n");
        press(f, "Accept");
        choose(f, "File/recompile");
        f = compiled("Compile Frame on: ce/ce.");
        // Waits up to 10 seconds for the class file, which may appear after the end message.
        for (int i = 0; i < 100 && !new File(src, "ce/Bad.class").exists(); i++) Thread.sleep(100);
        assertFalse(f.getMessages().indexOf("Bad:5:") >= 0);
        assertTrue(f.getMessages(), new File(src, "ce/Bad.class").exists());
    }

    @Test
    public void executeRunsMainInATerminal() throws Exception {
        compileClass("Main");
        assertTrue(menuItem(b, "Class/execute").isEnabled());
        // Main is no applet, so the HTML item is off.
        assertFalse(menuItem(b, "Class/execute with HTML").isEnabled());
        menu(b, "Class/execute with args");
        answer("Ok", new String[] {"a b"});
        // With args "a b" the program prints "args 2"; the text posted to the terminal's field
        // becomes its input line, printed back as "read hello".
        Frame t = frame("Execution: ce.Main");
        java.awt.TextField input = (java.awt.TextField) find(t, java.awt.TextField.class, null, 0);
        input.setText("hello");
        post(input, java.awt.Event.ACTION_EVENT, "hello");
        for (int i = 0; i < 50 && text(t).indexOf("read hello") < 0; i++) Thread.sleep(100);
        assertTrue(text(t), text(t).indexOf("args 2\n") >= 0 && text(t).indexOf("read hello") >= 0);
    }

    @Test
    public void stopDuringACompileReportsItAborted() throws Exception {
        // hub.Hub draws in a chain of 2,000 classes, so javac is still running when it is stopped.
        for (int i = 0; i < 2000; i++)
            write(new File(src, "gen/C" + i + ".java"), "package gen;\n\npublic class C" + i + " {\n    C" + (i + 1) + " next;\n}\n");
        // Each C i refers to C i+1 and C2000 ends the chain, so compiling Hub reaches gen.C0
        // through gen.C2000.
        write(new File(src, "gen/C2000.java"), "package gen;\n\npublic class C2000 {\n}\n");
        select(b.pkgList, "hub");
        select(b.clsList, "Hub");
        choose(b, "Class/compile");
        CompileFrame f = (CompileFrame) frame("Compile Frame on: ce/hub.Hub#");
        // One second in, javac is expected to still be running when stop is chosen.
        Thread.sleep(1000);
        choose(f, "File/stop");
        // Waits up to 10 seconds for either end message; only "aborted" passes the assertion.
        for (int i = 0; i < 100 && f.getMessages().indexOf("compilation a") < 0 && f.getMessages().indexOf("compilation e") < 0; i++) Thread.sleep(100);
        select(b.pkgList, "ce");
        assertTrue(f.getMessages(), f.getMessages().indexOf("compilation aborted") >= 0);
    }

    /** Waits until X has more applet viewers on ce.Show than n, and returns their number; -1 counts at once. */
    static int viewersPast(int n) throws Exception {
        // The sleep sits in the update part, so the first count is taken at once.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            String out = new String(Runtime.getRuntime().exec(new String[] {"xdotool", "search", "--name", "Applet Viewer: ce.Show"})
                .getInputStream().readAllBytes()).trim();
            // An empty output would split into one empty string, so it is counted as 0 explicitly;
            // two window ids on two lines count 2.
            int count = out.length() == 0 ? 0 : out.split("\n").length;
            if (n < 0 || count > n) return count;
        }
        // After 100 tries the execution frame's text becomes the failure message.
        throw new AssertionError(text(frame("Execution: ce.Show")));
    }

    @Test
    public void executeShowsAnAppletInTheViewer() throws Exception {
        compileClass("Show");
        assertTrue(menuItem(b, "Class/execute with HTML").isEnabled());
        // Open viewers are counted first, so windows that are already open don't satisfy the wait.
        int shown = viewersPast(-1);
        menu(b, "Class/execute");
        // The first execute reports a temporary directory in a dialog, then writes a page named
        // after the class and a running number under the profile's .tmp.
        assertTrue(answer("Ok").indexOf("Created temporaly directory") >= 0);
        idle();
        assertTrue(new File(prof, ".tmp/ce.Show.0.html").exists());
        shown = viewersPast(shown);
        // Execute with HTML offers the page beside the source, and Ok takes it.
        write(new File(src, "ce/Show.html"), "<applet code=ce.Show width=320 height=140></applet>\n");
        menu(b, "Class/execute with HTML");
        answer("Ok");
        // Waits for one more viewer than the plain execute left open.
        viewersPast(shown);
    }
}
