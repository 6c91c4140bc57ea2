/*
 * Full-screen viewer for one picture, opened through launchWithUrl or launchWithUri. onCreate uses
 * the gifFlag extra to choose one of two paths: an animated GIF in a plain ImageView, or a still
 * picture in a zoomable SubsamplingScaleImageView. The still path loads a bitmap, reads an
 * existing local file directly, and retries a failed bitmap load as a file, ending with an error
 * drawable. The paths dismiss the progress shown in onCreate, and a tap on the shown image closes
 * the page.
 */
package com.lorrenia.quasato.lofter.detail.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.common.view.ImageSources
import com.lorrenia.common.view.ImageViewState
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.SubsamplingScaleImageView
import com.lorrenia.framework.fragment.BaseSwipeBackActivity
import com.lorrenia.framework.utils.BitmapUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import java.io.File

class PictureDetailViewActivity : BaseSwipeBackActivity() {

    private var pictureUrl: String? = null
    private var pictureUri: Uri? = null
    /**
     * Read from the gifFlag extra; it decides which of the two image views is visible and which
     * loader runs.
     */
    private var gifMode = false

    private val mScaleImageView: SubsamplingScaleImageView by bindView(R.id.scale_iv)
    private val progressViewLazy = lazy {
        STProgress(this)
    }

    private val progress: STProgress by progressViewLazy
    private val mGifIV: ImageView by bindView(R.id.iv_gif)
    private val mGifLyt: View by bindView(R.id.lyt_gif)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_detail_view)
        // Shown before either path starts; each path dismisses it once a picture, the error
        // drawable or the GIF request is under way.
        progress.show(false, true)
        gifMode = intent?.getBooleanExtra("gifFlag", false) ?: false
        mScaleImageView.visibility = if (gifMode) View.GONE else View.VISIBLE
        mGifLyt.visibility = if (gifMode) View.VISIBLE else View.GONE
        if (gifMode) {
            loadGifFromUrl()
        } else {
            loadPicturePage()
        }
    }

    private fun loadPicturePage() {
        pictureUrl = intent.getStringExtra("pictureUrl")
        pictureUri = intent.getParcelableExtra("pictureUri")
        // With neither source there is nothing to show, so the page closes right away.
        if (pictureUrl.isNullOrEmpty() && pictureUri == null) {
            finish()
            return
        }
        val target = object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                progress.dismiss()
                // Fits the bitmap to the screen width: a 540 pixel wide bitmap on a 1080 pixel
                // screen gives 2.0, and maxScale becomes 4.0.
                val scale = 1.0f * ScreenUtils2.getScreenWidth() / resource.width
                mScaleImageView.maxScale = scale + 2
                mScaleImageView.setImage(ImageSources.bitmap(resource), ImageViewState(scale, PointF(0f, 0f), 0))
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                // A failed bitmap load retries the same source as a file, through loadGifPicture,
                // before any error is shown.
                loadGifPicture()
            }
        }
        // The URL takes priority; the Uri is used only when no URL was passed.
        if (!pictureUrl.isNullOrEmpty()) {
            ImageLoader2.with(this).asBitmap().load(pictureUrl).error(R.drawable.icon_picture_detail_error).into(target)
        } else if (pictureUri != null) {
            var isFile = false
            // A Uri with no path makes File throw; the exception is swallowed, and the Uri then
            // goes to the loader.
            try {
                isFile = File(pictureUri!!.path).exists()
            } catch (e: Exception) {
            }
            if (isFile) {
                showLocalFile(pictureUri!!.path!!)
            } else {
                ImageLoader2.with(this).asBitmap().load(pictureUri).error(R.drawable.icon_picture_detail_error).into(target)
            }
        }
        mScaleImageView.setOnClickListener { finish() }
    }

    private fun showLocalFile(localPath: String) {
        progress.dismiss()
        val imageSize = BitmapUtils.getImageSize(localPath)
        var scale = 1f
        // If the size can't be read or the width is 0, scale stays 1 and the division is skipped.
        if (imageSize != null && imageSize[0] > 0) {
            scale = 1.0f * ScreenUtils2.getScreenWidth() / imageSize[0]
        }
        mScaleImageView.maxScale = scale + 2
        val file = File(localPath)
        mScaleImageView.setImage(ImageSources.uri(Uri.fromFile(file)), ImageViewState(scale, PointF(0f, 0f), 0))
    }

    /**
     * Second attempt after a failed bitmap load: fetches the same source as a file and shows it
     * from its path, sized the same way as showLocalFile.
     */
    private fun loadGifPicture() {
        val target = object : SimpleTarget<File>() {
            override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                progress.dismiss()
                val imageSize = BitmapUtils.getImageSize(resource.absolutePath)
                var scale = 1f
                if (imageSize != null && imageSize[0] > 0) {
                    scale = 1.0f * ScreenUtils2.getScreenWidth() / imageSize[0]
                }
                mScaleImageView.maxScale = scale + 2
                mScaleImageView.setImage(ImageSources.file(resource.absolutePath), ImageViewState(scale, PointF(0f, 0f), 0))
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                progress.dismiss()
                mScaleImageView.setImage(ImageSources.resource(R.drawable.icon_picture_detail_error))
            }
        }
        if (!pictureUrl.isNullOrEmpty()) {
            ImageLoader2.with(this).asFile().load(pictureUrl).error(R.drawable.icon_picture_detail_error).into(target)
        } else if (pictureUri != null) {
            ImageLoader2.with(this).asFile().load(pictureUri).error(R.drawable.icon_picture_detail_error).into(target)
        }
    }

    private fun loadGifFromUrl() {
        // Dismissed before loading, so the GIF request runs without the progress; a blank URL
        // leaves an empty page open instead of finishing.
        progress.dismiss()
        pictureUrl = intent.getStringExtra("pictureUrl")
        if (pictureUrl.isNullOrBlank()) {
            return
        }
        ImageLoader2.with(applicationContext).asGif().set(GifOptions.DECODE_FORMAT, DecodeFormat.DEFAULT).load(pictureUrl).into(mGifIV)
        mGifIV.setOnClickListener { finish() }
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    companion object {
        fun launchWithUrl(context: Context, pictureUrl: String?, gifFlag: Boolean? = false) {
            val intent = Intent(context, PictureDetailViewActivity::class.java)
            // A context that isn't an Activity can't start an activity without
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("pictureUrl", pictureUrl)
            // A null gifFlag is read back as false by getBooleanExtra in onCreate.
            intent.putExtra("gifFlag", gifFlag)
            context.startActivity(intent)
        }

        fun launchWithUri(context: Context, pictureUri: Uri?) {
            val intent = Intent(context, PictureDetailViewActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // No gifFlag extra is set, so Uri launches always take the still-picture path.
            intent.putExtra("pictureUri", pictureUri)
            context.startActivity(intent)
        }
    }
}
