/*
 * Checks the file helpers against Robolectric's card path: the saved game version, deleting files
 * listed in a Vector or whole trees, copying a large file exactly, and copying bundled resources
 * onto the card.
 */
package com.tencent.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/** The card helpers that the start checks and the resource copy rest on. */
@RunWith(RobolectricTestRunner.class)
public class BaseResUtillTest {

    @Test
    public void cardHelpers() throws Exception {
        String card = BaseResUtill.sSdcardPath;
        new File(card + "/" + BaseResUtill.sdAppRoot).mkdirs();
        // With the config file removed, readGameVersion answers -1, and the saved 40013 reads back
        // afterwards.
        new File(card + "/" + BaseResUtill.sdAppRoot + "config").delete();
        assertEquals(-1, BaseResUtill.readGameVersion());
        BaseResUtill.saveGameVersion(40013);
        assertEquals(40013, BaseResUtill.readGameVersion());

        File kept = new File(card, "tree/a/kept"), gone = new File(card, "tree/a/gone");
        kept.getParentFile().mkdirs();
        kept.createNewFile();
        gone.createNewFile();
        // The list holds a file, a directory and a path that does not exist; only the file goes,
        // the directory's content stays, and the missing path raises nothing.
        BaseResUtill.deleteAllFile(new Vector<>(Arrays.asList(gone.getPath(), kept.getParent(), card + "/none")));
        assertTrue(kept.exists() && !gone.exists());
        // The single-path overload removes the directory with everything below it.
        BaseResUtill.deleteAllFile(card + "/tree");
        assertFalse(new File(card, "tree").exists());

        // 5 << 20 is 5,242,880 bytes of seeded random data, so the copy is checked byte for byte
        // on a repeatable large input.
        byte[] data = new byte[5 << 20];
        new java.util.Random(1).nextBytes(data);
        File src = new File(card, "src"), dst = new File(card, "dst");
        Files.write(src.toPath(), data);
        BaseResUtill.copyForChannel(src, dst);
        assertArrayEquals(data, Files.readAllBytes(dst.toPath()));

        // Copies the resources under "res/HeroGame" into "base" on the card; the size of one
        // copied file shows it arrived whole.
        BaseResUtill.copyBaseResToSd(RuntimeEnvironment.getApplication(), "res/HeroGame", "base");
        assertEquals(44, new File(card, "base/ScreenSize.640x1024/Script/placeholder.txt").length());
    }
}
