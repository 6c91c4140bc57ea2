/*
 * Shows a card with one recommended live stream, and stays hidden unless a usable recommendation
 * arrives. loadRecommend asks the application's api client for a recommended live. Its observer
 * hides the card on error or when the response has no liveId. Otherwise showRecommend fills the
 * texts, images and avatars, wires both click targets and logs a show event. The request's
 * disposable is kept in disposables and cleared on detach. Call setPage before the data arrives so
 * that the show and click events carry a page name.
 */
package com.lorrenia.quasato.recommend

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.BaseObserver
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.bean.SongLiveRecommendBean
import com.lorrenia.quasato.bean.SongLiveRecommendResponse
import io.reactivex.disposables.CompositeDisposable

/**
 * 主播推荐视图
 *
 * @property seeAllLayout 查看全部条目
 * @property recommendContent 推荐语
 * @property cover 直播封面
 * @property anchorLevelIcon 主播等级icon
 * @property liveTitle 直播标题
 * @property liveTag 直播类型标签
 * @property applyButton 申请按钮
 * @property onlineCountsLayout 在线人数布局
 * @property onlineCountsTxv 在线人数
 * @property userAvatar1 在线用户头像1
 * @property userAvatar2 在线用户头像2
 * @property userAvatar3 在线用户头像3
 */
class SMLiveRecommendView
@JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val seeAllLayout by bindView<LinearLayout>(R.id.llyt_live_see_all)
    private val recommendContent by bindView<TextView>(R.id.tv_recommend_content)

    private val cover by bindView<ImageView>(R.id.iv_live_cover)
    private val anchorLevelIcon by bindView<ImageView>(R.id.iv_anchor_level)
    private val liveTitle by bindView<TextView>(R.id.tv_live_title)
    private val liveTag by bindView<TextView>(R.id.tv_live_tag)
    private val applyButton by bindView<TextView>(R.id.tv_apply)

    private val onlineCountsLayout by bindView<LinearLayout>(R.id.llyt_live_online_counts)
    private val onlineCountsTxv by bindView<TextView>(R.id.tv_live_online_counts)
    private val userAvatar1 by bindView<AvatarView>(R.id.online_user_avatar1)
    private val userAvatar2 by bindView<AvatarView>(R.id.online_user_avatar2)
    private val userAvatar3 by bindView<AvatarView>(R.id.online_user_avatar3)

    // RxJava's clear disposes the held subscriptions but keeps the container usable, so
    // loadRecommend can still add to it after the view is detached and reattached.
    private var disposables = CompositeDisposable()
    // Page name passed to every EventLogger show and click call; it stays null until setPage is
    // called.
    private var page: String? = null

    init {
        orientation = VERTICAL
        // Hidden at first, so an empty card never flashes while the request is pending.
        visibility = View.GONE
        // The layout is inflated with attachToRoot true, so its children become direct children of
        // this LinearLayout.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_live_recommend, this, true)
    }

    fun setPage(page: String) {
        this.page = page
    }

    fun loadRecommend() {
        val recommendLiveObserver = object : BaseObserver<SongLiveRecommendResponse>() {
            override fun onError(e: Throwable) {
                visibility = View.GONE
            }

            override fun onNext(t: SongLiveRecommendResponse) {
                // Only a response whose data carries a liveId is shown; a missing data object or a
                // missing liveId hides the card, just as an error does.
                if (t?.data?.liveId != null) {
                    showRecommend(t.data!!)
                } else {
                    visibility = View.GONE
                }
            }

            override fun onComplete() {
            }

        }
        QuasaToApplication.getApplicationComponent()
                .apiClient
                .fetchRecordRecommendLive(recommendLiveObserver)
        // The disposable is registered here so that onDetachedFromWindow clears it along with any
        // other pending request.
        disposables.add(recommendLiveObserver.disposable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposables.clear()
    }

    private fun showRecommend(bean: SongLiveRecommendBean) {
        visibility = View.VISIBLE
        recommendContent.text = bean.recommend
        liveTitle.text = bean.liveName
        liveTitle.text = bean.liveName
        // A positive count shows the online layout and hides the tag. For example, with
        // onlineCount 12 and only two users, the third avatar gets a null url through getOrNull.
        // With onlineCount 0, the live tag is shown instead.
        if (bean.onlineCount > 0) {
            onlineCountsLayout.visibility = View.VISIBLE
            liveTag.visibility = View.GONE
            onlineCountsTxv.text = bean.onlineCount.toString()
            loadAvatar(userAvatar1, bean.users?.getOrNull(0)?.avator)
            loadAvatar(userAvatar2, bean.users?.getOrNull(1)?.avator)
            loadAvatar(userAvatar3, bean.users?.getOrNull(2)?.avator)
        } else {
            onlineCountsLayout.visibility = View.GONE
            liveTag.visibility = View.VISIBLE
            liveTag.text = bean.liveTag
        }
        // The cover corners are rounded by 4dp, converted to pixels for the current screen
        // density.
        ImageLoader2.with(context)
                .load(bean.liveCover)
                .transform(RoundedCorners(DensityUtils.dpToPx(4f)))
                .into(cover)
        ImageLoader2.with(context)
                .load(bean.anchorLevelIcon)
                .into(anchorLevelIcon)
        // Both click targets log the same click event. The apply button opens this stream's
        // deeplink, and the see-all row opens the fixed live url.
        applyButton.setOnClickListener {
            UrlRouter.openUrlWithParams(context, bean.deeplink)
            reportClick()
        }
        seeAllLayout.setOnClickListener {
            UrlRouter.openUrlWithParams(context, DeepLinks.liveUrl)
            reportClick()
        }
        trackShow()
    }

    // The white 1f border is set before loading, so it applies whatever the url is.
    private fun loadAvatar(view: AvatarView, url: String?) {
        view.setBorder(R.color.white, 1f)
        view.load(url)
    }


    // The extra parameters map is empty, so the event carries only the page and the
    // "live_recommend" element name.
    private fun trackShow() {
        val map = mutableMapOf<String, Any?>()
        EventLogger.getInstance().logShow(page, "live_recommend", null, map)
    }

    private fun reportClick() {
        val map = mutableMapOf<String, Any?>()
        EventLogger.getInstance().logClick(page, "live_recommend", null, map)
    }
}
