/*
 * Checks how EffectIndexLoader reads a folder's index.json and replays it to its listener. Each
 * event is logged as "category/which:value" and each on/off change is added to enabled, so the
 * tests compare exact strings. A valid index gives a fixed sequence under category 5300: an
 * opening event, the template, the placeholder, the material and a closing event. It then leaves
 * the effect enabled. A refused version, a missing file or folder, a missing material list or
 * broken JSON each make applyEffect return false with no events. An empty path turns the effect
 * off.
 */
package com.lorrenia.stvideosdk.core.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectIndexLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every onEvent call, as "category/which:value", in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * On/off values in arrival order; the tests look only at the last one.
     */
    private final List<Boolean> enabled = new ArrayList<>();
    private EffectIndexLoader loader;

    @Before
    public void setUp() {
        loader = new EffectIndexLoader();
        loader.setListener(new EffectListener() {
            @Override
            public void onEvent(int category, int which, String value) {
                events.add(category + "/" + which + ":" + value);
            }

            @Override
            public void onEnabledChanged(int category, boolean on) {
                enabled.add(on);
            }
        });
    }

    /**
     * Writes the JSON as index.json in a new folder named "template". TemporaryFolder.newFolder
     * throws if that name already exists, so a test can call this helper only once and must name
     * any other folder itself.
     */
    private File templateDir(String json) throws IOException {
        File dir = tmp.newFolder("template");
        try (FileWriter w = new FileWriter(new File(dir, "index.json"))) {
            w.write(json);
        }
        return dir;
    }

    @Test
    public void loadsTheIndexFileAndReplaysIt() throws IOException {
        File dir = templateDir("{\"version\":1.1,"
                + "\"template\":{\"path\":\"bg.png\",\"type\":\"png\",\"width\":720,\"height\":1280,"
                + "\"target_framerate\":25,\"frame_count\":100,\"render_depth\":0,"
                + "\"placeholders\":[{\"number\":1,\"type\":\"video\",\"render_depth\":2,\"x\":10,\"y\":20,"
                + "\"width\":300,\"height\":400}]},"
                + "\"material\":[{\"path\":\"/abs/m.mp4\",\"width\":300,\"height\":400,\"placeholder_number\":1,"
                + "\"start_time\":5,\"need_loop\":true}]}");

        assertTrue(loader.applyEffect(dir.getAbsolutePath()));

        String base = dir.getAbsolutePath();
        assertEquals(5, events.size());
        assertEquals("5300/5301:", events.get(0));
        assertEquals("5300/5302:exfile://" + base + "/bg.png,0,720,1280,25,100,1,1", events.get(1));
        // Placeholder 1 starts with its number 1 and render_depth 2, and ends with x 10, y 20,
        // width 300 and height 400.
        assertEquals("5300/5303:1,2,0,1,10,20,300,400", events.get(2));
        // The material's absolute path /abs/m.mp4 is passed on unchanged, not joined to the
        // folder. Its width 300, height 400 and start_time 5 follow.
        assertEquals("5300/5304:1,/abs/m.mp4,300,400,5,-1,0,1", events.get(3));
        assertEquals("5300/5305:", events.get(4));
        assertEquals(Boolean.TRUE, enabled.get(enabled.size() - 1));
        // The index kept by the loader holds the template path already resolved against the
        // folder.
        assertEquals(base + "/bg.png", loader.getIndex().template.path);
    }

    @Test
    public void refusesANewerFormatAndForgetsTheLastIndex() throws IOException {
        File ok = templateDir("{\"version\":1.0,\"template\":{\"path\":\"a.mp4\",\"type\":\"mp4\","
                + "\"placeholders\":[]},\"material\":[]}");
        // A load that succeeds comes first, so the later null shows that a refused load clears the
        // kept index.
        assertTrue(loader.applyEffect(ok.getAbsolutePath()));

        File newer = tmp.newFolder("newer");
        try (FileWriter w = new FileWriter(new File(newer, "index.json"))) {
            w.write("{\"version\":1.3,\"template\":{\"path\":\"a.mp4\",\"placeholders\":[]},\"material\":[]}");
        }
        // Drops the first load's events so that only the refused load's output is checked.
        events.clear();
        assertFalse(loader.applyEffect(newer.getAbsolutePath()));
        assertNull(loader.getIndex());
        assertTrue(events.isEmpty());
    }

    @Test
    public void failsWithoutIndexFileOrRequiredParts() throws IOException {
        // Covers a folder that exists without index.json and a folder that does not exist.
        assertFalse(loader.applyEffect(tmp.newFolder("empty").getAbsolutePath()));
        assertFalse(loader.applyEffect(new File(tmp.getRoot(), "missing").getAbsolutePath()));

        // A well-formed template without a "material" key is still refused.
        File noMaterials = templateDir("{\"version\":1.0,\"template\":{\"path\":\"a.png\",\"placeholders\":[]}}");
        assertFalse(loader.applyEffect(noMaterials.getAbsolutePath()));

        File broken = tmp.newFolder("broken");
        try (FileWriter w = new FileWriter(new File(broken, "index.json"))) {
            w.write("{not json");
        }
        assertFalse(loader.applyEffect(broken.getAbsolutePath()));
        // None of the failing loads reached onEvent.
        assertTrue(events.isEmpty());
    }

    @Test
    public void emptyResourceTurnsTheEffectOff() {
        // An empty path returns true, and the last enabled change is off.
        assertTrue(loader.applyEffect(""));
        assertEquals(Boolean.FALSE, enabled.get(enabled.size() - 1));
    }
}
