/*
 * Runs Setup.main against a config file in a fresh profile, with System.exit trapped, and answers
 * its dialogs from the test thread. One test checks that a listed directory is copied unchanged
 * and a listed file is converted, its %key% markers filled from the config and from a prompted
 * answer. The other checks that a required key without a message stops the setup.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import brileto.BriletoTestSystem;

public class SetupTest {
    /**
     * Shared by both tests; each writes into its own subdirectory of this profile.
     */
    static File dir;

    /** Setup ends with System.exit, which is caught here. */
    @BeforeClass
    public static void start() throws Exception {
        dir = new File(BriletoTestSystem.newProfile("setup").getPath());
        BriletoTestSystem.trapExit(true);
    }

    @AfterClass
    public static void stop() {
        BriletoTestSystem.trapExit(false);
    }

    static void setup(File config) throws Exception {
        // Each run appends to a new message area, as a new start of the program does.
        java.lang.reflect.Field length = Setup.class.getDeclaredField("messageLength");
        length.setAccessible(true);
        length.setInt(null, 0);
        final String[] args = {"-f", config.getPath()};
        // Setup.main gets its own thread so this thread can go on to find and answer its dialogs;
        // an exit there throws SecurityException on that thread only.
        new Thread() {
            public void run() {
                Setup.main(args);
            }
        }.start();
    }

    @Test
    public void setupCopiesAndConvertsIntoTheInstallDirectory() throws Exception {
        File src = new File(dir, "src"), inst = new File(dir, "inst");
        inst.mkdirs();
        // req.greeting makes Setup ask for a greeting value, with msg.greeting as its prompt.
        BriletoTestSystem.write(new File(src, "config.list"), "name=demo\nversion=1.0\ndate=today\n"
            + "install.dir=" + inst.getPath() + "\nreq.greeting=hello\nmsg.greeting=Greeting?\n");
        // copy.list names lib, so a.txt is copied and keeps its %name% marker.
        BriletoTestSystem.write(new File(src, "copy.list"), "lib=\n");
        BriletoTestSystem.write(new File(src, "lib/a.txt"), "plain %name%\n");
        BriletoTestSystem.write(new File(src, "convert.list"), "b.txt=\n");
        BriletoTestSystem.write(new File(src, "b.txt"), "%greeting% from %name%-%version%\n\tkept %name%\n");
        setup(new File(src, "config.list"));
        // The answers follow the order of Setup's dialogs: the source directory, a plain Ok, the
        // greeting "hi", proceed, then the closing message whose labels are checked.
        BriletoTestSystem.answer("Ok", new String[] {src.getPath()});
        BriletoTestSystem.answer("Ok");
        BriletoTestSystem.answer("Ok", new String[] {"hi"});
        BriletoTestSystem.answer("proceed");
        assertTrue(BriletoTestSystem.answer("Ok").indexOf("demo-1.0 was succesfully set up") >= 0);
        assertEquals("plain %name%\n", read(new File(inst, "lib/a.txt")));
        // %greeting% takes the answer "hi" and %name% and %version% take the config values; the
        // tab and the line breaks are kept.
        assertEquals("hi from demo-1.0\n\tkept demo\n", read(new File(inst, "b.txt")));
    }

    @Test
    public void aMissingMessageIsReportedAndEndsTheSetup() throws Exception {
        File src = new File(dir, "bad");
        // req.x has no msg.x, which Setup reports as a missing message.
        BriletoTestSystem.write(new File(src, "config.list"), "name=demo\nversion=1.0\ndate=today\nreq.x=1\n");
        setup(new File(src, "config.list"));
        BriletoTestSystem.answer("Ok", new String[] {src.getPath()});
        assertTrue(BriletoTestSystem.answer("Ok").indexOf("Message string not found for property:x") >= 0);
        // Gives Setup's thread time to finish before setup.log is read from the working directory.
        Thread.sleep(500);
        assertFalse(read(new File("setup.log")).indexOf("succesfully set up") >= 0);
    }

    static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()));
    }
}
