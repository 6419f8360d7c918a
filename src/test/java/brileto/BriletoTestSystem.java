package brileto;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import brileto.gui.Transcript;
import brileto.sys.ProjectManager;
import brileto.sys.SystemManager;

/**
 * Test helper: a fresh profile directory under the one the build names
 * (brileto.profdir), project sources written for the run, and a look at the
 * windows the program opened.
 */
public class BriletoTestSystem {
    /** Points brileto.profdir at a new directory of its own and returns it. */
    public static File newProfile(String name) {
        File dir = new File(System.getProperty("brileto.profdir", "target/test-profile"), name);
        delete(dir);
        dir.getParentFile().mkdirs();
        System.setProperty("brileto.profdir", dir.getPath());
        return dir;
    }

    /** Starts the system on a fresh profile of that name and waits for its welcome. */
    public static File startSystem(String name) throws Exception {
        File prof = newProfile(name);
        SystemManager.main(new String[0]);
        if (!transcriptShows("Welcome")) throw new AssertionError("no welcome");
        return prof;
    }

    /** The directory of the sources of project name, beside the profile. */
    public static File source(String name) {
        return new File(new File(System.getProperty("brileto.profdir")).getParentFile(), "src-" + name);
    }

    /** Makes project name, with its own change list, of the files given as path, text, ... */
    public static ProjectManager project(String name, String[] files) throws Exception {
        File src = source(name);
        delete(src);
        for (int i = 0; i < files.length; i += 2) write(new File(src, files[i]), files[i + 1]);
        new File(src, ".brileto").mkdirs();
        return SystemManager.createProject(name, src.getPath(), true);
    }

    /** Turns System.exit into a SecurityException, for quit and Setup; null undoes it. */
    public static void trapExit(boolean on) {
        System.setSecurityManager(!on ? null : new SecurityManager() {
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
            public void checkPermission(java.security.Permission p) {
            }
        });
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    public static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    /** The text of the first text component in the frame. */
    public static String text(Container c) {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof TextComponent)
                return ((TextComponent) comps[i]).getText();
            if (comps[i] instanceof Container) {
                String s = text((Container) comps[i]);
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Waits up to ten seconds until the Transcript shows the text. */
    public static boolean transcriptShows(String s) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String t = text(Transcript.getTranscript());
            if (t != null && t.indexOf(s) >= 0) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The showing frame with the title, or null. */
    public static Frame frame(String title) throws InterruptedException {
        for (int t = 0; t < 50; t++, Thread.sleep(100)) {
            Frame[] frames = Frame.getFrames();
            for (int i = frames.length - 1; i >= 0; i--)
                if (frames[i].isShowing() && title.equals(frames[i].getTitle())) return frames[i];
        }
        return null;
    }

    /** Runs r on the event thread, as AWT delivers an event, without waiting. */
    public static void later(Runnable r) {
        EventQueue.invokeLater(r);
    }

    /** Waits until the event thread has handled what is queued. */
    public static void idle() throws Exception {
        for (int i = 0; i < 3; i++) {
            EventQueue.invokeAndWait(new Runnable() { public void run() {} });
            Thread.sleep(50);
        }
    }

    /** Posts the old-style event of target to it on the event thread, as AWT does. */
    public static void post(final Object target, final int id, final Object arg) {
        later(new Runnable() {
            public void run() {
                Event e = new Event(target, id, arg);
                if (target instanceof Component) ((Component) target).postEvent(e);
                else ((MenuComponent) target).postEvent(e);
            }
        });
    }

    /** The item "Menu/Sub/Item" of the frame's menu bar; a label may hold '/'. */
    public static MenuItem menuItem(Frame f, String path) {
        MenuBar bar = f.getMenuBar();
        String[] labels = path.split("/");
        Menu menu = null;
        for (int i = 0; i < bar.getMenuCount() && menu == null; i++)
            if (bar.getMenu(i).getLabel().equals(labels[0])) menu = bar.getMenu(i);
        MenuItem item = menu;
        String rest = path.substring(labels[0].length());
        while (rest.length() > 0) {
            Menu m = (Menu) item;
            item = null;
            rest = rest.substring(1);
            for (int i = 0; i < m.getItemCount() && item == null; i++)
                if (rest.startsWith(m.getItem(i).getLabel())
                        && (rest.length() == m.getItem(i).getLabel().length()
                            || m.getItem(i) instanceof Menu)) item = m.getItem(i);
            if (item == null) throw new IllegalArgumentException("no menu item " + path);
            rest = rest.substring(item.getLabel().length());
        }
        return item;
    }

    /** Chooses the menu item as a user does; returns at once (it may open a dialog). */
    public static void menu(Frame f, String path) {
        MenuItem item = menuItem(f, path);
        if (!item.isEnabled()) throw new IllegalStateException("disabled: " + path);
        if (item instanceof CheckboxMenuItem) {
            CheckboxMenuItem c = (CheckboxMenuItem) item;
            c.setState(!c.getState());
            post(item, Event.ACTION_EVENT, Boolean.valueOf(c.getState()));
        } else {
            post(item, Event.ACTION_EVENT, item.getLabel());
        }
    }

    /** Chooses the menu item and waits until it is done. */
    public static void choose(Frame f, String path) throws Exception {
        menu(f, path);
        idle();
    }

    /** Selects row i of the list as a click does. */
    public static void select(final List list, final int i) throws Exception {
        later(new Runnable() {
            public void run() {
                // A click changes the selection in the peer, not through DList.select,
                // which DList remembers; so what it remembered is put back.
                int before = list.getSelectedIndex();
                list.select(i);
                try {
                    java.lang.reflect.Field f = list.getClass().getDeclaredField("lastSelectedIndex");
                    f.setAccessible(true);
                    f.setInt(list, before);
                } catch (Exception e) {
                }
                list.postEvent(new Event(list, Event.LIST_SELECT, Integer.valueOf(i)));
            }
        });
        idle();
    }

    /** Selects the row of the list that reads item. */
    public static void select(List list, String item) throws Exception {
        for (int t = 0; t < 50; t++, Thread.sleep(100))
            for (int i = 0; i < list.getItemCount(); i++)
                if (list.getItem(i).equals(item)) {
                    if (list.getSelectedIndex() != i) select(list, i);
                    return;
                }
        throw new IllegalArgumentException("no row " + item + " in " + java.util.Arrays.asList(list.getItems()));
    }

    /** Presses the button labelled label in the component. */
    public static void press(Container c, String label) throws Exception {
        Button b = (Button) find(c, Button.class, label, 0);
        if (b == null) throw new IllegalArgumentException("no button " + label);
        post(b, Event.ACTION_EVENT, label);
        idle();
    }

    /** The n-th component of the class in c, depth first (with the label, if not null). */
    public static Component find(Container c, Class type, String label, int n) {
        java.util.Vector all = new java.util.Vector();
        collect(c, all);
        for (int i = 0; i < all.size(); i++) {
            Component k = (Component) all.elementAt(i);
            if (type.isInstance(k) && (label == null
                    || (k instanceof Button && label.equals(((Button) k).getLabel())))
                    && n-- == 0)
                return k;
        }
        return null;
    }

    static void collect(Container c, java.util.Vector all) {
        Component[] comps = c.getComponents();
        for (int i = 0; i < comps.length; i++) {
            all.addElement(comps[i]);
            if (comps[i] instanceof Container) collect((Container) comps[i], all);
        }
    }

    /** The texts of the labels in c, a line each. */
    public static String labels(Container c) {
        java.util.Vector all = new java.util.Vector();
        collect(c, all);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < all.size(); i++)
            if (all.elementAt(i) instanceof java.awt.Label)
                sb.append(((java.awt.Label) all.elementAt(i)).getText()).append('\n');
        return sb.toString();
    }

    /** Waits up to ten seconds for a showing modal dialog. */
    public static Dialog dialog() throws Exception {
        for (int i = 0; i < 100; i++) {
            Window[] ws = Window.getWindows();
            for (int w = ws.length - 1; w >= 0; w--)
                if (ws[w] instanceof Dialog && ws[w].isShowing()) return (Dialog) ws[w];
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /** Fills the text fields of the next dialog in order, then presses the button. */
    public static String answer(String button, String[] texts) throws Exception {
        Dialog d = dialog();
        String shown = labels(d);
        for (int i = 0; texts != null && i < texts.length; i++)
            if (texts[i] != null) ((TextField) find(d, TextField.class, null, i)).setText(texts[i]);
        press(d, button);
        return shown;
    }

    public static String answer(String button) throws Exception {
        return answer(button, null);
    }

    /** Sets the n-th checkbox of the next dialog. */
    public static void check(int n, boolean state) throws Exception {
        ((Checkbox) find(dialog(), Checkbox.class, null, n)).setState(state);
    }

    /** Presses and releases a key on c as the keyboard does: pressed, typed (for a character), released. */
    public static void key(final Component c, final int modifiers, final int code, final char ch)
            throws Exception {
        later(new Runnable() {
            public void run() {
                long t = System.currentTimeMillis();
                c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, t, modifiers, code, ch));
                if (ch != java.awt.event.KeyEvent.CHAR_UNDEFINED)
                    c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_TYPED, t, modifiers,
                        java.awt.event.KeyEvent.VK_UNDEFINED, ch));
                c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_RELEASED, t, modifiers, code, ch));
            }
        });
        idle();
    }

    /** Control and a letter. */
    public static void ctrl(Component c, char letter) throws Exception {
        key(c, java.awt.event.InputEvent.CTRL_DOWN_MASK,
            java.awt.event.KeyEvent.getExtendedKeyCodeForChar(letter),
            Character.isLetter(letter) ? (char) (Character.toLowerCase(letter) - 'a' + 1) : letter);
    }

    /** Types the text on c, a key a character. */
    public static void type(Component c, String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int code = ch == '\n' ? java.awt.event.KeyEvent.VK_ENTER
                : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(ch);
            key(c, 0, code, ch);
        }
    }
}
