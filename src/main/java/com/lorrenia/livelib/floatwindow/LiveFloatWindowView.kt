/*
 * A RelativeLayout for a floating live window. On creation it inflates its layout into itself,
 * binds the video frame and close button, sizes the frame and installs a no-op signal listener.
 * Tapping close releases the listeners, then calls LiveFloatWindowManager.reportAndClose.
 * Detaching from the window releases them too.
 */
package com.lorrenia.livelib.floatwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import butterknife.BindView
import butterknife.ButterKnife
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ext.setHeight
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.livelib.R
import com.lorrenia.livelib.listener.LiveSignalListener

class LiveFloatWindowView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val TAG =  "LiveFloatWindow"

    @BindView(R.id.video_frame)
    lateinit var videoFrame: ViewGroup
    @BindView(R.id.img_close)
    lateinit var imgClose: ImageView

    var mLiveSignal: LiveSignalListener? = null

    init {
        // Binding has to run before setupViews, because setupViews reads the lateinit views.
        ButterKnife.bind(this,View.inflate(getContext(), R.layout.live_float_window_layout, this))
        setupViews()
        mLiveSignal = NoOpLiveSignal
    }

    private fun setupViews() {
        imgClose.setOnClickListener {
            release()
            LiveFloatWindowManager.reportAndClose()
        }
        // 视频窗口宽度为屏幕宽度的0.27倍，高度按屏幕高宽比计算
        var wid = 0.27 * ScreenUtils.getScreenWidth()
        // The frame keeps the screen's aspect ratio: on 1080x1920 the width is 291.6 and the
        // height 1.778 × 291.6 ≈ 518.4, which truncate to 291 and 518.
        var heightRatio = ScreenUtils.getScreenHeight().toFloat() / ScreenUtils.getScreenWidth()
        var height = heightRatio * wid
        videoFrame.setWidth(wid.toInt())
        videoFrame.setHeight(height.toInt())
    }


    override fun onDetachedFromWindow() {
        release()
        super.onDetachedFromWindow()
    }

    private fun release() {
        // After release, mLiveSignal is null rather than the no-op listener.
        mLiveSignal = null
        imgClose.setOnClickListener(null)
        videoFrame.setOnClickListener(null)
    }
}
