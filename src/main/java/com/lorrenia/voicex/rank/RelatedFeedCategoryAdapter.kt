/*
 * Renders a category title row whose "more" view opens the matching list. bindCategory sets the
 * name and a click listener. handleCategoryClick picks the destination by category.type: types 0,
 * 1 and 2 start screens directly, while any other type first goes through a login check and opens
 * category.deeplink only when that check emits true.
 */
package com.lorrenia.voicex.rank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.ActivityJumpUtil
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.voicex.bean.RelatedFeedCategory
import io.reactivex.functions.Consumer

class RelatedFeedCategoryAdapter : d_2<RelatedFeedCategoryAdapter.RelatedFeedCategoryViewHolder, RelatedFeedCategory>() {

    override fun a(parent: ViewGroup): RelatedFeedCategoryViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RelatedFeedCategoryViewHolder, model: RelatedFeedCategory) {
        bindCategory(holder, model)
    }

    fun createViewHolder(viewGroup: ViewGroup): RelatedFeedCategoryViewHolder {
        val viewItem = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_related_feed_category, viewGroup, false)
        return RelatedFeedCategoryViewHolder(viewItem)
    }

    fun bindCategory(holder: RelatedFeedCategoryViewHolder, item: RelatedFeedCategory) {
        // The listener is replaced on every bind, so a recycled holder acts on the category it
        // currently shows.
        holder.categoryMoreView.setOnClickListener {
            handleCategoryClick(holder, item)
        }
        holder.categoryNameView.text = item.name
    }

    /**
     * The Disposable returned by subscribe is not kept, and the annotation silences the lint check
     * for that.
     */
    @SuppressLint("CheckResult")
    private fun handleCategoryClick(holder: RelatedFeedCategoryViewHolder, category: RelatedFeedCategory) {
        when (category.type) {
            0 -> ActivityJumpUtil.startRoomsLive(holder.itemView.context)
            1 -> ActivityJumpUtil.startHistoryAll(holder.itemView.context)
            2 -> ActivityJumpUtil.startHistoryRecent(holder.itemView.context)
            else -> LoginStatusHelper(holder.itemView.context).requireLogin(false, UserLoginConfig.defaultTip).subscribe(
                DeeplinkConsumer(
                    holder, category
                )
            )
        }
    }

    companion object {
        /**
         * Casts each emitted value to Boolean, so a non-Boolean emission makes accept throw
         * ClassCastException. A value of false opens nothing.
         */
        private class DeeplinkConsumer<T>(private val holder: RelatedFeedCategoryViewHolder, private val category: RelatedFeedCategory) : Consumer<T> {
            override fun accept(it: T) {
                openDeeplink(it as Boolean)
            }

            private fun openDeeplink(it: Boolean) {
                if (it) UrlRouter.openUrlWithParams(holder.itemView.context, category.deeplink)
            }
        }
    }

    class RelatedFeedCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryNameView: TextView by bindView(R.id.category_name)
        val categoryMoreView: TextView by bindView(R.id.category_more)
    }
}
