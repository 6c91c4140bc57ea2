/*
 * Binds a single link card of the party feed. It shows the description text and the picture, which
 * gets a placeholder while it loads. A tap routes the card's link and then logs the click.
 */
package com.lorrenia.ktvlib.binder.partyfeed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.feed.PartyFeedDeeplinkBean

/**
 * A link card of the party feed: its picture and text; a tap opens its link.
 */
class PartyFeedDeeplinkBinder : ItemViewBinder<PartyFeedDeeplinkBean, PartyFeedDeeplinkBinder.DeeplinkViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeeplinkViewHolder {
        return DeeplinkViewHolder(inflater.inflate(R.layout.item_party_feed_deeplink, parent, false))
    }

    override fun bindItem(holder: DeeplinkViewHolder, item: PartyFeedDeeplinkBean) {
        holder.desc.text = item.desc
        // Loaded again on every bind into the same image view, so a recycled card shows this
        // item's picture.
        ImageLoader2.with(holder.itemView.context).load(item.imgUrl)
                .placeholder(R.drawable.ic_party_feed_item_place_holder).into(holder.image)
        holder.itemView.setOnClickListener {
            // The link is opened before the click is logged; both use the item captured at bind
            // time.
            UrlRouter.openUrl(it.context, item.link)
            // The click is logged under the page party_feed, with container type deeplink_card and
            // the card's position in the list as its index.
            EventLogger.getInstance().logClick("party_feed", "card", "", hashMapOf<String, Any?>(
                    "container_type" to "deeplink_card",
                    "index" to item.posInList
            ))
        }
    }

    /**
     * Holds the card's picture and text views, looked up through the bindView delegate.
     */
    class DeeplinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image by bindView<ImageView>(R.id.img)
        val desc by bindView<TextView>(R.id.desc)
    }
}
