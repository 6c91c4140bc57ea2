/*
 * Exercises how effect packs are stored under the helper's rootPath. A zip is named after the last
 * segment of its URL and is unpacked into a sibling folder with the same name minus .zip. Files in
 * that folder are then found by URL and file name, and a JSON config is read by folder and base
 * name. A corrupt or missing zip is not unpacked, and looking up a resource whose folder was never
 * created returns an empty string.
 */
package com.lorrenia.live.module.effect

import com.lorrenia.framework.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EffectResourcesHelperTest {

    private lateinit var helper: EffectResourcesHelper

    @Before
    fun setUp() {
        App.INSTANCE = RuntimeEnvironment.getApplication()
        helper = EffectResourcesHelper()
    }

    /**
     * Writes a real zip at rootPath plus name, with one entry per map key holding that entry's
     * text as bytes, the way a finished download would leave it.
     */
    private fun downloadedZip(name: String, entries: Map<String, String>): File {
        val zip = File(helper.rootPath + name)
        // The root folder may not exist yet in a fresh test sandbox.
        zip.parentFile!!.mkdirs()
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            entries.forEach { (path, text) ->
                out.putNextEntry(ZipEntry(path))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
        return zip
    }

    @Test
    fun aDownloadedEffectPackUnpacksBesideItsZipAndItsFilesAreFound() {
        val url = "https://cdn.example/effects/bubble_7.zip"
        // getZipFileName takes bubble_7.zip from the URL, so the zip is written to
        // rootPath/bubble_7.zip.
        val zip = downloadedZip(helper.getZipFileName(url),
            mapOf("background_android.9.png" to "png", "config.json" to """{"color":"#123456"}"""))
        assertTrue(helper.isZipFileExists("bubble_7.zip"))

        assertTrue(helper.unzipFile(zip.path))

        // Unpacking put the files in bubble_7/ next to the zip, and the URL maps to that folder.
        assertEquals(helper.rootPath + "bubble_7/background_android.9.png",
            helper.getResourcePath(url, "background_android.9.png"))
        assertTrue(helper.hasImageResources(helper.getUnzipDirName(url)))
        // The config is looked up by folder name and by file name without its .json ending.
        assertEquals("#123456", helper.readJsonConfig("bubble_7", "config")!!.getString("color"))
    }

    @Test
    fun aBrokenOrMissingDownloadIsNotUnpacked() {
        val broken = File(helper.rootPath + "card_3.zip")
        broken.parentFile!!.mkdirs()
        // The file has a .zip name but holds plain text, so unpacking it must fail.
        broken.writeText("not a zip")

        assertFalse(helper.unzipFile(broken.path))
        assertFalse(helper.unzipFile(helper.rootPath + "absent.zip"))
        // card_3 was never unpacked, so the lookup returns "" rather than a path.
        assertEquals("", helper.getResourcePath("https://cdn.example/card_3.zip", "background_android.9.png"))
    }
}
