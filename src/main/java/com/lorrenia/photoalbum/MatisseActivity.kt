/*
 * Shows a grid of the media found in the configured folders, lets the user pick items, and hands
 * the picks back. onCreate reads the shared SelectionSpec settings to build the grid. load() lists
 * the media off the main thread and fills the adapter. Taps come back through the adapter's
 * listener methods and change the selected list. deliver() sends the picks either as an activity
 * result or to a listener, then closes the screen. A camera picture made here skips the grid and
 * is delivered on its own.
 */
package com.lorrenia.photoalbum

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.photoalbum.internal.entity.CaptureStrategy
import com.lorrenia.photoalbum.internal.entity.MediaItem
import com.lorrenia.photoalbum.internal.entity.SelectionSpec
import com.lorrenia.photoalbum.internal.loader.AlbumMediaLoader
import com.lorrenia.photoalbum.internal.ui.ImmersiveActivity
import com.lorrenia.photoalbum.internal.ui.adapter.AlbumMediaAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The album screen that [PhotoAlbum] opens: a grid of the pictures and videos of the album's
 * folders, newest first. Tapping an item picks it (if the filters let it) or puts it back; Done
 * hands the picked items over (see [PhotoAlbum]) and closes the album.
 */
class MatisseActivity : ImmersiveActivity(), AlbumMediaAdapter.Listener {

    /**
     * Built in onCreate, because its thumbnail size and camera cell depend on the screen width and
     * the spec.
     */
    private lateinit var adapter: AlbumMediaAdapter
    private lateinit var doneView: TextView
    private lateinit var emptyView: View
    /**
     * The picks in tap order, which is also the order of the delivered paths. remove() relies on
     * MediaItem's data-class equality, so an equal item found again still counts as picked.
     */
    private val selected = mutableListOf<MediaItem>()
    /**
     * Kept so onDestroy can dispose the load, and no result arrives on a destroyed screen.
     */
    private var loading: Disposable? = null

    /** The file that the camera app is writing, while it is open. */
    private var capturePath: String? = null

    /**
     * The theme is set before super.onCreate and setContentView, so the inflated views use it.
     * capturePath is restored because the camera app may outlive this screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (SelectionSpec.themeId != 0) {
            setTheme(SelectionSpec.themeId)
        }
        super.onCreate(savedInstanceState)
        if (SelectionSpec.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            requestedOrientation = SelectionSpec.orientation
        }
        capturePath = savedInstanceState?.getString(STATE_CAPTURE_PATH)
        setContentView(R.layout.photoalbum_activity_matisse)
        doneView = findViewById(R.id.tv_done_photoalbum_activity_matisse)
        emptyView = findViewById(R.id.tv_empty_photoalbum_activity_matisse)
        findViewById<View>(R.id.iv_back_photoalbum_activity_matisse).setOnClickListener { finish() }
        doneView.setOnClickListener { deliver() }

        val width = resources.displayMetrics.widthPixels
        // A positive gridExpectedSize wins over spanCount. For example, with a width of 1080 and a
        // size of 250, 4.32 rounds to 4 columns. The result is never below 1.
        val spanCount = if (SelectionSpec.gridExpectedSize > 0) {
            Math.round(width.toFloat() / SelectionSpec.gridExpectedSize).coerceAtLeast(1)
        } else {
            SelectionSpec.spanCount.coerceAtLeast(1)
        }
        // Continuing the example: 1080 / 4 = 270 (integer division), and 270 × 0.5 = 135 px.
        val thumbnailSize = (width / spanCount * SelectionSpec.thumbnailRatio).toInt()
        // The cell only shows when a tap on it can do something: either the camera listener at
        // index 1 exists or a strategy can take the picture.
        val showCamera = SelectionSpec.showCamera &&
            (SelectionSpec.listeners.getOrNull(LISTENER_CAMERA) != null || SelectionSpec.captureStrategy != null)
        adapter = AlbumMediaAdapter(thumbnailSize, SelectionSpec.countable, showCamera, this)
        val recycler = findViewById<RecyclerView>(R.id.rv_media_photoalbum_activity_matisse)
        recycler.layoutManager = GridLayoutManager(this, spanCount)
        recycler.adapter = adapter
        // Sets the disabled "Done" state before anything is picked.
        updateDone()
        load()
    }

    private fun load() {
        // The folders and types are read on the main thread. Only the listing runs on the io
        // scheduler.
        val folders = SelectionSpec.config.folders()
        val mimeTypes = SelectionSpec.mimeTypes
        loading = Observable.fromCallable { AlbumMediaLoader.load(folders, mimeTypes) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showItems(it) }, { showItems(emptyList()) })
    }

    private fun showItems(items: List<MediaItem>) {
        adapter.setItems(items)
        emptyView.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * The tap is reported to TmpAlbumTracker first, even if the pick is then refused.
     */
    override fun onMediaClick(item: MediaItem) {
        TmpAlbumTracker.trackClick(this, item)
        // An item that was picked is simply unpicked, with no filter or limit check. Only a new
        // pick is checked.
        if (!selected.remove(item)) {
            // Filters run in the order they were added. The first cause found is shown, and the
            // rest are not asked.
            val cause = SelectionSpec.filters.asSequence().mapNotNull { it.filter(this, item) }.firstOrNull()
            if (cause != null) {
                Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show()
                return
            }
            // With the default limit of 1, a second pick is refused until the first is unpicked.
            if (selected.size >= SelectionSpec.maxSelectable) {
                Toast.makeText(this, getString(R.string.photoalbum_error_over_count, SelectionSpec.maxSelectable), Toast.LENGTH_SHORT).show()
                return
            }
            selected.add(item)
        }
        adapter.setSelection(selected)
        updateDone()
    }

    override fun onCameraClick() {
        // A camera listener takes priority over the built-in capture strategy.
        val listener = SelectionSpec.listeners.getOrNull(LISTENER_CAMERA)
        if (listener != null) {
            listener.onActivityEvent(this, null, SelectionSpec.requestCode, CAPTURE_TYPE)
        } else {
            SelectionSpec.captureStrategy?.let { takePicture(it) }
        }
    }

    /**
     * Has the camera app write a new picture into the strategy's folder.
     */
    private fun takePicture(strategy: CaptureStrategy) {
        // The folder is the strategy's path if given, else the external Pictures folder, else
        // internal storage when external storage is unavailable.
        val parent = strategy.directory?.let { File(it) } ?: getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        val folder = File(parent, strategy.folderName)
        folder.mkdirs()
        val file = File(folder, "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()) + ".jpg")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, strategy.authority, file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CAPTURE)
            // The path is kept only once the camera app has started, so a missing camera leaves no
            // stale path.
            capturePath = file.absolutePath
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, R.string.photoalbum_error_no_camera, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAPTURE) {
            return
        }
        // A result with no pending path, such as a repeated result, is ignored. The path is
        // cleared so the file is handled once.
        val file = capturePath?.let { File(it) } ?: return
        capturePath = null
        // A cancel or an empty file removes the file, so no stray picture is left behind.
        if (resultCode != Activity.RESULT_OK || file.length() == 0L) {
            file.delete()
            return
        }
        if (SelectionSpec.captureStrategy?.isPublic == true) {
            MediaScannerConnection.scanFile(applicationContext, arrayOf(file.absolutePath), null, null)
        }
        // The picture bypasses the grid and is delivered alone. The size is read from the file,
        // and the duration is 0 because it is a still picture.
        deliver(listOf(MediaItem(file.absolutePath, MimeType.JPEG.mimeTypeName, file.length(), 0L)))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved so onCreate can restore it if the screen is recreated while the camera app is
        // open.
        outState.putString(STATE_CAPTURE_PATH, capturePath)
    }

    private fun updateDone() {
        doneView.isEnabled = selected.isNotEmpty()
        doneView.text = if (selected.isEmpty()) {
            getString(R.string.photoalbum_done)
        } else {
            // For example, "2 of 9" after two picks with maxSelectable 9.
            getString(R.string.photoalbum_done_count, selected.size, SelectionSpec.maxSelectable)
        }
    }

    /**
     * Defaults to the grid picks. An empty list does nothing and keeps the screen open.
     */
    private fun deliver(items: List<MediaItem> = selected) {
        if (items.isEmpty()) {
            return
        }
        val result = Bundle().apply {
            putStringArrayList(PhotoAlbumHelper.EXTRA_RESULT_SELECTION_PATH, ArrayList(items.mapNotNull { it.path }))
        }
        // A request code of 0 or more means the opener waits for a result. A negative code goes to
        // a listener instead.
        if (SelectionSpec.requestCode >= 0) {
            setResult(Activity.RESULT_OK, Intent().putExtras(result))
        } else {
            // The first item decides the listener: a video goes to index 0, anything else to index
            // 2.
            val index = if (items[0].isVideo()) LISTENER_VIDEO else LISTENER_PICTURES
            SelectionSpec.listeners.getOrNull(index)?.onActivityEvent(this, result)
        }
        finish()
    }

    override fun finish() {
        super.finish()
        // The closing animations are applied right after finishing, so each way of closing uses
        // them.
        SelectionSpec.transition?.let {
            overridePendingTransition(it.activityCloseEnterAnimationResId, it.activityCloseExitAnimationResId)
        }
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }

    companion object {
        /**
         * These indices match the order of the listeners passed to PhotoAlbum.listeners.
         */
        private const val LISTENER_VIDEO = 0
        private const val LISTENER_CAMERA = 1
        private const val LISTENER_PICTURES = 2

        /**
         * The capture page that the camera cell opens: the small one.
         */
        private const val CAPTURE_TYPE = 0

        /**
         * Only results with this code are treated as camera captures.
         */
        private const val REQUEST_CAPTURE = 0x5A1
        private const val STATE_CAPTURE_PATH = "capture_path"
    }
}
