/*
 * Renders a chart card with a title, an action button and a horizontal strip of pictures inside a
 * RecyclerView. createHolder builds each holder once, attaching the layout manager, spacing, a
 * sized PictureChartAdapter and the click listeners. bindItem then fills that same holder for each
 * PictureChartModel and replaces the strip's items. The listeners read holder.model at tap time,
 * so they act on whichever model was bound last. bindItem depends on createHolder having installed
 * the adapter first.
 */
package com.lorrenia.quasato.discover.delegate

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.bean.PictureItemBean
import com.lorrenia.quasato.discover.chart.PictureChartModel
import com.lorrenia.quasato.lofter.detail.activity.PictureDetailActivity
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.adapter.PictureChartAdapter
import com.lorrenia.quasato.trend.dialog.TrendSpacingDecoration
import com.lorrenia.quasato.util.ProfileNavigator

class PictureChartDelegate : d_2<PictureChartModel, PictureChartDelegate.PictureChartHolder>() {

    /**
     * Divider size in pixels, read once per delegate from application resources and used by both
     * the spacing decoration and the item width calculation.
     */
    private val itemDivider = App.INSTANCE.resources.getDimensionPixelSize(R.dimen.trend_chart_item_divider)

    class PictureChartHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Set on every bind and read by the click listeners; stays null until the holder is first
        // bound.
        var model: PictureChartModel? = null

        val title by bindView<TextView>(R.id.txt_title)
        private val summary by bindView<TextView>(R.id.txt_summary)
        val action by bindView<TextView>(R.id.btn_action)
        val sublist by bindView<RecyclerView>(R.id.rcc_sublist)

    }

    override fun a(viewHolder: PictureChartHolder, item: PictureChartModel) {
        bindItem(viewHolder, item)
    }

    override fun a(parent: ViewGroup): PictureChartHolder {
        return createHolder(parent)
    }

    private fun bindItem(holder: PictureChartHolder, model: PictureChartModel) {
        // Stored so that listeners created once in createHolder can reach the current model after
        // the holder is reused for another row.
        holder.model = model
        holder.title.text = model.title
        holder.action.text = model.actionText

        // Reuses the adapter that createHolder installed instead of creating one per bind.
        val adapter = holder.sublist.adapter as PictureChartAdapter
        adapter.setItems(model.list)

        // Called on every bind, so it runs again each time the card is rebound.
        TrendLogger.reportCardAsync(model)
    }

    private fun createHolder(parent: ViewGroup): PictureChartHolder {
        val context = parent.context

        val itemView = LayoutInflater.from(context).inflate(R.layout.item_trend_chart_work, parent, false)
        itemView.background = ResourceUtils.getDrawable(R.drawable.bg_work_pic)
        val holder = PictureChartHolder(itemView)

        holder.sublist.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        holder.action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Navigation and the report run only when the inflating context is an Activity;
                // otherwise the tap does nothing.
                val fromContext = context as? Activity
                if (fromContext != null) {
                    ProfileNavigator.openChart(fromContext, holder.model, LogRecordBean(StateManager.getInstance().getPageName(), StateManager.getInstance().getSourceName(), 0))
                    holder.model?.let { TrendLogger.reportCard(holder.model!!, "all") }
                }
            }

        })
        // 添加间距PIC
        holder.sublist.addItemDecoration(TrendSpacingDecoration(itemDivider))
        // Three items plus four dividers fill the screen width. For example, a 1080 px screen with
        // 12 px dividers gives (1080 - 48) / 3 = 344 px per item.
        val itemWidth = (ScreenUtils2.getScreenWidth() - itemDivider * 4) / 3
        val adapter = PictureChartAdapter(context,
                object : AdapterCallbacks.AdapterItemClickListener {
                    override fun onItemClick(items: MutableList<Any>?, index: Int) {
                        val picItemBean = items!![index] as PictureItemBean
                        val fromContext = context as? Activity
                        val pictureId = picItemBean.image.id
                        // A null or empty picture id skips both the detail screen and the sub_item
                        // report.
                        if (fromContext != null && !TextUtils.isEmpty(pictureId)) {
                            PictureDetailActivity.launch(fromContext, pictureId!!)
                            holder.model?.let { TrendLogger.reportCard(holder.model!!, "sub_item") }
                        }
                    }

                }, itemWidth)
        holder.sublist.adapter = adapter

        return holder
    }


}
