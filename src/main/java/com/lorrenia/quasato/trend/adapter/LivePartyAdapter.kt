/*
 * Shows LivePartyItem entries as avatar cards with a type badge in a RecyclerView. setItems only
 * stores the list, and the caller triggers a refresh. onBindViewHolder casts to
 * LivePartyViewHolder and hands off to bindHolder. bindHolder sets edge margins, styles the card
 * by the item's type, hides cards of unknown type, and reports an exposure to the optional
 * LiveRecommendListener. The avatar click handler is attached once per holder in createHolder. It
 * finds its item through a view tag that each bind rewrites, so a recycled holder always acts on
 * its current item.
 */
package com.lorrenia.quasato.trend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.InsLoadingView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.trend.adapter3.TrendLiveRecommendAdapter
import com.lorrenia.quasato.trend.bean.LivePartyItem

class LivePartyAdapter(val itemClickListener: OnItemClickListener? = null, private val listener: TrendLiveRecommendAdapter.LiveRecommendListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * A null list counts as empty, so getItemCount returns 0.
     */
    private var items: List<LivePartyItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds because createHolder is the only factory and there is a single view
        // type.
        bindHolder(holder as LivePartyViewHolder, position)
    }

    fun setItems(items: List<LivePartyItem>?) {
        this.items = items
    }

    fun createHolder(parent: ViewGroup, viewType: Int): LivePartyAdapter.LivePartyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sing_detail_live_party, parent, false)
        val viewHolder = LivePartyViewHolder(itemView)
        // The listener is set once here, not in bindHolder. So it must read the current item from
        // the R.id.key_model tag that bindHolder writes.
        viewHolder.avatarImg.setOnClickListener {
            val model = it.getTag(R.id.key_model) as? LivePartyItem
            // A position with no item stores a null tag, so taps on it do nothing.
            if (model != null) {
                // The URL is opened first, then the optional itemClickListener is told about the
                // same view and item.
                UrlRouter.openUrlForResult(it.context, model.url)
                itemClickListener?.onItemClick(it, model)

            }
        }
        return viewHolder
    }

    fun bindHolder(holder: LivePartyViewHolder, position: Int) {
        // Both margins are reset to 0 before the edges are applied, because holders are recycled.
        // Without the reset, an old first or last margin would stay on a middle card. With 5
        // items, position 0 gets 4dp at the start and position 4 gets 6dp at the end. With 1 item,
        // both apply.
        if (holder.itemView.layoutParams is RecyclerView.LayoutParams) {
            val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
            if (holder.adapterPosition == 0) {
                layoutParams.marginStart = ResourceUtils.dp(4)
            }
            if (holder.adapterPosition == itemCount - 1) {
                layoutParams.marginEnd = ResourceUtils.dp(6)
            }
        }
        // getOrNull gives null for a null list or an out-of-range position. That maps to type -1
        // and hides the card.
        val model = items?.getOrNull(position)
        holder.avatarImg.setTag(R.id.key_model, model)
        // Types 1, 0 and 2 pick the live, party and vocal badge, gradient and loading colour. Any
        // other type, or a missing item, sets the card to GONE, but it still counts in
        // getItemCount.
        when(model?.type ?: -1) {
            1 -> {
                holder.itemView.visibility = View.VISIBLE
                loadAvatar(holder, model?.profileImage)
                holder.typeName.setImageResource(R.drawable.icon_follow_list_live)
                holder.typeName.setBackgroundResource(R.drawable.bg_feature_ractangle_gradient_live)
                holder.avatarImg.setDefaultColor(ResourceUtils.getColor(R.color.ins_loading_live))
            }
            0 -> {
                holder.itemView.visibility = View.VISIBLE
                loadAvatar(holder, model?.profileImage)
                holder.typeName.setImageResource(R.drawable.icon_follow_list_party)
                holder.typeName.setBackgroundResource(R.drawable.bg_feature_ractangle_gradient_ktv)
                holder.avatarImg.setDefaultColor(ResourceUtils.getColor(R.color.ins_loading_ktv))
            }
            2 -> {
                holder.itemView.visibility = View.VISIBLE
                loadAvatar(holder, model?.profileImage)
                holder.typeName.setImageResource(R.drawable.icon_follow_list_vocal)
                holder.typeName.setBackgroundResource(R.drawable.bg_feature_ractangle_gradient_vocal)
                holder.avatarImg.setDefaultColor(ResourceUtils.getColor(R.color.ins_loading_vocal))
            }
            else -> {
                holder.itemView.visibility = View.GONE
            }
        }
        // Both branches run on every bind, so a recycled avatar view does not keep the previous
        // item's loading state.
        if (model?.isShowLoading == true) {
            holder.avatarImg.start()
        } else {
            holder.avatarImg.reset()
        }
        // This runs on every bind, including rebinds and hidden cards, and may pass a null type
        // and roomId.
        listener?.onLiveExposed(model?.type, model?.roomId)
    }

    /**
     * Loads the URL as a circle-cropped avatar with the default avatar placeholder and no
     * animation.
     */
    private fun loadAvatar(holder: LivePartyViewHolder, url:String?) {
        ImageLoader2.with(holder.avatarImg).load(url)
                .placeholder(R.drawable.user_avatar_default)
                .circleCrop()
                .dontAnimate()
                .into(holder.avatarImg)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    class LivePartyViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val avatarImg: InsLoadingView by bindView<InsLoadingView>(R.id.item_card_avatar)
        val typeName: ImageView by bindView<ImageView>(R.id.item_card_type_name)
    }

    companion object {
    }
}
