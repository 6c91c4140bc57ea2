package com.lorrenia.ktvlib.binder.partyfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedDeeplinkBean

/**
 * An entrance card of the party feed (live, ranking, multi voice): its text and the animation that
 * the feed's manager has loaded for it, played while the card is attached and the page started;
 * a tap opens its link. [refresh] takes the animation again once the manager has loaded it.
 */
abstract class PartyFeedEntranceBinder<T : PartyFeedDeeplinkBean>(
        val roomPage: String,
        private val containerType: String
) : ItemViewBinder<T, PartyFeedEntranceBinder.EntranceViewHolder>() {

    private var svgaView: SVGAImageView? = null
    private var started = true

    /** The animation that the feed's manager holds for this entrance, null until it is loaded. */
    protected abstract fun entranceDrawable(): SVGADrawable?

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EntranceViewHolder {
        return EntranceViewHolder(inflater.inflate(R.layout.item_party_feed_deeplink_entrance, parent, false))
    }

    override fun bindItem(holder: EntranceViewHolder, item: T) {
        holder.desc.text = item.desc
        holder.itemView.setOnClickListener {
            UrlRouter.openUrl(it.context, item.link)
            EventLogger.getInstance().logClick(roomPage, "card", "", logParams(item))
        }
        if (!item.logged) {
            item.logged = true
            EventLogger.getInstance().logEvent(roomPage, "card", "", logParams(item).apply {
                LogBypassBean(item.rInfo, "card").fillMap(this)
            })
        }
    }

    private fun logParams(item: T) = hashMapOf<String, Any?>("container_type" to containerType, "index" to item.posInList)

    override fun onViewAttached(holder: EntranceViewHolder) {
        super.onViewAttached(holder)
        svgaView = holder.svgaView
        refresh()
    }

    override fun onViewDetached(holder: EntranceViewHolder) {
        super.onViewDetached(holder)
        holder.svgaView.stopAnimation()
        svgaView = null
    }

    fun refresh() {
        val view = svgaView ?: return
        val drawable = entranceDrawable() ?: return
        view.stopAnimation()
        view.setImageDrawable(drawable)
        if (started) {
            view.startAnimation()
        }
    }

    fun start() {
        started = true
        svgaView?.startAnimation()
    }

    fun stop() {
        started = false
        svgaView?.pauseAnimation()
    }

    fun release() {
        svgaView?.stopAnimation()
        svgaView?.setImageDrawable(null)
        svgaView = null
    }

    class EntranceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val desc by bindView<TextView>(R.id.desc)
        val svgaView by bindView<SVGAImageView>(R.id.entrance_svga)
    }
}
