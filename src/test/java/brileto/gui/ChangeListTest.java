/*
 * Drives the change list windows through the GUI: accepted edits of Hello.twice are recorded and
 * spawned newest first, and an entry can be accepted again. Change files are opened, merged,
 * overloaded and saved, and a saved creation entry rebuilds a removed class. The browser b and the
 * profile directory prof are shared by all the tests. Each accept adds to the same project's
 * change record, so the tests depend on running in name order.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;

import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;

/**
 * Name order makes the letter prefixes the run order: both a tests run before b, which expects its
 * own accept as the newest entry, and c runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChangeListTest {
    static File prof;
    /**
     * Opened once on cl and left on method int twice(int), so accept always rewrites that method.
     */
    static Browser b;

    /** A fresh profile: no change has been recorded yet. */
    @BeforeClass
    public static void start() throws Exception {
        prof = startSystem("changes");
        ProjectManager pm = project("cl", new String[] {"cl/Hello.java", "package cl;\n\npublic class Hello {\n"
            + "    int twice(int x) {\n        return x * 2;\n    }\n}\n"});
        b = Browser.openOn(pm.getCodePath());
        select(b.pkgList, "cl");
        select(b.clsList, "Hello");
        select(b.mtdList, "int twice(int)");
    }

    static void accept(String body) throws Exception {
        // With body "x << 1" the pane gets "return x << 1;" inside the same signature, so the
        // method can still be selected under its old name.
        ProjectBrowserTest.code(b, "    int twice(int x) {\n        return " + body + ";\n    }\n");
        press(b, "Accept");
    }

    static ChangeListFrame spawnChanges() throws Exception {
        // The Ok answers the confirm dialog; the idle wait and the 300 ms pause let the list fill
        // before the frame is looked up by its title.
        menu(b, "File/spawn changes");
        answer("Ok");
        idle();
        Thread.sleep(300);
        return (ChangeListFrame) frame("Changes on: cl");
    }

    @Test
    public void aChangesOfAProjectWithoutAnyListAfterTheFirstOnes() throws Exception {
        File src = source("none");
        delete(src);
        write(new File(src, "none/A.java"), "package none;\n\nclass A {\n}\n");
        // The settings directory exists but holds no change record, so the first spawn lists
        // nothing.
        new File(src, ".brileto").mkdirs();
        Browser nb = Browser.openOn(SystemManager.createProject("none", src.getPath(), false).getCodePath());
        menu(nb, "File/spawn changes");
        answer("Ok");
        ChangeListFrame empty = (ChangeListFrame) frame("Changes on: none");
        assertEquals(0, empty.list.getItemCount());
        // Only after a rebuild does the project have entries: the count goes from 0 to 2, and the
        // first one carries the package line.
        choose(nb, "Project/rebuild database");
        menu(nb, "File/spawn changes");
        answer("Ok");
        Thread.sleep(500);
        ChangeListFrame f = (ChangeListFrame) frame("Changes on: none");
        assertEquals(2, f.list.getItemCount());
        select(f.list, 0);
        assertTrue(f.getCode(), f.getCode().indexOf("package none;") >= 0);
    }

    @Test
    public void aSpawnedChangesListNewestFirstAndAcceptAppliesAgain() throws Exception {
        accept("x + x");
        accept("x << 1");
        ChangeListFrame f = spawnChanges();
        // Row 0 is the newer x << 1 edit, marked with '!' before the method path; row 1 holds the
        // earlier x + x.
        assertTrue(f.list.getItem(0).indexOf("! cl/cl.Hello#twice(int)") >= 0);
        select(f.list, 1);
        assertTrue(f.getCode(), f.getCode().indexOf("x + x") >= 0);
        // The entry's code is put back into the frame's pane unchanged, so Accept applies x + x
        // again and the browser shows it.
        ProjectBrowserTest.code(f, f.getCode());
        press(f, "Accept");
        idle();
        assertTrue(b.getCode(), b.getCode().indexOf("x + x") >= 0);
        f.close();
    }

    @Test
    public void bChangeFilesOpenLoadSaveAndSpawn() throws Exception {
        accept("2 * x");
        String changes = new File(source("cl"), ".brileto/.changes").getPath();
        menu(Transcript.getTranscript(), "File/open changes");
        answer("Ok", new String[] {changes});
        ChangeListFrame f = (ChangeListFrame) frame("Changes from: " + changes);
        // A file opened this way lists oldest first, so the 2 * x accepted just now is the last
        // row, n - 1.
        int n = f.list.getItemCount();
        assertTrue(n > 0);
        select(f.list, n - 1);
        assertTrue(f.getCode(), f.getCode().indexOf("2 * x") >= 0);

        menu(f, "File/load(merge)");
        answer("Ok", new String[] {changes});
        // Merge appends the file's entries again: n rows become 2n.
        assertEquals(2 * n, f.list.getItemCount());

        String saved = new File(prof, "saved.changes").getPath();
        menu(f, "File/save all");
        answer("Ok", new String[] {saved});
        ChangeListFrame.openOn(saved);
        ChangeListFrame g = (ChangeListFrame) frame("Changes from: " + saved);
        assertEquals(2 * n, g.list.getItemCount());
        select(g.list, 2 * n - 1);
        String newest = g.getCode();

        // Overload replaces the list rather than adding to it, so the count stays 2n, and its
        // first row matches the last row of the same file opened with openOn.
        menu(f, "File/load(overload)");
        answer("Ok", new String[] {saved});
        assertEquals(2 * n, f.list.getItemCount());
        select(f.list, 0);
        assertEquals(newest, f.getCode());

        choose(g, "File/mark all");
        choose(g, "File/spawn marked");
        // Spawning marked entries from a file opens a frame whose title names no project.
        ChangeListFrame h = (ChangeListFrame) frame("Changes on: null");
        select(h.list, 0);
        assertTrue(h.getCode(), h.getCode().indexOf("class Hello") >= 0);
    }

    @Test
    public void cALoadedEntryOfAMissingClassCreatesItFromItsOwnFile() throws Exception {
        choose(b, "Class/new class");
        answer("Ok", new String[] {"Gone"});
        answer("Ok");
        ChangeListFrame f = spawnChanges();
        String saved = new File(prof, "gone.changes").getPath();
        menu(f, "File/save all");
        answer("Ok", new String[] {saved});
        select(b.clsList, "Gone");
        menu(b, "Class/remove class");
        answer("Ok");
        idle();
        menu(f, "File/load(overload)");
        answer("Ok", new String[] {saved});
        int row = 0;
        while (!f.list.getItem(row).endsWith("+ cl/cl.Gone#")) row++;
        select(f.list, row);
        // Selecting that entry asks about the missing class; the next Ok creates it from the
        // entry's own file, and the frame then points at cl/cl.Gone#.
        assertTrue(answer("Ok").indexOf("Class Gone does not exist") >= 0);
        answer("Ok");
        idle();
        assertEquals("cl/cl.Gone#", f.current.printString());
        String made = ProjectBrowserTest.read(new File(source("cl"), "cl/Gone.java"));
        assertTrue(made, made.indexOf("class Gone {") >= 0);
    }
}
