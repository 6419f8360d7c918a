/*
 * Exercises the transcript window: the properties dialog, name checking, the memory monitor,
 * creating and running a plugin, and quitting. The tests share one profile directory, prof, and
 * run in the order of their names. zQuit therefore comes last, since it quits the system and
 * rewrites the profile's .properties. trapExit(true) catches System.exit, so quit and Setup can
 * run inside the test JVM.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import brileto.sys.BriletoProperties;
import brileto.sys.PluginManager;
import brileto.sys.SystemManager;

/**
 * The letter prefixes a, b, c, d and z fix the order of the tests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TranscriptTest {
    static File prof;

    /** A fresh profile without any project; System.exit is caught for quit and Setup. */
    @BeforeClass
    public static void start() throws Exception {
        prof = startSystem("transcript");
        trapExit(true);
    }

    @AfterClass
    public static void stop() {
        // Turns exit trapping off again once all tests have run.
        trapExit(false);
    }

    static Browser browserOn(String name, String[] files) throws Exception {
        Browser b = Browser.openOn(project(name, files).getCodePath());
        idle();
        return b;
    }

    @Test
    public void aPropertiesOpenOnEveryCardAndApply() throws Exception {
        menu(Transcript.getTranscript(), "File/properties");
        Dialog d = dialog();
        String[] cards = {"Font", "Color", "List", "Edit", "Compile", "Grep"};
        for (int i = 0; i < cards.length; i++)
            assertNotNull(cards[i], find(d, Class.forName("brileto.gui.component.TagItem"), null, i));
        java.awt.Container list = (java.awt.Container) find(d, Class.forName("brileto.gui.dialog.AttributePropertiesCard"), null, 0);
        ((java.awt.TextField) find(list, java.awt.TextField.class, null, 1)).setText("x");
        press(d, "Ok");
        assertTrue(answer("Ok").length() > 0);
        assertTrue(d.isShowing());
        ((java.awt.TextField) find(list, java.awt.TextField.class, null, 1)).setText("12");
        java.awt.Container color = (java.awt.Container) find(d, Class.forName("brileto.gui.dialog.ColorPropertiesCard"), null, 0);
        ((java.awt.Choice) find(color, java.awt.Choice.class, null, 1)).select("yellow");
        press(d, "Ok");
        assertFalse(d.isShowing());
        assertEquals(12, BriletoProperties.getInteger("attribute.listing.lines"));
        assertTrue(ProjectBrowserTest.read(new File(prof, ".properties")).indexOf("attribute.listing.lines=12") >= 0);
    }

    @Test
    public void bIllegalNamesAreReportedAndTheDialogStaysOpen() throws Exception {
        menu(Transcript.getTranscript(), "Project/new project");
        // The space makes the name illegal; a modal message names the character, and the
        // new-project dialog still shows afterwards, so it is cancelled.
        answer("Ok", new String[] {"bad name"});
        Dialog message = dialog();
        assertTrue(message.isModal());
        assertTrue(answer("Ok").indexOf("illegal character ' '") >= 0);
        Dialog d = dialog();
        assertTrue(d.isShowing());
        press(d, "Cancel");
    }

    @Test
    public void cMemoryMonitorShowsTheHeap() throws Exception {
        choose(Transcript.getTranscript(), "File/memory monitor");
        Frame m = frame("memory monitor");
        assertNotNull(m);
        // Keeps the monitor showing for a second and a half before hiding it.
        Thread.sleep(1500);
        m.hide();
    }

    @Test
    public void dNewPluginIsCreatedInstalledAndRun() throws Exception {
        // The real PluginCommand source from src/main is copied into a project named sys before
        // the plugin is made.
        project("sys", new String[] {"brileto/sys/PluginCommand.java",
            ProjectBrowserTest.read(new File("src/main/java/brileto/sys/PluginCommand.java"))});
        Browser b = browserOn("plug", new String[] {"plg/Some.java", "package plg;\n\nclass Some {\n}\n"});
        select(b.pkgList, "plg");
        menu(b, "Option/plugins .../NewPlugin");
        // The answers are the class name Hello, then Import, Yes, Install and the command name Hi,
        // which becomes the key plugin.Hi for class plg.Hello.
        answer("Ok", new String[] {"Hello"});
        answer("Import");
        answer("Yes");
        answer("Install");
        answer("Ok", new String[] {"Hi"});
        assertTrue(answer("Ok").indexOf("Installation successfull") >= 0);
        assertEquals("plg.Hello", BriletoProperties.getString("plugin.Hi"));

        select(b.clsList, "Hello");
        select(b.mtdList, "*header*");
        // Importing brileto.sys in the header lets the edited invoke use SystemManager.
        ProjectBrowserTest.code(b, b.getCode() + "import brileto.sys.*;\n");
        press(b, "Accept");
        select(b.mtdList, "void invoke(String,Object,CodePath)");
        // The message is inserted after the first brace of invoke, and isInvocableFor below is
        // switched from false to true.
        ProjectBrowserTest.code(b, b.getCode().replaceFirst("\\{", "{\n        SystemManager.messageln(\"plugin ran on \" + path.printString());"));
        press(b, "Accept");
        select(b.mtdList, "boolean isInvocableFor(String,Object,CodePath)");
        ProjectBrowserTest.code(b, b.getCode().replaceFirst("false", "true"));
        press(b, "Accept");
        press(b, "Sync");
        File plugin = new File(b.current.sourceFileManager().absolutePath());
        // The synced plugin is compiled into target/test-classes before loadPlugins runs.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-d", "target/test-classes", plugin.getPath()));
        PluginManager.loadPlugins();
        Browser again = Browser.openOn(b.current.packageCodePath());
        choose(again, "Option/plugins .../Hi");
        assertTrue(transcriptShows("plugin ran on plug/plg."));
    }

    @Test
    public void zQuitAsksEveryBrowserSavesAndExits() throws Exception {
        Browser one = browserOn("quit1", new String[] {"q1/A.java", "package q1;\n\nclass A {\n    int a() {\n        return 1;\n    }\n}\n"});
        Browser two = browserOn("quit2", new String[] {"q2/B.java", "package q2;\n\nclass B {\n    int b() {\n        return 2;\n    }\n}\n"});
        Browser[] bs = {one, two};
        for (int i = 0; i < 2; i++) {
            select(bs[i].pkgList, i == 0 ? "q1" : "q2");
            select(bs[i].clsList, i == 0 ? "A" : "B");
            // Index 1 is the single method of each class; the edit is left unaccepted, so each
            // browser holds changed text.
            select(bs[i].mtdList, 1);
            ProjectBrowserTest.code(bs[i], bs[i].getCode().replaceFirst("return", "return 10 +"));
        }
        // Deleting .properties lets the end of the test check that quitting writes it again.
        new File(prof, ".properties").delete();
        menu(one, "File/close");
        // Closing a changed browser asks first; Cancel keeps it open, so quit must handle both
        // browsers.
        answer("Cancel");
        menu(Transcript.getTranscript(), "File/quit");
        answer("Quit");
        // Each browser reports its change once and Accept takes it, then "Sync and quit" lists the
        // changed files.
        assertTrue(answer("Accept").indexOf("has been changed") >= 0);
        assertTrue(answer("Accept").indexOf("has been changed") >= 0);
        assertTrue(answer("Sync and quit").indexOf("Following files are changed") >= 0);
        idle();
        assertTrue(new File(prof, ".properties").exists());
        // The edit is on disk, so quitting both accepted and synced it.
        assertTrue(ProjectBrowserTest.read(new File(source("quit2"), "q2/B.java")).indexOf("return 10 + 2") >= 0);
    }
}
