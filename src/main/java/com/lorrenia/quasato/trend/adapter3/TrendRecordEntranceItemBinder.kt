/*
 * Shows an entry row with the current user's round avatar and the model's text. Tapping the text
 * logs an event and starts MixRecordActivity. The click listener is set once in createHolder and
 * finds its model through the R.id.key_model tag that bindHolder writes. A tap therefore only acts
 * after the holder has been bound at least once. Both a(...) overrides cast and forward to these
 * two methods.
 */
package com.lorrenia.quasato.trend.adapter3

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.quavarex.lego.d
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.bean.TrendRecordEntranceViewModel
import com.lorrenia.quasato.user.UserManager

class TrendRecordEntranceItemBinder : d<RecyclerView.ViewHolder, TrendRecordEntranceViewModel>() {

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, item: TrendRecordEntranceViewModel) {
        bindHolder(holder as RecordEntranceViewHolder, item as TrendRecordEntranceViewModel)
    }

    fun createHolder(parent: ViewGroup): RecordEntranceViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_trend_explore_record_entrance,
                parent,
                false
        )
        val holder = RecordEntranceViewHolder(view)
        // If no model tag is present yet, the tap does nothing. Otherwise a "create_new" event is
        // reported with the content as its description. The activity is then started with the
        // fixed arguments shown and hide_mode_switcher set to "false".
        holder.title.setOnClickListener {
            val model = readModelFromTag(it, R.id.key_model)
            if (model != null) {
                val params: MutableMap<String, Any?> = ArrayMap()
                params["description"] = model.content
                TrendLogger.reportEvent("create_new", params)
                MixRecordActivity.start(
                        it.context,
                        1.toString(),
                        null,
                        mapOf("hide_mode_switcher" to "false")
                )
            }
        }
        return holder
    }

    fun bindHolder(holder: RecordEntranceViewHolder, model: TrendRecordEntranceViewModel) {
        // The model is tagged on itemView, container and title. Only the title's tag is read by
        // the click listener here.
        holder.itemView.setTag(R.id.key_model, model)
        holder.container.setTag(R.id.key_model, model)
        holder.title.setTag(R.id.key_model, model)
        holder.title.text = model.content
        // The avatar comes from UserManager at each bind, not from the model. It is cropped to a
        // circle and uses singer_place_holder both as placeholder and on error.
        ImageLoader2
                .with(holder.headView)
                .load(UserManager.getCurrentUser()?.avatar)
                .transform(CircleCrop())
                .placeholder(R.drawable.singer_place_holder)
                .error(R.drawable.singer_place_holder)
                .into(holder.headView)
    }

    /**
     * Returns null when the view has no tag under id. A tag of another type throws
     * ClassCastException.
     */
    private fun readModelFromTag(view: View, id: Int): TrendRecordEntranceViewModel? {
        return view.getTag(id) as TrendRecordEntranceViewModel?
    }

    class RecordEntranceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView by bindView(R.id.text)
        val headView: ImageView by bindView(R.id.iv_header)
        val container: View by bindView(R.id.container)
    }
}
