/*
 * Shows a preview while switching rooms, with the creator's avatar loaded as a full background and
 * again as a 50dp avatar. setData starts both loads only when the creator uid differs from the
 * last one shown. isReady goes false when a new load starts and turns true once the background
 * request ends, whether it succeeds or fails, and mCallback is then told. The avatar load has no
 * effect on isReady.
 */
package com.lorrenia.livelib.room.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.livelib.R
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform
import com.lorrenia.quasato.live.model.LiveModel

/**
 * 切换房间的预览界面
 */
class LiveRoomSwitchPreviewView : RelativeLayout {
    /**
     * 背景底图
     */
    private lateinit var backgroundView: ImageView
    /**
     * 头像
     */
    private lateinit var avatarView: ImageView
    /**
     * 退出按钮
     */
    private lateinit var quitView: ImageView

    /**
     * 背景图是否就绪
     */
    var isReady = false

    var curCreatorUid: String? = null

    var mCallback: PreviewCallback? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.live_switch_room_preview_layout, this, true)
        backgroundView = findViewById(R.id.preview_background)
        avatarView = findViewById(R.id.preview_avatar)
        quitView = findViewById(R.id.iv_room_quit)
    }

    fun setData(liveModel: LiveModel) {
        // TextUtils.equals treats two nulls as equal, so a creator with a null userID is skipped
        // while no uid is stored yet; the same creator is never reloaded.
        if (TextUtils.equals(curCreatorUid, liveModel.creator.userID)) {
            return
        }
        curCreatorUid = liveModel.creator.userID
        // Cleared before loading so callers see the view as not ready until the background
        // listener fires.
        isReady = false
        ImageLoader2.with(context.applicationContext)
                .load(liveModel.creator.avatar)
                .placeholder(R.drawable.ic_avatar_unknow)
                .transform(AvatarBorderTransform(context, 5, 2))
                .listener(object : RequestListener<Drawable> {
                    // Returning false in both callbacks lets the loader set the image, or the
                    // failure drawable, on the target itself.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        isReady = true
                        mCallback?.onPreviewImageLoadFinish()
                        return false
                    }

                    // A failed load also counts as ready, so a caller waiting for
                    // onPreviewImageLoadFinish is notified either way.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        isReady = true
                        mCallback?.onPreviewImageLoadFinish()
                        return false
                    }

                }).into(backgroundView)

        ImageLoader2.with(context.applicationContext)
                .load(liveModel.creator.avatar)
                .placeholder(R.drawable.ic_avatar_unknow)
                .override(DensityUtils.dp2px(50f), DensityUtils.dp2px(50f))
                .into(avatarView)
    }

    fun setQuitClickListenter(listener: OnClickListener?) {
        quitView.setOnClickListener(listener)
    }

    interface PreviewCallback {
        fun onPreviewImageLoadFinish()
    }
}
