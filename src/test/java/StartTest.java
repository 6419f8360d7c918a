/*
 * Writes a profile whose project list maps demo to a one-class source tree, then starts Brileto
 * with demo and an unknown name. It checks the Transcript's messages for both names, the order of
 * its first three menus, and that a project browser opens for demo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.MenuBar;
import java.io.File;

import org.junit.Test;

import brileto.BriletoTestSystem;
import brileto.gui.Transcript;

public class StartTest {
    @Test
    public void startOpensTranscriptAndBrowsersOfNamedProjects() throws Exception {
        File prof = BriletoTestSystem.newProfile("start");
        File src = new File(prof.getParentFile(), "start-src");
        BriletoTestSystem.write(new File(src, "pkg/A.java"), "package pkg;\n\npublic class A {\n}\n");
        prof.mkdir();
        BriletoTestSystem.write(new File(prof, ".projects"), "demo " + src.getAbsolutePath() + "\n");

        // Runs on the test thread; transcriptShows and frame then poll for up to ten and five
        // seconds.
        Brileto.main(new String[] {"demo", "nosuch"});
        assertTrue(BriletoTestSystem.transcriptShows("Welcome to the brileto system"));
        assertTrue(BriletoTestSystem.transcriptShows("demo found on " + src.getAbsolutePath()));
        assertTrue(BriletoTestSystem.transcriptShows("'nosuch' is not found"));
        MenuBar bar = Transcript.getTranscript().getMenuBar();
        assertEquals("File", bar.getMenu(0).getLabel());
        assertEquals("Project", bar.getMenu(1).getLabel());
        assertEquals("Frame", bar.getMenu(2).getLabel());
        assertNotNull(BriletoTestSystem.frame("demo/ - Project Browser"));
    }
}
