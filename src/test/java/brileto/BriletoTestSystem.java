package brileto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextComponent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import brileto.gui.Transcript;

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

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }

    static void delete(File f) {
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
    public static Frame frame(String title) {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            if (frames[i].isShowing() && title.equals(frames[i].getTitle())) return frames[i];
        return null;
    }
}
