/*
 * Binds the feed's banner block and keeps a reference to its banner view, so the page can start
 * and stop auto scroll through resume and pause. Attaching the row starts scrolling and detaching
 * it stops scrolling.
 */
package com.lorrenia.ktvlib.binder.partyfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.view.banner.BannerView
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedBannerBean

/**
 * The party feed's banner block: its banners turn by themselves while the page is shown
 * ([resume], [pause]); a tap and each banner shown go to the page.
 */
class PartyFeedBannerBinder(
        private val listener: PartyFeedBannerListener,
        val roomPage: String
) : ItemViewBinder<PartyFeedBannerBean, PartyFeedBannerBinder.BannerViewHolder>() {

    /**
     * The banner view most recently bound or attached. It stays null until then, so resume and
     * pause do nothing before the first bind.
     */
    private var bannerView: BannerView? = null

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerViewHolder {
        return BannerViewHolder(inflater.inflate(R.layout.item_party_feed_banner, parent, false))
    }

    override fun bindItem(holder: BannerViewHolder, item: PartyFeedBannerBean) {
        bannerView = holder.banner
        // Replaced on every bind, so clicks and selections report the item bound now and not an
        // earlier one.
        holder.banner.listener = object : BannerView.BannerListener {
            override fun onBannerClick(bannerBean: BannerBean) {
                listener.onBannerClick(item, bannerBean)
            }

            override fun onBannerSelected(bannerBean: BannerBean) {
                listener.onBannerShown(item, bannerBean)
            }
        }
        // The list is passed on only when it differs by equality, so rebinding an equal list
        // leaves the banner as it is.
        if (holder.banner.getBanner() != item.bannerList) {
            holder.banner.setBanner(item.bannerList)
        }
        // A null or empty list hides the banner view itself, not the whole row.
        holder.banner.visibility = if (item.bannerList.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    override fun onViewAttached(holder: BannerViewHolder) {
        super.onViewAttached(holder)
        bannerView = holder.banner
        // Auto scroll starts each time the row comes on screen, through the view just stored.
        resume()
    }

    override fun onViewDetached(holder: BannerViewHolder) {
        super.onViewDetached(holder)
        // Stops scrolling on the detached holder's own banner; bannerView keeps its reference.
        holder.banner.stopAutoScroll()
    }

    fun resume() {
        bannerView?.startAutoScroll()
    }

    fun pause() {
        bannerView?.stopAutoScroll()
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val banner by bindView<BannerView>(R.id.banner_view)
    }
}
