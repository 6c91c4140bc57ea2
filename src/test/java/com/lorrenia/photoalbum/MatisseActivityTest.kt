/*
 * Robolectric tests of the photo album picker. Each test writes files into a temporary folder,
 * starts MatisseActivity through the PhotoAlbum builder from a plain host activity, taps grid
 * cells and the done button, and then checks the paths the stub image loader drew, what each
 * listener received, the toasts and the activity result. The Rx io and main-thread schedulers are
 * swapped for trampoline, so media loading runs on the calling thread and is finished once setup
 * and the looper idle return. Listeners are told apart by their position in the listeners call.
 */
package com.lorrenia.photoalbum

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.photoalbum.engine.ImageLoader
import com.lorrenia.photoalbum.filter.ImageSizeFilter
import com.lorrenia.photoalbum.filter.MediaTypeFilter
import com.lorrenia.photoalbum.filter.VideoDurationFilter
import com.lorrenia.photoalbum.internal.entity.AlbumConfig
import com.lorrenia.photoalbum.internal.entity.CaptureStrategy
import com.lorrenia.photoalbum.internal.entity.PendingTransition
import com.lorrenia.photoalbum.listener.ActivityListener
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.EnumSet

/**
 * Runs under a plain Application instead of the one in the manifest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MatisseActivityTest {

    /**
     * A new folder per test, which open() passes to AlbumConfig as the album's root.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** The pictures the album drew, in order. */
    private val drawn = mutableListOf<String?>()

    /** What each listener (by its place) was handed. */
    private val handed = mutableListOf<Pair<Int, List<String>>>()

    /**
     * Draws nothing and records each requested path; both still images and GIFs count.
     */
    private val loader = object : ImageLoader {
        override fun loadImage(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?) {
            drawn.add(path)
        }

        override fun loadGif(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, path: String?) {
            drawn.add(path)
        }
    }

    @Before
    fun setUp() {
        // Trampoline runs scheduled work at once on the calling thread, so there is nothing left
        // to wait for.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // Resetting keeps the swapped schedulers out of other test classes.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * The album sorts by modified time, so each file's time is set explicitly; its content is size
     * zero bytes, 16 by default.
     */
    private fun file(name: String, modified: Long, size: Int = 16): File {
        val file = File(folder.root, name)
        // Needed for nested names such as "sub/d.png".
        file.parentFile?.mkdirs()
        file.writeBytes(ByteArray(size))
        file.setLastModified(modified)
        return file
    }

    private fun listener(place: Int) = object : ActivityListener {
        override fun onActivityEvent(activity: Activity, event: Bundle?, vararg args: Any?) {
            // Records the listener's place together with the paths that PhotoAlbumHelper reads
            // from the event bundle.
            handed.add(place to PhotoAlbumHelper.getPathList(event))
        }
    }

    private lateinit var host: Activity

    /**
     * By default three listeners at places 0, 1 and 2; configure lets a test add builder options
     * before the listeners are set.
     */
    private fun open(
        vararg listeners: ActivityListener? = arrayOf(listener(0), listener(1), listener(2)),
        configure: PhotoAlbum.() -> PhotoAlbum = { this }
    ): MatisseActivity {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The builder starts the album from the host, and the started intent is taken from the
        // host's shadow below.
        PhotoAlbum.from(host)
            .config(AlbumConfig(false, folder.root, null, null))
            .theme(R.style.photoalbum_AlbumTheme)
            .imageLoader(loader)
            .configure()
            .listeners(*listeners)
        val album = Robolectric.buildActivity(MatisseActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Runs the main-thread work the album posted so that the grid is filled before any tap.
        shadowOf(Looper.getMainLooper()).idle()
        return album
    }

    private fun MatisseActivity.layOutGrid(): RecyclerView {
        val grid = findViewById<RecyclerView>(R.id.rv_media_photoalbum_activity_matisse)
        // Without a 600x1200 layout pass, no view holders exist for the taps to find.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 600, 1200)
        return grid
    }

    private fun MatisseActivity.tap(position: Int) {
        // Throws if that position is not among the laid-out cells.
        layOutGrid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun MatisseActivity.done() {
        findViewById<View>(R.id.tv_done_photoalbum_activity_matisse).performClick()
    }

    @Test
    fun listsTheFolderNewestFirstAndHandsOverThePickedPictures() {
        // The album should list d, b, c and a: e.gif falls outside the chosen types, notes.txt is
        // not media, the hidden file is skipped and the subfolder's file is included.
        val a = file("a.jpg", 1_000_000)
        val b = file("b.png", 3_000_000)
        val c = file("c.jpg", 2_000_000)
        val d = file("sub/d.png", 4_000_000)
        file("notes.txt", 5_000_000)
        file(".hidden.jpg", 6_000_000)
        file("e.gif", 7_000_000)

        val album = open { mimeTypes(EnumSet.of(MimeType.JPEG, MimeType.PNG)).countable(true).maxSelectable(9).spanCount(3) }
        album.layOutGrid()

        // Newest first: d at 4e6, b at 3e6, c at 2e6, a at 1e6. distinct() drops repeats from
        // binding a cell more than once.
        assertEquals(listOf(d, b, c, a).map { it.absolutePath }, drawn.distinct())
        // Position 2 is c and position 0 is d, and the handed list keeps this tap order.
        album.tap(2)
        album.tap(0)
        album.done()

        // Only the listener at place 2 gets the picks.
        assertEquals(listOf(2 to listOf(c.absolutePath, d.absolutePath)), handed)
        assertTrue(album.isFinishing)
    }

    @Test
    fun itemsThatTheFiltersRefuseAreNotPickedAndTheCauseIsShown() {
        // At 64 bytes this file is over the 32-byte limit. Being newer, it sits at position 0, and
        // the video sits at 1.
        file("big.jpg", 2_000_000, size = 64)
        file("short.mp4", 1_000_000)
        val album = open {
            mimeTypes(MimeType.ofAll())
                .filter(ImageSizeFilter(32, "too large"))
                .filter(VideoDurationFilter())
        }

        album.tap(0)
        assertEquals("too large", ShadowToast.getTextOfLatestToast())
        // A video that can't be read has no length, so it is shorter than the 5 s the filter asks.
        album.tap(1)
        assertEquals(album.getString(R.string.error_time_short_of_limit, "5"), ShadowToast.getTextOfLatestToast())

        album.done()
        // Done with nothing picked hands nothing over, and the album stays open.
        assertEquals(emptyList<Pair<Int, List<String>>>(), handed)
        assertFalse(album.isFinishing)
    }

    @Test
    fun noMoreThanTheMaximumIsPickedAndATapPutsAnItemBack() {
        val a = file("a.jpg", 1_000_000)
        file("b.jpg", 2_000_000)
        // b is newer, so position 0 is b and position 1 is a. The second tap goes over the limit
        // of 1; tapping b again frees the slot, and a is picked.
        val album = open { maxSelectable(1) }

        album.tap(0)
        album.tap(1)
        assertEquals(album.getString(R.string.photoalbum_error_over_count, 1), ShadowToast.getTextOfLatestToast())
        album.tap(0)
        album.tap(1)
        album.done()

        assertEquals(listOf(2 to listOf(a.absolutePath)), handed)
    }

    @Test
    fun withARequestCodeThePicksComeBackAsTheResult() {
        val a = file("a.jpg", 1_000_000)
        // With a request code the picks go into the activity result, and no listener is called.
        val album = open { requestCode(7) }

        album.tap(0)
        album.done()

        val result = shadowOf(album)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(listOf(a.absolutePath), PhotoAlbumHelper.getPathList(result.resultIntent.extras))
        assertEquals(emptyList<Pair<Int, List<String>>>(), handed)
    }

    @Test
    fun aFileThatIsNotOfItsTypeInsideIsRefused() {
        val real = file("real.jpg", 2_000_000)
        // Makes real.jpg start with the JPEG start-of-image bytes, while fake.png stays all zeros.
        // Position 0 is real.jpg (newer), and position 1 is fake.png.
        real.writeBytes(byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte()) + ByteArray(13))
        file("fake.png", 1_000_000)
        val album = open { filter(MediaTypeFilter()).maxSelectable(2) }

        album.tap(1)
        assertEquals(album.getString(R.string.photoalbum_error_file_type), ShadowToast.getTextOfLatestToast())
        album.tap(0)
        album.done()

        assertEquals(listOf(2 to listOf(real.absolutePath)), handed)
    }

    @Test
    fun withACaptureStrategyTheCameraCellTakesAPictureAndHandsItOver() {
        val context = RuntimeEnvironment.getApplication()
        val pictures = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        // A null at place 1; the picture still reaches place 2.
        val album = open(listener(0), null, listener(2)) {
            showCamera(true).captureStrategy(CaptureStrategy(false, null, "Camera", "com.lorrenia.quasato.fileprovider"))
        }

        // With showCamera on, position 0 is the camera cell.
        album.tap(0)
        val camera = shadowOf(album).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera app writes the picture into the strategy's folder, through the file provider.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output file name from the URI, placed under the app's Pictures/Camera folder.
        val shot = pictures.resolve("Camera").resolve(output.lastPathSegment!!)
        assertEquals(FileProvider.getUriForFile(context, "com.lorrenia.quasato.fileprovider", shot), output)
        // Stands in for the camera app writing the picture before the result comes back.
        shot.writeBytes(ByteArray(16))
        // Delivers RESULT_OK for the camera request, which sends the new picture to the listeners.
        shadowOf(album).receiveResult(camera.intent, Activity.RESULT_OK, null)

        assertEquals(listOf(2 to listOf(shot.absolutePath)), handed)
        assertTrue(album.isFinishing)
    }

    @Test
    fun theAlbumOpensAndClosesWithItsAnimationsInTheColumnsAndOrientationAsked() {
        val album = open {
            // The host's enter animation is the first entry, and finishing the album uses one of
            // the two slide_down_anim_out entries.
            animations(PendingTransition(R.anim.slide_up_anim_in, R.anim.slide_down_anim_out, R.anim.slide_down_anim_out, R.anim.slide_up_anim_in))
                .gridExpectedSize(80)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        assertEquals(R.anim.slide_up_anim_in, shadowOf(host).pendingTransitionEnterAnimationResourceId)
        // The column count is the screen width divided by 80 px, so a 480 px wide screen would
        // give 6 columns.
        assertEquals(album.resources.displayMetrics.widthPixels / 80, (album.layOutGrid().layoutManager as GridLayoutManager).spanCount)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, album.requestedOrientation)

        album.finish()
        assertEquals(R.anim.slide_down_anim_out, shadowOf(album).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun anEmptyFolderSaysSo() {
        // The folder is left empty, so the empty-state text must show.
        val album = open()
        assertEquals(View.VISIBLE, album.findViewById<View>(R.id.tv_empty_photoalbum_activity_matisse).visibility)
    }
}
