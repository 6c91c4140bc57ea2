/*
 * Downloads Lottie pendants through the app's file-download service from a local HTTP server on
 * the loopback address. setUp binds the download service inside this process, builds a one-entry
 * zip in memory, serves it for paths ending in /spin.zip and answers 404 for every other path. The
 * test asks for one pendant that exists and one that does not. It checks that only the first is
 * reported and unpacked into its resource folder, and that the batch-done callback fires exactly
 * once despite the failure. The server is stopped after each test.
 */
package com.lorrenia.live.module.pendant

import android.content.ComponentName
import android.content.Intent
import com.liulishuo.filedownloader.services.FileDownloadService
import com.lorrenia.framework.App
import com.lorrenia.framework.download.FileDownloadSetup
import com.lorrenia.live.model.PendantInfoModel
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PendantDownloaderTest {

    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        App.INSTANCE = app
        FileDownloadSetup.init(app)
        // No second process here: the download service's binder is handed to the app directly.
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, FileDownloadService.SeparateProcessService::class.java), service.onBind(Intent()))

        // Zip bytes with a single data.json entry holding {}, and the test later looks for that
        // file after unpacking.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("data.json")); it.write("{}".toByteArray()) }
        }.toByteArray()
        // Port 0 lets the system choose a free port, which pendant() reads back from
        // server.address.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            if (exchange.requestURI.path.endsWith("/spin.zip")) {
                exchange.responseHeaders.add("Content-Type", "application/zip")
                // The declared length is the exact zip size.
                exchange.sendResponseHeaders(200, zip.size.toLong())
                exchange.responseBody.use { it.write(zip) }
            } else {
                // A length of -1 sends the 404 without a body.
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    @After
    fun tearDown() {
        server.stop(0)
    }

    /**
     * A Lottie pendant whose URL points at the local server under /pendants/, followed by the
     * given file name.
     */
    private fun pendant(name: String) = PendantInfoModel().apply {
        type = PendantInfoModel.TYPE_LOTTIE
        image_url = "http://localhost:${server.address.port}/pendants/$name"
    }

    @Test
    fun aLottiePendantIsDownloadedAndUnpackedAndAMissingOneStillEndsTheBatch() {
        val done = ArrayList<String>()
        var over = 0
        val spin = pendant("spin.zip")
        // gone.zip is answered by the 404 branch, so that item fails.
        PendantDownloader().download(listOf(spin, pendant("gone.zip")), object : PendantDownloader.DownloadCallback {
            override fun onItemDownloaded(model: PendantInfoModel) { done.add(model.getZipFileName()) }
            override fun onAllDone() { over++ }
        })

        // Gives up after ten seconds, so the assertions fail instead of the test hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (over == 0 && System.currentTimeMillis() < deadline) {
            // The downloader hands its messages to the main thread in steps of 50 ms.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            // Lets the download threads move forward between runs of the main looper.
            Thread.sleep(20)
        }

        assertEquals(1, over)
        // Only spin.zip is reported, and the failed item is not.
        assertEquals(listOf("spin.zip"), done)
        // The pendant's resource folder holds data.json unpacked from the served zip.
        assertTrue(File(PendantFileUtil.getResourceFolder(spin) + "data.json").isFile)
    }
}
