/*
 * Covers the project browser end to end: creating a project, moving through packages, classes and
 * methods, accepting and syncing code, creating code from menus, spawning related windows, and
 * reading files changed outside. Most tests build a project named after themselves from HELLO with
 * browserOn, so their state stays apart. Files are read back with read and compiled with the
 * system javac to show the synced text is valid Java. code, enter and read are also used by the
 * other GUI tests.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.sys.ProjectManager;
import brileto.util.CodeConverter;
import brileto.sys.BriletoFile;

public class ProjectBrowserTest {
    static File prof;

    static final String HELLO = "package PKG;\n\n/** A greeting. */\npublic class Hello {\n    int count;\n\n"
        + "    public static void main(String[] args) {\n        System.out.println(\"hello\");\n    }\n\n"
        + "    int twice(int x) {\n        return x * 2;\n    }\n}\n";

    @BeforeClass
    public static void start() throws Exception {
        prof = startSystem("browser");
    }

    /** A project of its own for each test: package name holds class Hello. */
    static Browser browserOn(String name) throws Exception {
        return browserOn(name, null, null);
    }

    /** The same, with one more source file. */
    static Browser browserOn(String name, String path, String text) throws Exception {
        // With a path, the project gets a second file, given as path and text, beside Hello.
        ProjectManager pm = project(name, path == null
            ? new String[] {name + "/Hello.java", HELLO.replaceFirst("PKG", name)}
            : new String[] {name + "/Hello.java", HELLO.replaceFirst("PKG", name), path, text});
        Browser b = Browser.openOn(pm.getCodePath());
        idle();
        return b;
    }

    /** Puts text into the code pane of the frame, on the event thread as typing does. */
    static void code(final BriletoFrame f, final String text) throws Exception {
        // invokeAndWait returns only once the code is in the pane, so the next step sees it.
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                f.codeData.replaceCode(text);
            }
        });
    }

    /** Enters the path in the location field of the browser, and waits for the browser to take it. */
    static void enter(Browser b, String path) throws Exception {
        b.codePathField.setText(path);
        // The text alone isn't acted on; the posted action event enters it, as Enter would.
        post(b.codePathField, java.awt.Event.ACTION_EVENT, path);
        idle();
        Thread.sleep(500);
    }

    static String read(File f) throws Exception {
        return CodeConverter.toString(BriletoFile.create(f.getPath()));
    }

    @Test
    public void newProjectScansItsDirectoryAndOpensABrowser() throws Exception {
        File src = source("fresh");
        delete(src);
        write(new File(src, "fresh/Hello.java"), HELLO.replaceFirst("PKG", "fresh"));
        menu(Transcript.getTranscript(), "Project/new project");
        // Checkbox 0 of the dialog is ticked before the name and directory are given.
        check(0, true);
        answer("Ok", new String[] {"fresh", src.getPath()});
        // The next question is answered with Home directory; afterwards the profile's .projects
        // lists the name and the path.
        answer("Home directory");
        idle();
        Browser b = (Browser) frame("fresh/ - Project Browser");
        assertNotNull(b);
        assertEquals("fresh", b.pkgList.getItem(0));
        assertTrue(read(new File(prof, ".projects")).indexOf("fresh " + src.getPath()) >= 0);
        choose(Transcript.getTranscript(), "Project/spawn fresh");
        assertNotNull(menuItem(Transcript.getTranscript(), "Project/remove project/fresh"));
    }

    @Test
    public void browserListsFollowEachOtherAndShowCode() throws Exception {
        Browser b = browserOn("browse");
        select(b.pkgList, "browse");
        select(b.clsList, "Hello");
        // The class's method list starts with a *header* row that shows the class's own code.
        assertEquals("*header*", b.mtdList.getItem(0));
        assertTrue(b.getCode().indexOf("public class Hello") >= 0);
        select(b.mtdList, "int twice(int)");
        assertTrue(b.getCode().indexOf("return x * 2;") >= 0);
        assertEquals("browse/browse.Hello#twice(int)", b.current.printString());
        // A path typed in the location field is gone to; one of an unknown project leaves the browser where it is.
        enter(b, "//here/browse/browse.Hello#main");
        assertTrue(b.mtdList.getSelectedItem(), b.mtdList.getSelectedItem().indexOf("main") >= 0);
        enter(b, "browse/browse.Hello#main");
        enter(b, "nosuch/browse.Hello#");
        assertEquals("browse/browse.Hello#main(String[])", b.current.printString());
        assertEquals("browse/browse.Hello#main(String[])", b.codePathField.getText());
        select(b.mtdList, "int twice(int)");
        select(b.mtdList, "*header*");
        assertTrue(b.getCode().indexOf("package browse;") >= 0);

        // The History menu keeps the paths browsed, and choosing one selects twice again.
        choose(b, "History/browse/browse.Hello#twice(int)");
        assertEquals("int twice(int)", b.mtdList.getSelectedItem());

        choose(b, "Option/hide class methods");
        // Hiding class methods leaves two rows; the second choice shows them again.
        assertEquals(2, b.mtdList.getItemCount());
        choose(b, "Option/hide class methods");
        choose(b, "Method/order/sort by method name");
        // Sorting by name shows rows as name then ': type', and stores 1 under the project's
        // method order property.
        assertEquals("main(String[]) : void", b.mtdList.getItem(1));
        assertEquals("1", brileto.sys.BriletoProperties.getString("attribute.browsing.order.method.browse"));

        Transcript.getTranscript().hide();
        // Raise transcript shows a hidden transcript, and the transcript's Frame menu shows a
        // hidden browser.
        choose(b, "File/raise transcript");
        assertTrue(Transcript.getTranscript().isShowing());
        b.hide();
        choose(Transcript.getTranscript(), "Frame/browse/ - Project Browser");
        assertTrue(b.isShowing());
    }

    @Test
    public void acceptedCodeIsSyncedIntoTheFileAndCompiles() throws Exception {
        Browser b = browserOn("edit");
        select(b.pkgList, "edit");
        select(b.clsList, "Hello");
        select(b.mtdList, "int twice(int)");
        code(b, "    int twice(int x) {\n        return x + x;\n    }\n");
        press(b, "Accept");
        // Sync writes the accepted method into Hello.java, which then compiles.
        press(b, "Sync");
        File file = new File(b.current.sourceFileManager().absolutePath());
        assertTrue(read(file).indexOf("return x + x;") >= 0);
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, file.getPath()));

        code(b, "    int twice(int x) {\n        return 0;\n    }\n");
        select(b.mtdList, "*header*");
        // Leaving an edit that was not accepted asks first; Reset drops it, so the method still
        // shows x + x.
        assertTrue(answer("Reset").indexOf("has been changed") >= 0);
        idle();
        select(b.mtdList, "int twice(int)");
        assertTrue(b.getCode().indexOf("return x + x;") >= 0);
    }

    @Test
    public void menusCreatePackagesClassesAndMethods() throws Exception {
        Browser b = browserOn("create");
        choose(b, "Package/new package");
        answer("Ok", new String[] {"create.made"});
        // The new package becomes the current one.
        assertEquals("create.made", b.current.packageName());
        choose(b, "Class/new class");
        answer("Ok", new String[] {"Made"});
        // Class creation asks a second question about the filename, answered Ok.
        assertTrue(answer("Ok").indexOf("filename for the class Made") >= 0);
        choose(b, "Class/new interface");
        answer("Ok", new String[] {"Able"});
        answer("Ok");
        // Made and Able are the two classes of the new package.
        assertEquals(2, b.clsList.getItemCount());
        select(b.clsList, "Made");
        choose(b, "Method/new method");
        answer("Ok", new String[] {"void", "run"});
        press(b, "Accept");
        choose(b, "Method/new constructor");
        // The null keeps the first field as it is; the parameters become int n.
        answer("Ok", new String[] {null, "int n"});
        assertTrue(b.getCode().indexOf("Made(int n) {") >= 0);
        press(b, "Accept");
        // Set prototype fills the pane with toString, which Accept adds as a method.
        choose(b, "Method/set prototype/public String toString()");
        press(b, "Accept");
        choose(b, "Method/change order");
        Dialog order = dialog();
        java.awt.List rows = (java.awt.List) find(order, java.awt.List.class, null, 0);
        // Choosing rows 0 and 2 in the order dialog puts toString ahead of run in the synced file.
        select(rows, 0);
        select(rows, 2);
        press(order, "Ok");
        press(b, "Sync");
        File dir = new File(b.current.packageManager().absolutePath());
        String made = read(new File(dir, "Made.java"));
        assertTrue(made, made.indexOf("toString") < made.indexOf("void run()"));
        assertTrue(read(new File(dir, "Able.java")).indexOf("interface Able") >= 0);
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null,
            new File(dir, "Made.java").getPath(), new File(dir, "Able.java").getPath()));
    }

    @Test
    public void navigationOpensSpawnHierarchyLineAndFileWindows() throws Exception {
        Browser b = browserOn("nav", "nav/Sub.java",
            "package nav;\n\nclass Sub extends Hello {\n    int twice(int x) {\n        return 0;\n    }\n}\n");
        select(b.pkgList, "nav");
        select(b.clsList, "Sub");
        select(b.mtdList, "int twice(int)");
        choose(b, "Method/spawn");
        assertNotNull(frame("nav/nav.Sub#twice(int) - Method Browser"));
        choose(b, "Method/hierarchy");
        HierarchyBrowser h = (HierarchyBrowser) frame("Hierarchy Browser on: int twice(int)");
        Thread.sleep(1000);
        // The method hierarchy lists Hello's twice, which Sub's overrides, in row 1.
        assertEquals("nav/nav.Hello#twice(int)", h.mtdList.getItem(1));
        choose(b, "Class/hierarchy");
        h = (HierarchyBrowser) frame("Hierarchy Browser on: nav.Sub");
        Thread.sleep(1000);
        assertEquals("nav/nav.Hello#", h.clsList.getItem(1));

        choose(b, "File/go to line");
        LocationFrame lf = (LocationFrame) frame("Location Frame on: nav/nav.Sub#twice(int)");
        lf.inputField.setText("Hello.java:12");
        post(lf.inputField, java.awt.Event.ACTION_EVENT, "");
        idle();
        assertEquals("nav/nav.Hello#twice(int)", lf.current.printString());
        choose(b, "File/spawn file");
        assertNotNull(frame("Source File 'Sub.java'"));

        // A rebuild brings every open frame in the project to the new database, with no message.
        choose(b, "Project/rebuild database");
        Thread.sleep(1000);
        // The spawned method browser keeps its path, and its package is the very object the
        // rebuilt project returns for nav.
        BriletoFrame m = (BriletoFrame) frame("nav/nav.Sub#twice(int) - Method Browser");
        assertEquals("nav/nav.Sub#twice(int)", m.current.printString());
        assertSame(b.current.projectManager().findPackage("nav"), m.current.packageManager());
        java.awt.Window[] ws = java.awt.Window.getWindows();
        // No dialog may be showing; a failure prints the window's labels.
        for (int i = 0; i < ws.length; i++) assertFalse(labels(ws[i]), ws[i] instanceof Dialog && ws[i].isShowing());
    }

    @Test
    public void syncDatabaseReadsFilesChangedOutside() throws Exception {
        Browser b = browserOn("outside");
        select(b.pkgList, "outside");
        File dir = new File(b.current.packageManager().absolutePath());
        // The file gains thrice before twice and a trailing comment, More is added beside it, and
        // a rebuild reads both.
        write(new File(dir, "Hello.java"), HELLO.replaceFirst("PKG", "outside").replace("}\n$", "")
            .replace("    int twice", "    int thrice(int x) {\n        return 3 * x;\n    }\n\n    int twice")
            + "// trailing\n");
        write(new File(dir, "More.java"), "package outside;\n\nclass More {\n}\n");
        choose(b, "Package/rebuild database");
        Thread.sleep(1000);
        select(b.clsList, "Hello");
        // Hello lists four method rows, one more than the three of the original file, and the
        // package lists two classes.
        assertEquals(4, b.mtdList.getItemCount());
        assertEquals(2, b.clsList.getItemCount());

        write(new File(dir, "Hello.java"), HELLO.replaceFirst("PKG", "outside"));
        new File(dir, "More.java").delete();
        // After the file is put back and More deleted, sync database drops thrice.
        choose(b, "File/sync database");
        select(b.mtdList, "int twice(int)");
        assertEquals(3, b.mtdList.getItemCount());
        code(b, "    int twice(int x) {\n        return x << 1;\n    }\n");
        press(b, "Accept");
        press(b, "Sync");
        String synced = read(new File(dir, "Hello.java"));
        assertTrue(synced.indexOf("x << 1") >= 0);
        // Sync rewrites the file from the browser's own copy, so the trailing comment written
        // outside is gone.
        assertFalse(synced.indexOf("trailing") >= 0);
        choose(b, "Package/rebuild database");
        Thread.sleep(1000);
        // A rebuild also drops More, leaving Hello alone.
        assertEquals(1, b.clsList.getItemCount());
    }
}
