/*
 * Renders a featured-work chart card whose horizontal strip of works starts playback when a work
 * is tapped. createHolder wires the layout manager, the spacing decoration, a WorkChartAdapter
 * sized to three items per screen width and the click listeners once per holder. bindItem
 * refreshes the title, the action text and the strip items for each FeaturedWorkChartModel. Both
 * listeners read holder.model at tap time, and the item listener also builds a player config from
 * the tapped position.
 */
package com.lorrenia.quasato.discover.delegate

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
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.adapter.WorkChartAdapter
import com.lorrenia.quasato.discover.chart.FeaturedWorkChartModel
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.trend.dialog.TrendSpacingDecoration
import com.lorrenia.quasato.util.ProfileNavigator

class WorkChartDelegate : d_2<FeaturedWorkChartModel, WorkChartDelegate.WorkChartHolder>() {

    /**
     * Divider size in pixels, read once per delegate and used by both the spacing decoration and
     * the item width.
     */
    private val itemDivider = App.INSTANCE.resources.getDimensionPixelSize(R.dimen.trend_chart_item_divider)

    class WorkChartHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var model: FeaturedWorkChartModel? = null

        val title by bindView<TextView>(R.id.txt_title)
        private val summary by bindView<TextView>(R.id.txt_summary)
        val action by bindView<TextView>(R.id.btn_action)
        val sublist by bindView<RecyclerView>(R.id.rcc_sublist)

    }

    override fun a(viewHolder: WorkChartHolder, item: FeaturedWorkChartModel) {
        bindItem(viewHolder, item)
    }

    override fun a(parent: ViewGroup): WorkChartHolder {
        return createHolder(parent)
    }

    private fun bindItem(holder: WorkChartHolder, model: FeaturedWorkChartModel) {
        // Read later by the listeners, which are created once and outlive any single bind.
        holder.model = model
        holder.title.text = model.title
        holder.action.text = model.actionText

        // Depends on createHolder having installed a WorkChartAdapter on sublist.
        val adapter = holder.sublist.adapter as WorkChartAdapter
        adapter.setItems(model.list)

        TrendLogger.reportCardAsync(model)
    }

    private fun createHolder(parent: ViewGroup): WorkChartHolder {
        val context = parent.context

        val itemView = LayoutInflater.from(context).inflate(R.layout.item_trend_chart_work, parent, false)
        val holder = WorkChartHolder(itemView)

        holder.sublist.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        holder.action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                ProfileNavigator.openChart(context, holder.model, LogRecordBean(StateManager.getInstance().getPageName(), StateManager.getInstance().getSourceName(), 0))
                holder.model?.let { TrendLogger.reportCard(holder.model!!, "all") }


            }
        })

        // 添加间距
        holder.sublist.addItemDecoration(TrendSpacingDecoration(itemDivider))
        // Integer division drops the remainder. For example, a 720 px screen with 8 px dividers
        // gives (720 - 32) / 3 = 229 px.
        val itemWidth = (ScreenUtils2.getScreenWidth() - itemDivider * 4) / 3
        val adapter = WorkChartAdapter(context,
                object : AdapterCallbacks.AdapterItemClickListener {
                    override fun onItemClick(items: MutableList<Any>?, index: Int) {
                        // Falls back to "~" when no model has been bound yet. A bound model with a
                        // null rankId puts the text null into the page name.
                        val rankId = if (holder.model != null) holder.model?.rankId else "~"
                        // For example, source name "home" and rankId "7" give "home:chart_7",
                        // which is passed both into the log record and to playList.
                        val pageName = StateManager.getInstance().getSourceName() + ":chart_" + rankId
                        // The tapped index is recorded as the position in the log record.
                        val config = PlayerConfig.createFromLogRecord(LogRecordBean.obtain(StateManager.getInstance().getPageName(), pageName, index))
                        // Any Throwable from playList is caught and dropped, so the sub_item
                        // report below still runs after a failed start.
                        try {
                            PlayerFacade.playList(items, index, config, pageName)
                        } catch (e: Throwable) {
                        }
                        holder.model?.let { TrendLogger.reportCard(holder.model!!, "sub_item") }
                    }

                }, itemWidth)
        holder.sublist.adapter = adapter

        return holder
    }


}
