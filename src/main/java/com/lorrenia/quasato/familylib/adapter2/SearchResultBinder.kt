/*
 * Binds one family search result row and forwards taps to a SearchResultListener. Each bind loads
 * the cover with rounded corners and the level image, sets the name with an optional family label,
 * formats the serial and online text from string resources, and sets up the join button from
 * status. The row reports the family id on every tap. For status 1 the join button also reports
 * it, so the host decides what opening or joining does.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.user.view.UserNameView

class SearchResultBinder(private val interaction: SearchResultListener) : ItemDelegate<SearchResultBinder.Model, SearchResultBinder.SearchResultViewHolder>() {

    override fun a(viewGroup: ViewGroup): SearchResultViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_family_search_result, viewGroup, false)
        return SearchResultViewHolder(view)
    }

    override fun a(holder: SearchResultViewHolder, model: Model) {
        // DensityUtils.dp converts 4dp to pixels for the corner radius.
        ImageLoader2.with(holder.ivCover)
                .load(model.cover)
                .transform(RoundedCorners(DensityUtils.dp(4F)))
                .into(holder.ivCover)

        ImageLoader2.with(holder.ivLevel)
                .load(model.level)
                .into(holder.ivLevel)

        holder.tvName.setName(model.name)
        // A null familyLabel still makes the call, passing three nulls.
        holder.tvName.setFamilyLabel(model.familyLabel?.type, model.familyLabel?.icon, model.familyLabel?.deeplink)

        holder.tvSerial.text = ResourceUtils.getString(R.string.family_home_detail_serial, model.id)
        // The online count is written only when both total and max are positive; otherwise the
        // text is cleared.
        if (model.total > 0 && model.max > 0) {
            holder.tvOnline.text = ResourceUtils.getString(R.string.family_home_detail_online, model.total, model.max)
        } else {
            holder.tvOnline.text = ""
        }

        // Status 0 shows the enter text with the button enabled but not clickable. Status 1 shows
        // join and wires onJoinClick. Statuses 2 and 3 disable the button as applied or full. Any
        // other value leaves the text, state and listener from the previous bind.
        when (model.status) {
            0 -> {
                holder.btJoin.isEnabled = true
                holder.btJoin.isClickable = false
                holder.btJoin.setText(R.string.family_square_operate_enter)
            }
            1 -> {
                holder.btJoin.isEnabled = true
                holder.btJoin.setText(R.string.join)
                // The lambda captures this model's id and is set again on each status-1 bind, so a
                // recycled row joins the family it currently shows.
                holder.btJoin.setOnClickListener { interaction.onJoinClick(model.id) }
            }
            2 -> {
                holder.btJoin.isEnabled = false
                holder.btJoin.setText(R.string.family_home_operate_applied)
            }
            3 -> {
                holder.btJoin.isEnabled = false
                holder.btJoin.setText(R.string.family_home_operate_full)
            }
        }
        holder.itemView.setOnClickListener {
            interaction.onItemClick(model.id)
        }
    }

    /**
     * Each view is resolved through the bindView delegate from ids in item_family_search_result.
     */
    class SearchResultViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCover: ImageView by bindView(R.id.iv_cover)
        val ivLevel: ImageView by bindView(R.id.iv_level)
        val tvName: UserNameView by bindView(R.id.tv_name)
        val tvSerial: TextView by bindView(R.id.tv_serial)
        val tvOnline: TextView by bindView(R.id.tv_online)
        val btJoin: Button by bindView(R.id.btn_join)
    }

    /**
     * status and familyLabel are var, so a caller can change them on an existing model and rebind;
     * total and max only drive the online text.
     */
    data class Model(
            val id: String?,
            val cover: String?,
            val level: String?,
            val name: String?,
            val total: Int,
            val max: Int,
            var status: Int,
            var familyLabel: FamilyInfoBean.FamilyLabel?
    )

    /**
     * Both callbacks receive the model's nullable id unchanged.
     */
    interface SearchResultListener {
        fun onItemClick(familyId: String?)

        fun onJoinClick(familyId: String?)
    }

    companion object
}
