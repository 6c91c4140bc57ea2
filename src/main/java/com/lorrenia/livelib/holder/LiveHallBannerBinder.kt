/*
 * Shows one rounded banner carousel row in the live hall list and reports what the user sees and
 * taps to the event logger. onCreateViewHolder builds the BannerView in code with fixed dp sizes,
 * and bindItem passes the item's banner list to it while keeping both the list and the holder in
 * fields. The holder's listener reads the stored list to find a banner's index, and resumeBanner
 * and pauseBanner start and stop auto scrolling on the stored holder. The fragment's context is
 * read once, at construction.
 */
package com.lorrenia.livelib.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.livelib.bean.LiveHomeBannerBean
import com.lorrenia.livelib.fragment.LiveHallBaseFragment
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.view.banner.BannerView
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import java.util.HashMap

class LiveHallBannerBinder(private val fragment: LiveHallBaseFragment,
                           private val source: String) : ItemViewBinder<LiveHomeBannerBean, LiveHallBannerBinder.BannerViewHolder>() {

    /**
     * Set once in init from the fragment and possibly null; onCreateViewHolder asserts it with !!,
     * so creating a holder without a context throws, while the click handler simply ignores taps.
     */
    private val context: Context?

    private var banners: List<BannerBean>? = null
    /**
     * The most recently bound holder; resumeBanner and pauseBanner act only on it and do nothing
     * before the first bind.
     */
    private var viewHolder: BannerViewHolder? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerViewHolder {
        val bannerView = BannerView(context!!)
        // Full width and a fixed 113dp height, with 5dp side margins, 3dp above and 9dp below.
        val layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(113f))
        layoutParams.marginEnd = DensityUtils.dp2px(5f)
        layoutParams.marginStart = DensityUtils.dp2px(5f)
        layoutParams.topMargin = DensityUtils.dp2px(3f)
        layoutParams.bottomMargin = DensityUtils.dp2px(9f)
        bannerView.layoutParams = layoutParams
        bannerView.radius = DensityUtils.dp2px(6f).toFloat()
        bannerView.cardElevation = 0f
        return BannerViewHolder(bannerView)
    }

    /**
     * The stored list is replaced even with null; in that case the BannerView is not updated and
     * keeps whatever it showed before. A container-level exposure is logged on every bind.
     */
    override fun bindItem(holder: BannerViewHolder, banners: LiveHomeBannerBean) {
        viewHolder = holder
        this.banners = banners.getData()
        if (this.banners != null) {
            holder.getBannerView().setBanner(this.banners!!)
        }
        // With a null bean no parameter map is built, so only the "banner_sub_item" container is
        // logged.
        logBannerExposure(null, "banner_sub_item", getPosition(holder))
    }

    fun resumeBanner() {
        viewHolder?.resumeBanner()
    }

    fun pauseBanner() {
        viewHolder?.pauseBanner()
    }

    /**
     * Builds banner_id, container_type and index only when a banner is given; otherwise the map
     * passed on is null.
     */
    private fun logBannerExposure(bean: BannerBean?, containerId: String?, position: Int) {
        val params = if (bean == null) null else HashMap<String, Any?>()
        if (bean != null) {
            params!!["banner_id"] = bean.id
            params["container_type"] = "banner"
            params["index"] = position
        }
        EventLogger.getInstance().logShow("live", containerId, null, params)
    }

    /**
     * Same parameter rules as the exposure log, but recorded as a click.
     */
    private fun logBannerClick(bean: BannerBean?, containerId: String, position: Int) {
        val params = if (bean == null) null else HashMap<String, Any?>()
        if (bean != null) {
            params!!["banner_id"] = bean.id
            params["container_type"] = "banner"
            params["index"] = position
        }
        EventLogger.getInstance().logClick("live", containerId, null, params)
    }

    /**
     * Inner, so the listener can reach the binder's context, stored banner list and logging
     * methods.
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val bannerView: BannerView = itemView as BannerView

        init {
            bannerView.listener = (object : BannerView.BannerListener {
                override fun onBannerClick(model: BannerBean) {
                    if (context != null) {
                        UrlRouter.openUrlForResult(context, model.url)
                        logBannerClick(model, "banner_sub_item", indexOfBanner(model))
                    }

                }

                override fun onBannerSelected(model: BannerBean) {

                    // Page selection is logged with the banner's own parameters and a null
                    // container id.
                    logBannerExposure(model, null, indexOfBanner(model))
                }
            })
        }

        /**
         * Uses the list's indexOf, so matching depends on BannerBean equality; returns -1 with no
         * list or no match. Example: for a stored list [a, b, c], selecting c gives 2.
         */
        fun indexOfBanner(model: BannerBean): Int {
            return if (banners != null) banners!!.indexOf(model) else -1
        }

        fun getBannerView(): BannerView {
            return bannerView
        }

        fun resumeBanner() {
            bannerView.startAutoScroll()
        }

        fun pauseBanner() {
            bannerView.stopAutoScroll()
        }
    }

    init {
        context = fragment.context
    }
}
