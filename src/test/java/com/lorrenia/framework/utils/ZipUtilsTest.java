/*
 * Checks ZipUtils.unzip on archives that the zip helper builds. An ordinary archive, including an
 * entry in a subfolder, must extract into the target folder and return true together with that
 * folder path. An archive with an entry named "../evil.txt" must return false with a null path and
 * leave no file outside the folder.
 */
package com.lorrenia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The arguments alternate between entry name and text, and the text is written as UTF-8. The
     * file name is always pkg.zip, so each test can call this only once.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile("pkg.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void aPackageUnpacksIntoItsFolder() throws IOException {
        File zip = zip("config.json", "{}", "img/a.png", "png");
        // This folder path ends with a separator, and the result's second value must equal this
        // exact string.
        String dir = new File(tmp.getRoot(), "pkg").getPath() + File.separator;

        Pair<Boolean, String> result = ZipUtils.unzip(zip, dir);

        assertTrue(result.getFirst());
        assertEquals(dir, result.getSecond());
        assertEquals("png", new String(Files.readAllBytes(new File(dir, "img/a.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anEntryThatLeadsOutOfTheFolderFailsTheArchive() throws IOException {
        // "../evil.txt" resolves one level above pkg, into the temporary root.
        File zip = zip("../evil.txt", "x");
        String dir = new File(tmp.getRoot(), "pkg").getPath();

        Pair<Boolean, String> result = ZipUtils.unzip(zip, dir);

        assertFalse(result.getFirst());
        assertNull(result.getSecond());
        // The test checks that no file appeared where the entry points.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
