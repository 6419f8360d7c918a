/*
 * Checks grep and cross-reference listings on project gr. Its gp package holds Shape and Circle;
 * its gq package holds User, which calls twice both on a Circle and on a User with two arguments.
 * Listings open as frames titled with the query, and rows waits until the expected number of rows
 * is there. One browser b is shared by all the tests.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.sys.ProjectManager;
import brileto.util.Grep;

public class GrepTest {
    static Browser b;

    @BeforeClass
    public static void start() throws Exception {
        startSystem("grep");
        ProjectManager pm = project("gr", new String[] {
            "gp/Shape.java", "package gp;\n\npublic interface Shape {\n    double area();\n}\n",
            "gp/Circle.java", "package gp;\n\nclass Circle implements Shape {\n"
            + "    public double area() {\n        return 3 * 2.0;\n    }\n\n"
            + "    int twice(int x) {\n        return x * 2;\n    }\n}\n",
            "gq/User.java", "package gq;\n\nimport gp.*;\n\nclass User {\n    Shape s;\n\n"
            + "    User() {\n        this(1);\n    }\n\n    User(int n) {\n    }\n\n"
            + "    int run(Circle c) {\n        return c.twice(3);\n    }\n\n"
            + "    int other(User u) {\n        return u.twice(1, 2);\n    }\n\n"
            + "    int twice(int a, int b) {\n        return a;\n    }\n}\n// User end"});
        b = Browser.openOn(pm.getCodePath());
        idle();
    }

    /** Waits for the listing to have n rows. */
    static void rows(ListingFrame f, int n) throws Exception {
        // Polls up to 10 seconds for at least n rows, then waits 300 ms more so that late extra
        // rows make the exact count fail; the failure message lists the rows.
        for (int i = 0; i < 100 && f.list.getItemCount() < n; i++) Thread.sleep(100);
        Thread.sleep(300);
        assertEquals(java.util.Arrays.asList(f.list.getItems()).toString(), n, f.list.getItemCount());
    }

    @Test
    public void projectGrepListsEachMatchAsTyped() throws Exception {
        select(b.pkgList, "gp");
        menu(b, "Project/grep");
        // The Java literal is the regex x \* 2, which matches Circle's return x * 2 once.
        answer("Ok", new String[] {"x \\* 2"});
        GrepFrame g = (GrepFrame) frame("Occurences of: 'x \\* 2'");
        rows(g, 1);
        java.awt.TextField field = (java.awt.TextField) find(g, java.awt.TextField.class, null, 0);
        field.setText("area");
        // Entering a new pattern in the frame's field greps again: area matches the interface's
        // declaration and Circle's method, two rows.
        post(field, java.awt.Event.ACTION_EVENT, "area");
        rows(g, 2);
        select(g.list, 1);
        assertEquals("area", g.getSelectedCode());
        choose(g, "File/mark all");
        // Mark all prefixes each row with M.
        assertTrue(g.list.getItem(1).startsWith("M "));
    }

    @Test
    public void internalGrepChosenInThePropertiesListsHits() throws Exception {
        choose(b, "Edit/properties");
        java.awt.Dialog d = dialog();
        java.awt.Container card = (java.awt.Container) find(d, Class.forName("brileto.gui.dialog.GrepPropertiesCard"), null, 0);
        ((java.awt.Checkbox) find(card, java.awt.Checkbox.class, null, 1)).setState(true);
        press(d, "Ok");
        try {
            assertTrue(Grep.useInternalGrep);
            select(b.pkgList, "gq");
            menu(b, "Package/grep");
            answer("Ok", new String[] {"twice\\("});
            // twice\( matches three places in User: c.twice(3), u.twice(1, 2) and int twice(int a,
            // int b).
            rows((GrepFrame) frame("Occurences of: 'twice\\('"), 3);
            menu(b, "Package/grep");
            // $ anchors at the line end, so only c.twice(3); matches.
            answer("Ok", new String[] {"twice\\(3\\);$"});
            GrepFrame g = (GrepFrame) frame("Occurences of: 'twice\\(3\\);$'");
            rows(g, 1);
            assertTrue(g.list.getItem(0), g.list.getItem(0).endsWith("c.twice(3);"));
            // An optional byte that is absent still matches, and so does a last line with no line end.
            menu(b, "Package/grep");
            answer("Ok", new String[] {"Shapes? s;"});
            rows((GrepFrame) frame("Occurences of: 'Shapes? s;'"), 1);
            menu(b, "Package/grep");
            answer("Ok", new String[] {"User end"});
            rows((GrepFrame) frame("Occurences of: 'User end'"), 1);
        } finally {
            Grep.useInternalGrep = false;
        }
    }

    @Test
    public void usersAndImplementersOfAClass() throws Exception {
        select(b.pkgList, "gp");
        select(b.clsList, "Shape");
        choose(b, "Class/implementers");
        // Circle is the one implementer of Shape.
        rows((ListingFrame) frame("Implementers of: gr/gp.Shape#"), 1);
        choose(b, "Class/users");
        rows((ListingFrame) frame("Users of: gr/gp.Shape#"), 3);
    }

    @Test
    public void sendersImplementersAndMessagesOfAMethod() throws Exception {
        select(b.pkgList, "gp");
        select(b.clsList, "Circle");
        select(b.mtdList, "int twice(int)");
        choose(b, "Method/senders");
        ListingFrame senders = (ListingFrame) frame("Senders of: int twice(int)");
        rows(senders, 1);
        // Only c.twice(3) sends twice with one argument; u.twice(1, 2) has two and isn't listed.
        assertTrue(senders.list.getItem(0), senders.list.getItem(0).indexOf("c.twice(3)") >= 0);
        choose(b, "Method/implementers");
        // User's twice takes two ints, so Circle's is the one implementer of int twice(int).
        rows((ListingFrame) frame("Implementers of: int twice(int)"), 1);

        select(b.pkgList, "gq");
        select(b.clsList, "User");
        select(b.mtdList, "int run(Circle)");
        // The messages submenu names each call in the method with its argument count; twice(1)
        // from run lists one implementer.
        choose(b, "Method/messages/twice(1)");
        rows((ListingFrame) frame("Implementers of: twice(1)"), 1);
        select(b.mtdList, "User()");
        // this(1) in User() is matched to the one constructor with one parameter, User(int).
        choose(b, "Method/messages/this(1)");
        rows((ListingFrame) frame("Implementers of: this(1)"), 1);
    }
}
