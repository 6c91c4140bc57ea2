/*
 * Renders location rows with a city line and a sub-city line. A selected row gets the accent color
 * on both lines and a visible check icon. Each view keeps its bound model in its tag, so a click
 * reports that model along with the holder's current adapter position to the shared listener.
 */
package com.lorrenia.quasato.publish.edit.location

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.binding.bindView
import com.lorrenia.quasato.R

class LocationAdapter(private val listener: UpdateRecordLocationAdapter.OnItemClickListener) :
    d_2<LocationAdapter.LocationHolder, LocationAdapter.LocationModel>() {
    override fun a(holder: LocationHolder, model: LocationModel) {
        bindItem(holder, model)
    }

    override fun a(parent: ViewGroup): LocationHolder {
        return createHolder(parent)
    }

    private fun createHolder(parent: ViewGroup): LocationHolder {
        val holder = LocationHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_update_recording_location, null)
        )
        holder.itemView.setOnClickListener {
            listener.onItemClick(holder.adapterPosition, holder.itemView.tag)
        }
        return holder
    }

    private fun bindItem(holder: LocationHolder, model: LocationModel) {
        holder.itemView.tag = model
        // Both lines are wrapped with directional isolation, so place names written in a script of
        // the opposite direction to the surrounding text do not reorder neighbouring characters.
        val bidi = androidx.core.text.BidiFormatter.getInstance()
        holder.mTvCity.text = bidi.unicodeWrap(model.city)
        holder.mTvSubCity.text = bidi.unicodeWrap(model.subCity)
        // Selection only swaps colors and icon visibility, so every bind must set both branches
        // fully; otherwise recycled views would keep a previous row's highlight.
        if (model.selected) {
            holder.mTvCity.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            holder.mTvSubCity.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            holder.mIvSelected.visibility = View.VISIBLE
        } else {
            holder.mTvCity.setTextColor(holder.mCityColors)
            holder.mTvSubCity.setTextColor(holder.mSubCityColors)
            holder.mIvSelected.visibility = View.GONE
        }
    }

    class LocationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvSelected by bindView<ImageView>(R.id.iv_selected)
        val mTvCity by bindView<TextView>(R.id.tv_city)
        val mTvSubCity by bindView<TextView>(R.id.tv_sub_city)
        /**
         * Default color lists for each line are saved before any binding, so the else branch can
         * restore the layout colors after the view has been highlighted.
         */
        val mCityColors = mTvCity.textColors
        val mSubCityColors = mTvSubCity.textColors
    }

    /**
     * Latitude and longitude may be null. The name is fixed at construction, while the display
     * texts and the selected flag can be changed in place before the list is refreshed.
     */
    class LocationModel(
        @JvmField val name: String,
        @JvmField var latitude: Double?,
        @JvmField var longitude: Double?,
        @JvmField var city: CharSequence,
        @JvmField var subCity: CharSequence
    ) {
        @JvmField
        var selected: Boolean = false
    }
}
