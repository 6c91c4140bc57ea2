/*
 * Plain RecyclerView adapter for a row of labels. Each LabelBean becomes an icon-and-title cell
 * sized so the row spans the screen width. Each cell logs a show when bound, and on tap logs a
 * click and opens the label's url through UrlRouter. Replacing items redraws the whole list.
 */
package com.lorrenia.quasato.sing.labels

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.LabelBean
import kotlin.math.min
import kotlin.properties.Delegates

class SingLabelAdapter(private val context: Context) : RecyclerView.Adapter<SingLabelAdapter.LabelViewHolder>() {

    /**
     * Every assignment, even of the same list, calls notifyDataSetChanged; setting null empties
     * the list.
     */
    var items: List<LabelBean>? by Delegates.observable<List<LabelBean>?>(null) { _, _, _ -> notifyDataSetChanged() }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        val item = items?.getOrNull(position)
        // A show is logged every time a row is bound, with its position as sort_index.
        EventLogger.getInstance().logShow("library", item?.value, null, mapOf("sort_index" to position))
        // At most 4.5 labels fit across the screen
        holder.itemView.layoutParams.apply {
            // The divisor is min(itemCount, 4 or 4.5): 3 labels give width/3, 4 give width/4, and
            // 6 on a 1080px screen give 1080/4.5 = 240px each.
            width = (ScreenUtils2.getScreenWidth() / min(itemCount.toFloat(), if (itemCount > 4) 4.5f else 4f)).toInt()
        }
        // Image loading is skipped when icon is null or empty.
        if (!item?.icon.isNullOrEmpty()) {
            ImageLoader2.with(context).load(item?.icon).into(holder.icon)
        }
        holder.title.text = item?.text
        // item and position are captured at bind time and reused for the click log and the url.
        holder.itemView.setOnClickListener {
            EventLogger.getInstance().logClick("library", item?.value, null, mapOf("sort_index" to position))
            UrlRouter.openUrlWithParams(context, item?.url)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_new_sing_top_label, parent, false)
        return LabelViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView by bindView(R.id.tv_sing_label_name)
        val icon: ImageView by bindView(R.id.iv_label_icon)
    }
}
