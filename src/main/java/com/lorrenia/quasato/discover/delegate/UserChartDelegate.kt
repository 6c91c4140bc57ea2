/*
 * Renders a chart card of users with a title, an action button, an optional summary and a
 * horizontal strip driven by UserChartAdapter. createHolder inflates the view and wires the layout
 * manager, adapter and listeners once per holder. bindItem then refreshes the text, the summary
 * visibility and the strip's items for each UserChartModel. The listeners read holder.model when
 * tapped, so they follow the most recent bind.
 */
package com.lorrenia.quasato.discover.delegate

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.adapter.AdapterCallbacks
import com.lorrenia.quasato.discover.adapter.UserChartAdapter
import com.lorrenia.quasato.discover.chart.UserChartModel
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.util.ProfileNavigator

class UserChartDelegate : d_2<UserChartModel, UserChartDelegate.UserChartHolder>() {

    class UserChartHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var model: UserChartModel? = null

        val title by bindView<TextView>(R.id.txt_title)
        val summary by bindView<TextView>(R.id.txt_summary)
        val action by bindView<TextView>(R.id.btn_action)
        val sublist by bindView<RecyclerView>(R.id.rcc_sublist)

    }

    override fun a(viewHolder: UserChartHolder, item: UserChartModel) {
        bindItem(viewHolder, item)
    }

    override fun a(parent: ViewGroup): UserChartHolder {
        return createHolder(parent)
    }

    private fun bindItem(holder: UserChartHolder, model: UserChartModel) {
        // Kept on the holder so that listeners built once in createHolder always see the model of
        // the current row.
        holder.model = model
        holder.title.text = model.title
        holder.action.text = model.actionText

        // Relies on createHolder having set a UserChartAdapter on sublist; the cast fails for any
        // other adapter.
        val adapter = holder.sublist.adapter as UserChartAdapter
        adapter.setItems(model.list)

        // Every branch sets the visibility, because a reused holder may still show the previous
        // row's summary. The global case takes priority over a present summary. With no
        // chartCountry set and a country of "Global", the summary is hidden even when
        // model.summary is non-null.
        when {
            // String templating turns a null country into "null", so only a country text of
            // global, in any letter case, matches here.
            QuasaToApplication.getApplicationComponent().common.chartCountry == null && TextUtils.equals("global", "${model.country}".lowercase()) -> {
                holder.summary.visibility = View.GONE
            }
            model.summary != null -> {
                holder.summary.visibility = View.VISIBLE
                holder.summary.text = model.summary
            }
            else -> {
                holder.summary.visibility = View.GONE
            }
        }

        TrendLogger.reportCardAsync(model)
    }

    private fun createHolder(parent: ViewGroup): UserChartHolder {
        val context = parent.context

        val itemView = LayoutInflater.from(context).inflate(R.layout.item_trend_sublist, parent, false)
        val holder = UserChartHolder(itemView)

        holder.sublist.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        holder.action.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The context is passed on without an Activity check. The log record takes the
                // current page and source names, with position 0.
                ProfileNavigator.openChart(context, holder.model, LogRecordBean(StateManager.getInstance().getPageName(), StateManager.getInstance().getSourceName(), 0))
                holder.model?.let { TrendLogger.reportCard(holder.model!!, "all") }
            }
        })

        val adapter = UserChartAdapter(context,
                object : AdapterCallbacks.AdapterItemClickListener {
                    override fun onItemClick(items: MutableList<Any>?, index: Int) {
                        // Strip items are treated as UserModel, and the tapped user's userID picks
                        // which profile to open.
                        val user = items!![index] as UserModel
                        ProfileNavigator.openProfile(context, user.userID, LogRecordBean(StateManager.getInstance().getPageName(), StateManager.getInstance().getSourceName(), 0))
                        holder.model?.let { TrendLogger.reportCard(holder.model!!, "sub_item") }
                    }
                })
        holder.sublist.adapter = adapter

        return holder
    }


}
