package com.lorrenia.common.view.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.lorrenia.glidesdk.ImageLoader2

/**
 * An avatar with the user's badges: the verified mark and the pendant (a frame picture worn over the
 * avatar). With a pendant the avatar sits centred inside it, a little smaller.
 */
class BadgeAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    val mUserAvatar: AvatarView = AvatarView(context)
    private val pendantView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        visibility = GONE
    }

    init {
        addView(mUserAvatar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(pendantView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Shows the avatar at [url] with the verified mark of [verifiedType] and the pendant at [pendantUrl]
     * ([pendantWebpUrl], the animated one, wins where given); [pendantType] 0 or below means no pendant.
     */
    @JvmOverloads
    fun setAvatar(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?, pendantWebpUrl: String? = null) {
        mUserAvatar.loadAvatar(url)
        mUserAvatar.setVerifiedType(verifiedType)
        val pendant = if (!pendantWebpUrl.isNullOrEmpty()) pendantWebpUrl else pendantUrl
        if (pendant.isNullOrEmpty() || (pendantType ?: 0) <= 0) {
            pendantView.visibility = GONE
            ImageLoader2.with(this).clear(pendantView)
            mUserAvatar.scaleX = 1f
            mUserAvatar.scaleY = 1f
        } else {
            pendantView.visibility = VISIBLE
            ImageLoader2.with(this).load(pendant).into(pendantView)
            mUserAvatar.scaleX = AVATAR_SCALE_IN_PENDANT
            mUserAvatar.scaleY = AVATAR_SCALE_IN_PENDANT
        }
    }

    fun setAvatarWithBadge(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType)

    fun show(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType)

    fun load(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType)

    fun loadAvatar(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType)

    fun showAvatar(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType)

    fun showAvatarWithWebp(url: String?, verifiedType: Int?, pendantUrl: String?, pendantType: Int?, pendantWebpUrl: String?) =
        setAvatar(url, verifiedType, pendantUrl, pendantType, pendantWebpUrl)

    /** Shows the avatar at [url] alone: no verified mark, no pendant. */
    fun setBadgeData(url: String?) = setAvatar(url, null, null, null)

    /** Shows [drawable] (a picture of the app's own) as the avatar: no verified mark, no pendant. */
    fun setBadgeData(drawable: Drawable?) {
        setAvatar(null, null, null, null)
        mUserAvatar.loadImage(drawable)
    }

    companion object {
        private const val AVATAR_SCALE_IN_PENDANT = 0.7f

        /** The verified mark of a verified type above 0, else 0 (no mark). */
        fun getVerifiedIcon(verifiedType: Int?): Int =
                if (verifiedType != null && verifiedType > 0) com.lorrenia.common.R.drawable.common_icon_verified else 0
    }
}
