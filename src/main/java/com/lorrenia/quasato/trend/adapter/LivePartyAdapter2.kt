/*
 * Shows a horizontal row of live-room and KTV-party avatars, each with a type badge and an
 * optional hot or family label. createHolder inflates the row and attaches the avatar click
 * handler once per holder, and bindHolder later stores the current item in the avatar's tag so
 * that handler always reads whatever item is bound now. bindHolder also resets the edge margins,
 * picks the visuals by item type, reports an exposure and refreshes the label. The list is
 * supplied through setItems.
 */
package com.lorrenia.quasato.trend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter
import com.lorrenia.quasato.trend.bean.LivePartyItem

/**
 * Both listeners are optional; with neither, avatar taps still open the item's url and binding
 * still runs, only the callbacks are skipped.
 */
class LivePartyAdapter2(val clickListener: OnItemClickListener? = null,
                        private val interaction: TrendLiveRecommendAdapter.LiveRecommendListener? = null) : androidx.recyclerview.widget.RecyclerView.Adapter<LivePartyAdapter2.LivePartyViewHolder>() {

    private var items: List<LivePartyItem>? = null

    override fun onBindViewHolder(holder: LivePartyViewHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LivePartyViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * The click handler is set here rather than in bindHolder, so each recycled holder keeps a
     * single listener.
     */
    private fun createHolder(parent: ViewGroup, viewType: Int): LivePartyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trend_live_party, parent, false)
        return LivePartyViewHolder(view).also {
            it.avatarImg.setOnClickListener { v ->
                val item = v.getTag(R.id.key_model) as? LivePartyItem
                // A null tag means the holder was bound to a missing item, so the tap does
                // nothing; otherwise routing runs before the click callback.
                if (item != null) {
                    UrlRouter.openUrlWithParams(v.context, item.url)
                    clickListener?.onItemClick(v, item)
                }
            }
        }
    }

    private fun bindHolder(holder: LivePartyViewHolder, position: Int) {
        val rootView = holder.itemView
        // Holders are recycled, so the start and end margins are cleared before the edge margins are applied.
        // Otherwise a former last item would keep its 6dp end margin.
        if (rootView.layoutParams is androidx.recyclerview.widget.RecyclerView.LayoutParams) {
            (holder.itemView.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginStart = 0
            (holder.itemView.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginEnd = 0
            // With 5 items, position 0 gets a 6dp start margin and position 4 a 6dp end margin; a
            // single item gets both.
            if (holder.adapterPosition == 0) {
                (holder.itemView.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginStart = ResourceUtils.dpToPx(6)
            }
            if (holder.adapterPosition == itemCount - 1) {
                (holder.itemView.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams).marginEnd = ResourceUtils.dpToPx(6)
            }
        }
        // The tag is set even when item is null, so a stale item from the holder's previous use
        // cannot be opened.
        val item = items.getOrNullAt(position)
        holder.avatarImg.setTag(R.id.key_model, item)
        // 1 is a live room, 0 is a KTV party; anything else is hidden
        when (item?.type ?: -1) {
            1 -> {
                rootView.visibility = View.VISIBLE
                holder.loadAvatar(item?.profileImage)
                holder.avatarImg.setBackgroundResource(R.drawable.bg_feature_oval_gradient_live)
                holder.typeName.setText(R.string.main_page_entertainment_live_lower_case)
                holder.typeName.setBackgroundResource(R.drawable.bg_ktv_live_recommend_title_live)
            }
            0 -> {
                rootView.visibility = View.VISIBLE
                holder.loadAvatar(item?.profileImage)
                holder.avatarImg.setBackgroundResource(R.drawable.bg_feature_oval_gradient_ktv)
                holder.typeName.setText(R.string.tab_name_party)
                holder.typeName.setBackgroundResource(R.drawable.bg_ktv_live_recommend_title_ktv)
            }
            else -> rootView.visibility = View.GONE
        }
        // This runs on every bind, including hidden rows and null items, which report null type
        // and roomId; scrolling back to a row reports it again.
        interaction?.onLiveExposed(item?.type, item?.roomId)

        holder.updateLabel(item)
    }

    /**
     * A null labelType falls back to 0 and hides the label; visibility is reset to VISIBLE first
     * so a recycled holder that hid it can show it again.
     */
    private fun LivePartyViewHolder.updateLabel(item: LivePartyItem?) {
        label.visibility = View.VISIBLE
        when (item?.labelType ?: 0) {
            1 -> {
                label.setImageResource(R.drawable.ic_ktv_live_recommend_label_hot)
            }
            2 -> {
                label.setImageResource(R.drawable.ic_ktv_live_recommend_label_family)
            }
            else -> {
                label.visibility = View.GONE
            }
        }
    }

    /**
     * The placeholder avatar shows while loading, dontAnimate skips the transition, and circleCrop
     * rounds the bitmap.
     */
    private fun LivePartyViewHolder.loadAvatar(url: String?) {
        ImageLoader2.with(this.avatarImg)
                .load(url)
                .placeholder(R.drawable.user_avatar_default)
                .dontAnimate()
                .circleCrop()
                .into(this.avatarImg)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Only the reference is replaced; no notify call is made here, so the rows refresh only when
     * the caller triggers it.
     */
    fun setItems(items: List<LivePartyItem>?) {
        this.items = items
    }

    /**
     * The three views are looked up by id in the item_trend_live_party layout inflated in
     * createHolder.
     */
    class LivePartyViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val avatarImg: CircleImageView by bindView(R.id.item_card_avatar)
        val typeName: TextView by bindView(R.id.item_card_type_name)
        val label: ImageView by bindView(R.id.item_card_type_label)
    }

}
