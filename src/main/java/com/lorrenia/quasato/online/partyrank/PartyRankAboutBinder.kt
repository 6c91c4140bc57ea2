/*
 * Binds the ranking list's about row, which shows the item's guide text. When the about view is
 * tapped, it logs a click for the item's page and opens a confirm dialog with the item's title and
 * content. The holder keeps the last bound item, so the click listener installed once in init
 * always reads the row it currently shows. The dialog's single button uses DismissClickListener to
 * close it.
 */
package com.lorrenia.quasato.online.partyrank

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.general.utils.DialogUtils
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.online.bean.PartyRankingList
import com.lorrenia.quasato.onlinelib.R

class PartyRankAboutBinder(val context: Context) :
    ItemViewBinder<PartyRankingList.RankAboutBean, PartyRankAboutBinder.AboutHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): AboutHolder =
        createHolder(inflater, parent)

    override fun onBindViewHolder(holder: AboutHolder, item: PartyRankingList.RankAboutBean) {
        bindItem(holder, item)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup): AboutHolder {
        val rootView = inflater.inflate(R.layout.party_home_rank_about_binder, parent, false)
        return AboutHolder(rootView)
    }

    override fun bindItem(holder: AboutHolder, item: PartyRankingList.RankAboutBean) {
        // Stored so the click listener set in the holder's init acts on the currently bound item;
        // before any bind it is null and taps do nothing.
        holder.item = item
        holder.titleView.text = item.guideStr
    }

    inner class AboutHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val aboutView: View = itemView.findViewById(R.id.about)
        val titleView: TextView = itemView.findViewById(R.id.title)
        var item: PartyRankingList.RankAboutBean? = null

        init {
            aboutView.setOnClickListener {
                item?.let {
                    EventLogger.getInstance().logClick(it.page, "details", null, null)
                    val title = it.title
                    val content = it.content
                    showDialog(title, content)
                }
            }
        }

        private fun showDialog(title: String?, content: String?) {
            // Shows no dialog when ActivityHelper reports the binder's context as not valid.
            if (!ActivityHelper.isContextValid(context)) {
                return
            }
            val dialog = DialogUtils.createConfirmDialog(context, title, content, ResourceUtils.getString(R.string.trend_rising_got_it), DismissClickListener)
            // createConfirmDialog may return null, in which case nothing is shown.
            dialog?.show()
        }


    }


}
