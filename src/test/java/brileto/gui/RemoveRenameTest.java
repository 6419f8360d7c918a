/*
 * Drives the browser and transcript menus through remove and rename commands on small generated
 * projects, then checks the results in the lists, on disk, in the change log and after the project
 * list is read again. Each test builds a project with browserOn, selects list entries, picks a
 * menu item, answers its dialog and calls idle. Pressing Sync comes before any file is read, and
 * restart comes before any check of what was persisted. All tests share the one system started
 * under the "rename" profile, so each uses its own project name.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.sys.ClassManager;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;

public class RemoveRenameTest {
    @BeforeClass
    public static void start() throws Exception {
        startSystem("rename");
    }

    /**
     * Files come as path and content pairs; idle runs before returning so the caller's selections
     * see filled lists.
     */
    static Browser browserOn(String name, String[] files) throws Exception {
        Browser b = Browser.openOn(project(name, files).getCodePath());
        idle();
        return b;
    }

    /** Reads the projects again from the profile, as a new start does. */
    static void restart() throws Exception {
        // readProjects is reached by reflection, so setAccessible must run before invoke; the null
        // receiver means a static method, called with false as its one boolean argument.
        Method m = SystemManager.class.getDeclaredMethod("readProjects", new Class[] {boolean.class});
        m.setAccessible(true);
        m.invoke(null, new Object[] {Boolean.FALSE});
    }

    /**
     * Compiles only the .java files directly in dir, not in subdirectories, and is true when the
     * system compiler returns 0.
     */
    static boolean compiles(File dir) {
        String[] names = dir.list();
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < names.length; i++)
            if (names[i].endsWith(".java")) v.addElement(new File(dir, names[i]).getPath());
        String[] args = new String[v.size()];
        v.copyInto(args);
        return javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, args) == 0;
    }

    /**
     * Tests look in this log for a member key followed by "- " for a removal or "= " for a rename.
     */
    static String changes(String project) throws Exception {
        return ProjectBrowserTest.read(new File(source(project), ".brileto/.changes"));
    }

    @Test
    public void methodsAreRemovedAndRenamedThroughJavadoc() throws Exception {
        Browser b = browserOn("rm", new String[] {"rm/A.java", "package rm;\n\npublic class A {\n"
            + "    /** Twice (doubled). */\n    int twice(int x) {\n        return x * 2;\n    }\n\n"
            + "    int gone() {\n        return twice(1);\n    }\n}\n"});
        select(b.pkgList, "rm");
        select(b.clsList, "A");
        // gone is removed first, so twice has no caller left when it is renamed.
        select(b.mtdList, "int gone()");
        menu(b, "Method/remove method");
        answer("Ok");
        idle();
        select(b.mtdList, "int twice(int)");
        menu(b, "Method/rename method");
        answer("Ok", new String[] {"double"});
        idle();
        // Only one method remains, yet it is at index 1, so the method list keeps one entry ahead
        // of the methods.
        assertEquals("int double(int)", b.mtdList.getItem(1));
        press(b, "Sync");
        File dir = new File(source("rm"), "rm");
        String a = ProjectBrowserTest.read(new File(dir, "A.java"));
        // The javadoc must still sit right above the declaration, with the same indentation, after
        // the name changes.
        assertTrue(a, a.indexOf("/** Twice (doubled). */\n    int double(int x)") >= 0);
        assertFalse(a.indexOf("gone") >= 0);
        assertTrue(changes("rm").indexOf("rm/rm.A#gone()\n- ") >= 0);
        assertTrue(changes("rm").indexOf("rm/rm.A#double(int)\n= ") >= 0);
        // Reading the projects again shows that the new prototype was saved, not only held in
        // memory.
        restart();
        ClassManager cm = SystemManager.findProject("rm").findPackage("rm").findClass("A");
        assertNotNull(cm.findMethodByPrototype("int double(int)"));
    }

    @Test
    public void classesAreRemovedAndRenamedPastTheirJavadoc() throws Exception {
        // A's javadoc contains both "class" and "B", so removing B and renaming A must leave that
        // comment untouched.
        Browser b = browserOn("rc", new String[] {
            "rc/A.java", "package rc;\n\n/** A class that is not a class of B. */\npublic class A {\n    A() {\n    }\n}\n",
            "rc/B.java", "package rc;\n\nclass B {\n}\n"});
        select(b.pkgList, "rc");
        select(b.clsList, "B");
        menu(b, "Class/remove class");
        answer("Ok");
        idle();
        select(b.clsList, "A");
        menu(b, "Class/rename class");
        answer("Ok", new String[] {"C"});
        idle();
        assertEquals("C", b.clsList.getItem(0));
        assertEquals(1, b.clsList.getItemCount());
        press(b, "Sync");
        File dir = new File(source("rc"), "rc");
        String c = ProjectBrowserTest.read(new File(dir, "C.java"));
        assertTrue(c, c.indexOf("/** A class that is not a class of B. */\npublic class C {") >= 0);
        // The constructor is renamed along with the class.
        assertTrue(c, c.indexOf("    C() {") >= 0);
        // B.java goes with the removal and A.java with the rename, which writes C.java instead.
        assertFalse(new File(dir, "A.java").exists() || new File(dir, "B.java").exists());
        // Compiling succeeds only if the class and constructor names agree with the new file name.
        assertTrue(compiles(dir));
        restart();
        assertNotNull(SystemManager.findProject("rc").findPackage("rc").findClass("C"));
    }

    @Test
    public void packagesAreRemovedAndRenamed() throws Exception {
        Browser b = browserOn("rp", new String[] {
            "rp/one/A.java", "package rp.one;\n\npublic class A {\n}\n",
            "rp/two/B.java", "package rp.two;\n\npublic class B {\n}\n"});
        select(b.pkgList, "rp.two");
        menu(b, "Package/remove package");
        answer("Ok");
        idle();
        select(b.pkgList, "rp.one");
        menu(b, "Package/rename package");
        answer("Ok", new String[] {"rp.uno"});
        idle();
        assertEquals("rp.uno", b.pkgList.getItem(0));
        assertEquals(1, b.pkgList.getItemCount());
        press(b, "Sync");
        // The renamed package is read from rp/uno, so the rename moves the directory as well as
        // changing the package line.
        File dir = new File(source("rp"), "rp/uno");
        assertTrue(ProjectBrowserTest.read(new File(dir, "A.java")).indexOf("package rp.uno;") >= 0);
        assertTrue(compiles(dir));
        restart();
        assertNotNull(SystemManager.findProject("rp").findPackage("rp.uno").findClass("A"));
        // After the reread, the removed package is no longer found.
        assertNull(SystemManager.findProject("rp").findPackage("rp.two"));
    }

    @Test
    public void projectsAreRenamedAndRemovedFromTheTranscript() throws Exception {
        // Top.java lies at the root, in the default package, which the project lists as "@pb"
        // after the rename.
        Browser b = browserOn("pa", new String[] {"Top.java", "public class Top {\n}\n"});
        b.close();
        // Transcript project menus carry one entry per project, named after it.
        menu(Transcript.getTranscript(), "Project/rename project/pa");
        answer("Ok", new String[] {"pb"});
        idle();
        assertNotNull(menuItem(Transcript.getTranscript(), "Project/spawn pb"));
        restart();
        ProjectManager pb = SystemManager.findProject("pb");
        assertNotNull(pb.findPackage("@pb").findClass("Top"));
        menu(Transcript.getTranscript(), "Project/remove project/pb");
        answer("Ok");
        idle();
        // The removal holds both at once and after the profile is read again.
        assertNull(SystemManager.findProject("pb"));
        restart();
        assertNull(SystemManager.findProject("pb"));
    }
}
