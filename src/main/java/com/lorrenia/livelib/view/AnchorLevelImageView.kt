/*
 * Shows an anchor level icon: setLiveLevelInfo hides the view when there is no model, no icon URL
 * or the level is switched off. Otherwise it loads the icon as a bitmap through ImageLoader2 and
 * makes the view visible only once that bitmap arrives.
 */
package com.lorrenia.livelib.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.drawable.Drawable
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.user.model.UserModel.AnchorLevelModel

/**
 * 主播等级icon
 */
class AnchorLevelImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {

    fun setLiveLevelInfo(anchorLevelInfo: AnchorLevelModel?) {
        if (anchorLevelInfo == null || TextUtils.isEmpty(anchorLevelInfo.levelIconUrl) || !anchorLevelInfo.isOpenAnchorLevel) {
            visibility = GONE
            return
        }
        // Each call starts a new load into its own target. Until that load succeeds, the view
        // keeps its previous visibility and image, so a failed load changes nothing.
        ImageLoader2.with(context).asBitmap().load(anchorLevelInfo.levelIconUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    visibility = VISIBLE
                    setImageDrawable(BitmapDrawable(resources, resource))
                }
            })
    }
}
