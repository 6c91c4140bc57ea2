/*
 * Binds a guide task card from the entries of the model's list: the title, the button text and a
 * reward message, plus a button that either claims the entry or opens its deep link through
 * ExchangeInteraction. Both actions first log an event through logTaskEvent under the page name,
 * with the model's type as the action and the entry's key as task_id.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.ItemDelegate
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setTextColorID
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.bean.FamilyTaskBean

/**
 * 指引任务
 */
class FamilyTaskGuideAdapter(val page: String, var mExchangeInteraction: ExchangeInteraction) : ItemDelegate<FamilyTaskGuideAdapter.FamilyTaskItem, FamilyTaskGuideAdapter.TaskViewHolder>() {
    override fun a(viewGroup: ViewGroup): TaskViewHolder {
        val root = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_guide_family_card, viewGroup, false)
        return TaskViewHolder(root)
    }

    override fun a(holder: TaskViewHolder, model: FamilyTaskItem) {
        // The holder has one title, one button and one message, so each entry overwrites the
        // previous one and the card ends up showing the last entry; a null list sets nothing.
        model.list?.forEach { bean ->
            holder.tvTitle.text = bean.value
            holder.btnGo.text = bean.statusDes
            holder.btnGo.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Status 1 claims the entry; the Runnable is run at once, so the claim follows
                    // the log within the same click.
                    if (bean.status == 1) {
                        val runnable = Runnable {
                            mExchangeInteraction.onTaskReceive(model.type, bean, false, model)
                        }
                        holder.logTaskEvent(page, model.type, bean.key)
                        runnable.run()
                    } else {
                        val deepLinkUrl = bean.deepLinkUrl
                        // A null or empty link neither logs nor navigates.
                        if (deepLinkUrl != null && deepLinkUrl.isNotEmpty()) {
                            holder.logTaskEvent(page, model.type, bean.key)
                            mExchangeInteraction.onPageChanged(deepLinkUrl)
                        }
                    }
                }
            })

            holder.btnGo.setBackgroundResource(R.drawable.bg_red_corner_video_user_selector)
            holder.btnGo.setTextColorID(R.color.white)

            // An amount is read only when there is exactly one reward; with two rewards, count
            // stays empty and the message is hidden.
            var count: String? = ""
            if (bean.reward?.size == 1) {
                count = bean.reward!![0].num
            }
            // A null isJoinFamily leaves the message's visibility as it was; 0 shows the message
            // when an amount exists, and any other value hides it.
            model.isJoinFamily?.let {
                if (it == 0) {
                    if (TextUtils.isEmpty(count)) {
                        holder.tvMsg.visibility = View.GONE
                    } else {
                        holder.tvMsg.text = ResourceUtils.getString(R.string.family_task_guide_msg, count)
                        holder.tvMsg.visibility = View.VISIBLE
                    }
                } else {
                    holder.tvMsg.visibility = View.GONE
                }
            }
        }
    }

    class FamilyTaskItem(task: FamilyTaskBean) : FamilyTaskBean(task)

    class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView by bindView(R.id.tv_title)
        val btnGo: TextView by bindView(R.id.btn_go)
        val tvMsg: TextView by bindView(R.id.tv_msg)

        fun logTaskEvent(page: String, action: String?, id: String?) {
            val eventData = HashMap<String, Any?>()
            eventData["task_id"] = id
            EventLogger.getInstance().logEvent(page, action, null, eventData)
        }
    }

}
