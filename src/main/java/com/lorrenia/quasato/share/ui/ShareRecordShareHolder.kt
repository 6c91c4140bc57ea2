/*
 * A RelativeLayout that inflates the upper part of the recording share screen, showing a cover
 * image, a title, a message and a grid of share apps. The three constructors do the same setup,
 * inflating the layout and installing a click listener on the share row. bindUser loads the cover
 * and hands the share items to the grid. bindShareData stores the data that the click listener
 * reads later and updates the message and arrow. A tap on the share row opens the stored action
 * URL through UrlRouter, or shows a no-network toast when offline.
 */
package com.lorrenia.quasato.share.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ToastUtils.showToastResId
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.Recording
import com.lorrenia.quasato.share.model.ShareDataModel

/**
 * 录音分享 上部分
 *
 */

class ShareRecordShareHolder : RelativeLayout {

    /**
     * Each view is looked up on first access, so these must not be read before the layout is
     * inflated in a constructor.
     */
    private val profileImage: ImageView by lazy { this.findViewById<ImageView>(R.id.iv_profile) }
    private val titleText: TextView by lazy { this.findViewById<TextView>(R.id.tv_title) }
    private val messageText: TextView by lazy { this.findViewById<TextView>(R.id.tv_message) }
    private val shareRoot: View by lazy { this.findViewById<View>(R.id.ll_share) }
    private val arrowIcon: View by lazy { this.findViewById<View>(R.id.iv_arrow) }
    /**
     * Public so callers can reach the share-app grid directly.
     */
    val mShareAppContainer: ShareRecordGridLayout by lazy { this.findViewById<ShareRecordGridLayout>(R.id.rv_share_apps) }

    /**
     * Used when the view is created in code. The listener reads shareData when the row is tapped,
     * so taps before bindShareData do nothing.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_record_share_holder, this, true)
        titleText.text = ResourceUtils.getString(R.string.share_it)
        messageText.text = ResourceUtils.getString(R.string.share_recording_default_content)
        shareRoot.setOnClickListener {
            // Acts only when shareData is set and its actionUrl is non-empty. Otherwise the tap is
            // silently ignored.
            shareData?.takeIf { !TextUtils.isEmpty(it.actionUrl) }?.let {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToastResId(R.string.no_network_toast)
                } else {
                    UrlRouter.openUrlWithParams(context, it.actionUrl)
                }
            }
        }
    }

    /**
     * Used when the view is inflated from XML, with the same setup as the code constructor.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_record_share_holder, this, true)
        titleText.text = ResourceUtils.getString(R.string.share_it)
        messageText.text = ResourceUtils.getString(R.string.share_recording_default_content)
        shareRoot.setOnClickListener {
            shareData?.takeIf { !TextUtils.isEmpty(it.actionUrl) }?.let {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToastResId(R.string.no_network_toast)
                } else {
                    UrlRouter.openUrlWithParams(context, it.actionUrl)
                }
            }
        }
    }

    /**
     * Same setup as the other constructors, also passing a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_share_record_share_holder, this, true)
        titleText.text = ResourceUtils.getString(R.string.share_it)
        messageText.text = ResourceUtils.getString(R.string.share_recording_default_content)
        shareRoot.setOnClickListener {
            shareData?.takeIf { !TextUtils.isEmpty(it.actionUrl) }?.let {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    showToastResId(R.string.no_network_toast)
                } else {
                    UrlRouter.openUrlWithParams(context, it.actionUrl)
                }
            }
        }
    }

    private var userInfo: Recording? = null

    /**
     * Written by bindShareData and read by the share-row click listener.
     */
    private var shareData: ShareDataModel? = null

    /**
     * A null bean gives a null cover URL, in which case the error drawable is shown.
     */
    fun bindUser(bean: Recording?, shareItems: List<ShareItemModel>) {
        userInfo = bean
        val userName = userInfo?.songName
        if (!TextUtils.isEmpty(userName)) {
            userName!!
        }
        // Applies 2dp rounded corners and then a circle crop to the cover.
        ImageLoader2.with(context)
                .load(bean?.coverUrl)
                .transform(RoundedCorners(DensityUtils.dp(2f)))
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .circleCrop()
                .into(profileImage)

        mShareAppContainer.setShareItems(shareItems)
    }

    /**
     * 绑定分享相关数据
     */
    fun bindShareData(shareData: ShareDataModel) {
        this.shareData = shareData
        // The message is replaced only when bubbleContent is non-empty. Otherwise it keeps the
        // default text or an earlier bubble.
        shareData.takeIf { !TextUtils.isEmpty(it.bubbleContent) }?.let {
            messageText.text = it.bubbleContent
        }
        // A null actionUrl counts as empty, so the arrow is hidden exactly when a tap would do
        // nothing.
        val shareActionUrl = shareData.actionUrl ?: ""
        arrowIcon.visibility = if (TextUtils.isEmpty(shareActionUrl)) hiddenVisibility else View.VISIBLE
    }

    fun setShareHolderCallback(callback: ShareRecordGridLayout.ShareItemListener) {
        // The listener is stored on the grid, which handles share-item taps itself.
        mShareAppContainer.mShareItemListener = callback
    }

    companion object {
        /**
         * GONE also removes the arrow's space from the layout.
         */
        private const val hiddenVisibility: Int = View.GONE
    }
}
