/*
 * Shows a pendant image as a static bitmap. loadPendant starts a Glide-style bitmap request for
 * the model's image URL, and the anonymous target either shows the bitmap or starts the whole load
 * again after a failure. The retry counter lives on the view, so every load on this view draws on
 * the same retry allowance. The attach, detach and release hooks do nothing here.
 */
package com.lorrenia.quasato.general.pendant

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrenia.framework.App
import com.lorrenia.live.model.PendantInfoModel

/**
 * 使用glide加载的静态挂件
 *
 */
class PendantImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):ImageView(context,attrs,defStyleAttr), PendantView{
    /**
     * Limit for failed-load retries; with 2 a URL is tried at most three times.
     */
    val maxRetryCount = 2
    /**
     * Counts retries already used; it only grows, since nothing in this class resets it.
     */
    var mCrtRetryCount = 0

    override fun loadPendant(pendantInfoModel: PendantInfoModel) {
        try {
            com.lorrenia.glidesdk.ImageLoader2.with(App.INSTANCE).asBitmap().load(pendantInfoModel.image_url).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Fit-center, bitmap and visibility are set only on success, so a view that
                    // never loads keeps its earlier state.
                    scaleType = ScaleType.FIT_CENTER
                    setImageBitmap(resource)
                    visibility = View.VISIBLE
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    if (mCrtRetryCount < maxRetryCount) {
                        // The counter goes up before loadPendant is called again, so the recursive
                        // retry stops once the counter reaches maxRetryCount.
                        mCrtRetryCount++
                        loadPendant(pendantInfoModel)
                    }
                }
            })
        } catch (e: Exception) {
            // This catch covers only errors thrown while the request is built and started, not
            // failures reported later through onLoadFailed.
            e.printStackTrace()
        } catch (o: OutOfMemoryError) {
            o.printStackTrace()
            // After an OutOfMemoryError the trace is logged and a garbage collection is requested;
            // the view is left unchanged.
            System.gc()
        }
    }

    override fun onAttach() {
    }

    override fun onDetach() {

    }

    override fun onRelease() {

    }
}
