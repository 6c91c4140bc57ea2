package com.lorrenia.quasato.general.pendant

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.f.a.i
import com.lorrenia.framework.App
import com.lorrenia.live.model.PendantInfoModel

/**
 * 使用glide加载的静态挂件
 *
 */
class PendantImageView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):ImageView(context,attrs,defStyleAttr), PendantView{
    /**
     * Counts retries across every loadPendant call on this view and is never reset, so the view
     * makes at most two retries over its lifetime.
     */
    val maxRetryCount = 2
    var mCrtRetryCount = 0

    override fun loadPendant(pendantInfoModel: PendantInfoModel) {
        try {
            com.lorrenia.glidesdk.ImageLoader2.with(App.INSTANCE).o().b(pendantInfoModel.image_url).a(object : i<Bitmap>() {
                override fun a(resource: Bitmap, transition: com.bumptech.glide.f.b.d_2<in Bitmap>?) {
                    scaleType = ScaleType.FIT_CENTER
                    setImageBitmap(resource)
                    visibility = View.VISIBLE
                }

                override fun c(errorDrawable: Drawable?) {
                    // A failed load starts a fresh request for the same model until the shared
                    // retry budget is used up. After that, further failures are ignored.
                    if (mCrtRetryCount < maxRetryCount) {
                        mCrtRetryCount++
                        loadPendant(pendantInfoModel)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (o: OutOfMemoryError) {
            o.printStackTrace()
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
