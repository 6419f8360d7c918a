/*
 * Drives the code editor with key events and menus: typing and undo, Emacs-style moves, kills and
 * yanks, the expression scanners, incremental search, the clipboard, search and replace, macros,
 * editor properties and dialog text fields. Each GUI test opens a browser on a project of its own,
 * named after the test, so one test's edits don't reach another. Only the properties test changes
 * shared static settings, and it puts them back.
 */
package brileto.gui;

import static brileto.BriletoTestSystem.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import brileto.lang.BackwardExpression;
import brileto.lang.DescriptionException;
import brileto.lang.ForwardExpression;
import brileto.sys.ProjectManager;

public class EditorTest {
    static File prof;

    @BeforeClass
    public static void start() throws Exception {
        prof = startSystem("editor");
    }

    /** A browser on method int twice(int) of a project of its own, and its code pane. */
    static Browser browserOn(String name) throws Exception {
        // The method's body is the single line return x * 2;, which the tests locate by text
        // rather than by fixed offsets.
        ProjectManager pm = project(name, new String[] {name + "/Hello.java", "package " + name
            + ";\n\npublic class Hello {\n    int twice(int x) {\n        return x * 2;\n    }\n}\n"});
        Browser b = Browser.openOn(pm.getCodePath());
        select(b.pkgList, name);
        select(b.clsList, "Hello");
        select(b.mtdList, "int twice(int)");
        return b;
    }

    static TextArea pane(Browser b) {
        // The first TextArea in the browser is taken as the code pane.
        return (TextArea) find(b, TextArea.class, null, 0);
    }

    static void caret(final TextArea t, final int pos) throws Exception {
        // The caret is moved on the event thread, and idle waits for that before keys are sent.
        later(new Runnable() { public void run() { t.select(pos, pos); } });
        idle();
    }

    @Test
    public void typedCharactersAndBackspaceChangeTheTextOnce() throws Exception {
        Browser b = browserOn("typing");
        TextArea t = pane(b);
        // end lands just after the 2 of "x * 2;", so typed text goes before the semicolon.
        int end = t.getText().indexOf("2;") + 1;
        caret(t, end);
        type(t, "00");
        // Typing 00 and then a backspace leaves 20.
        key(t, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertTrue(t.getText(), t.getText().indexOf("return x * 20;") >= 0);
        // Undo first restores the deleted 0 (200), then takes back both typed 0s as one step (2).
        ctrl(t, '/');
        assertTrue(t.getText(), t.getText().indexOf("return x * 200;") >= 0);
        ctrl(t, '/');
        assertTrue(t.getText(), t.getText().indexOf("return x * 2;") >= 0);
        // The caret sits four blanks into the eight-blank indent; backspace removes all four
        // before it, leaving the line indented by four.
        caret(t, line(t, "        return") + 4);
        key(t, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertTrue(t.getText(), t.getText().indexOf("\n    return x * 2;") >= 0);
    }

    static int line(TextArea t, String s) {
        return t.getText().indexOf(s);
    }

    @Test
    public void cursorMovesKillYankAndUndoOfKills() throws Exception {
        Browser b = browserOn("kill");
        TextArea t = pane(b);
        caret(t, line(t, "x * 2"));
        ctrl(t, 'e');
        // ctrl-e goes to the end of the line, just past the semicolon.
        assertEquals(line(t, ";\n    }") + 1, t.getSelectionStart());
        ctrl(t, 'a');
        ctrl(t, 'f');
        // ctrl-a goes to the start of the line, the first of its eight blanks, and ctrl-f one
        // character on.
        assertEquals(line(t, "        return") + 1, t.getSelectionStart());
        // These moves are only sent, not checked.
        ctrl(t, 'p');
        ctrl(t, 'n');
        ctrl(t, 'b');
        caret(t, line(t, "x * 2"));
        // ctrl-k kills from x to the line end, keeping the newline; ctrl-y puts it back.
        ctrl(t, 'k');
        assertTrue(t.getText(), t.getText().indexOf("return \n") >= 0);
        ctrl(t, 'y');
        assertTrue(t.getText(), t.getText().indexOf("return x * 2;") >= 0);
        caret(t, line(t, "return"));
        // Escape then d kills the word return, leaving the blank after it behind the eight indent
        // blanks.
        key(t, 0, KeyEvent.VK_ESCAPE, (char) 27);
        type(t, "d");
        assertTrue(t.getText(), t.getText().indexOf("         x * 2;") >= 0);
        ctrl(t, '/');
        assertTrue(t.getText(), t.getText().indexOf("return x * 2;") >= 0);
        caret(t, line(t, " * 2"));
        // Escape then backspace, with the caret just after x, kills x backward.
        key(t, 0, KeyEvent.VK_ESCAPE, (char) 27);
        key(t, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertTrue(t.getText(), t.getText().indexOf("return  * 2;") >= 0);
    }

    @Test(timeout = 20000)
    public void expressionsTakeLeadingBlanksWholePairsAndCommentsAndEndOnBlanks() throws Exception {
        // In "a  (b (c)) d" from offset 1, start stays at 1 so the two blanks are taken, the key
        // is the opening parenthesis at 3, and the end is 10, just past the outer pair.
        ForwardExpression f = new ForwardExpression("a  (b (c)) d", 1);
        assertTrue(f.nextExpression());
        assertEquals("1 3 10", f.startPoint() + " " + f.keyPoint() + " " + f.endPoint());
        f = new ForwardExpression("a /* x **/ b", 1);
        f.nextExpression();
        assertEquals(10, f.endPoint());
        // Only blanks follow offset 1, or precede offset 2 going backward, so no expression is
        // found.
        assertFalse(new ForwardExpression("a  ", 1).nextExpression());
        assertFalse(new BackwardExpression("  a", 2).nextExpression());
        try {
            // An unclosed comment throws DescriptionException; the timeout fails the test if
            // scanning takes over 20 seconds.
            new ForwardExpression("a /* x * yz", 1).nextExpression();
            fail("an open comment");
        } catch (DescriptionException e) {
        }
    }

    @Test
    public void incrementalSearchMovesToTheMatch() throws Exception {
        Browser b = browserOn("isearch");
        TextArea t = pane(b);
        caret(t, 0);
        ctrl(t, 's');
        type(t, "ret");
        // ctrl-s then ret moves the selection to the first return; ctrl-g is sent after the check.
        assertEquals(line(t, "return"), t.getSelectionStart());
        ctrl(t, 'g');
    }

    @Test
    public void editMenuCopiesCutsAndPastes() throws Exception {
        Browser b = browserOn("clip");
        TextArea t = pane(b);
        final TextArea ft = t;
        final int at = line(t, "x * 2");
        later(new Runnable() { public void run() { ft.select(at, at + 5); } });
        idle();
        choose(b, "Edit/copy");
        // The selection is set again before cut, which leaves "return ;"; two pastes then insert
        // the copied text twice.
        later(new Runnable() { public void run() { ft.select(at, at + 5); } });
        idle();
        choose(b, "Edit/cut");
        assertTrue(t.getText(), t.getText().indexOf("return ;") >= 0);
        choose(b, "Edit/paste");
        choose(b, "Edit/paste");
        assertTrue(t.getText(), t.getText().indexOf("return x * 2x * 2;") >= 0);
    }

    @Test
    public void searchReplaceFindsAndReplaces() throws Exception {
        Browser b = browserOn("replace");
        TextArea t = pane(b);
        ProjectBrowserTest.code(b, "    int twice(int x) {\n        return x * 2 + x;\n    }\n");
        caret(t, 0);
        choose(b, "Edit/search/replace");
        Replacer r = (Replacer) dialog().getComponent(0);
        r.searchStringField.setText("x");
        r.replaceStringField.setText("y");
        // The first x after offset 0 is the parameter's, in "int x)"; replace & next changes just
        // that one, and replace all changes the two in the body.
        press(r, "next");
        assertEquals(line(t, "x)"), t.getSelectionStart());
        press(r, "replace & next");
        assertTrue(t.getText().indexOf("int y)") >= 0);
        press(r, "replace all");
        assertTrue(t.getText(), t.getText().indexOf("return y * 2 + y;") >= 0);
        press(r, "done");
    }

    @Test
    public void macrosAreMadeCopiedPastedAndSynced() throws Exception {
        Browser b = browserOn("macro");
        final TextArea t = pane(b);
        final int at = line(t, "x * 2");
        later(new Runnable() { public void run() { t.select(at, at + 5); } });
        idle();
        choose(b, "Edit/macros ...");
        MacroEditor m = (MacroEditor) dialog().getComponent(0);
        m.newCategory.setText("mine");
        // Posting the action event is what enters the typed name; copy then puts the selected "x *
        // 2" in the macro content.
        post(m.newCategory, java.awt.Event.ACTION_EVENT, "mine");
        press(m, "copy");
        assertEquals("x * 2", m.macroContent.getText());
        m.newMacro.setText("double");
        post(m.newMacro, java.awt.Event.ACTION_EVENT, "double");
        idle();
        caret(t, line(t, ";"));
        // Pasting the macro at the semicolon yields "x * 2x * 2;".
        press(m, "paste");
        assertTrue(t.getText(), t.getText().indexOf("x * 2x * 2;") >= 0);
        // Sync writes the category to mine.macros in the profile as double=x * 2 and records mine
        // under macro.categories.
        press(m, "sync");
        assertTrue(ProjectBrowserTest.read(new File(prof, "mine.macros")).indexOf("double=x * 2") >= 0);
        assertEquals("mine", brileto.sys.BriletoProperties.getString("macro.categories"));
        press(m, "close");
        // Another browser has an editor of its own, with no category chosen yet.
        choose(browserOn("macro2"), "Edit/macros ...");
        MacroEditor again = (MacroEditor) dialog().getComponent(0);
        again.newCategory.setText("mine");
        again.newMacro.setText("triple");
        post(again.newMacro, java.awt.Event.ACTION_EVENT, "triple");
        idle();
        // The second editor, given the same category, lists the synced double along with the new
        // triple.
        assertEquals("[double, triple]", java.util.Arrays.asList(again.macros.getItems()).toString());
        press(again, "close");
    }

    @Test
    public void propertiesChangeTabsAndKeyBindingsOfOpenEditors() throws Exception {
        Browser b = browserOn("props");
        TextArea t = pane(b);
        choose(b, "Edit/properties");
        java.awt.Dialog d = dialog();
        java.awt.Container card = (java.awt.Container) find(d, Class.forName("brileto.gui.dialog.EditPropertiesCard"), null, 0);
        ((java.awt.TextField) find(card, java.awt.TextField.class, null, 0)).setText("2");
        ((java.awt.Choice) find(card, java.awt.Choice.class, null, 0)).select("simple");
        press(d, "Ok");
        assertEquals(2, brileto.gui.editor.EditProperties.softTab);
        assertEquals("Simple", brileto.sys.BriletoProperties.getString("editor.key"));
        caret(t, line(t, "x * 2"));
        type(t, "y");
        // With simple bindings each backspace removes one character: first the typed y, then the
        // blank, giving returnx * 2.
        key(t, 0, KeyEvent.VK_BACK_SPACE, '\b');
        key(t, 0, KeyEvent.VK_BACK_SPACE, '\b');
        try {
            assertTrue(t.getText(), t.getText().indexOf("returnx * 2") >= 0);
        } finally {
            // The static settings are put back in finally, for the other tests in this JVM.
            brileto.gui.editor.EditProperties.selectEditKeyHandler(2);
            brileto.gui.editor.EditProperties.softTab = 4;
        }
    }

    @Test
    public void dialogTextFieldsTakeTypedText() throws Exception {
        Browser b = browserOn("field");
        menu(b, "Package/new package");
        java.awt.Dialog d = dialog();
        java.awt.TextField f = (java.awt.TextField) find(d, java.awt.TextField.class, null, 0);
        type(f, "field.sub");
        // Backspace in a dialog field removes the last typed character.
        key(f, 0, KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("field.su", f.getText());
        press(d, "Cancel");
    }
}
