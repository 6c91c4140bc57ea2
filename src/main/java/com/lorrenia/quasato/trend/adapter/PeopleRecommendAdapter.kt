/*
 * Shows a vertical list of suggested-user cards, each with an avatar, a name, a reason, a follow
 * button and a dismiss icon. The caller loads a list through updateItems. When a card is
 * dismissed, fetchRecommendList may request the next page, drop ids already seen and append the
 * rest. Clicks go to the two listeners and are logged with GuideLogger. Each view carries its
 * bound item as a tag under R.id.key_model, so click handlers set up once per holder act on
 * whatever item is bound at click time.
 */
package com.lorrenia.quasato.trend.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.avatar.BadgeAvatarView
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.adapter3.TrendRecommendDelegate
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.user.guide.GuideLogger
import com.lorrenia.quasato.user.view.UserNameView

/**
 * Both listeners are nullable, and every call through them is skipped while they are null.
 */
class PeopleRecommendAdapter(
    private var userActionListener: TrendRecommendDelegate.TrendRecommendListener?,
    private var recommendListener: ItemActionListener?)
    : RecyclerView.Adapter<PeopleRecommendAdapter.CardViewHolder>() {

    /**
     * onItemShown and onItemClick receive a 1-based position (adapterPosition + 1), while
     * onFollowClick receives the raw 0-based adapterPosition.
     */
    interface ItemActionListener {
        fun onItemShown(pos: Int, id: String?, recommendSource: String?)
        fun onItemClick(pos: Int, id: String?, recommendSource: String?)
        fun onFollowClick(item: TrendRecommendItem, pos: Int, listener: CommentActionListener2?)
    }

    companion object {
    }

    /**
     * Passed as the source argument to every GuideLogger call in this adapter.
     */
    val SOURCE_NAME = "people_you_may_know"
    // -1 marks that no more recommendations are available
    private var page = 2
    /**
     * Backing list for the adapter; RecyclerView positions index straight into it.
     */
    private val mItems = ArrayList<TrendRecommendItem>()
    private val mHttpClient by lazy { QuasaToApplication.getApplicationComponent().api() }
    /**
     * Holds every id passed to updateItems or kept from a fetch, and is never cleared. A user seen
     * once is therefore filtered out of later pages, even after updateItems replaces the list.
     */
    private val shownIds = mutableSetOf<Long>()
    private var findCardItemFollowListener: CommentActionListener2? = null
    /**
     * Set before a request and cleared in onFinish, so only one page request runs at a time.
     */
    private var loading = false
    private var updateListener: ItemsChangedListener? = null

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val holder = CardViewHolder(LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_trend_recommend_vertical_list_item_small, parent, false))
        holder.followTxt.style = QuasaToButton.Style.gray
        // Reads the item from the tag rather than capturing it, because this listener survives
        // recycling. The listener gets a 1-based position, but the log records the 0-based index.
        holder.itemView.setOnClickListener { view: View ->
            val item = view.getTag(R.id.key_model)
            if (item is TrendRecommendItem) {
                recommendListener?.onItemClick(holder.adapterPosition + 1, item.id.toString(), item.recommendSource)
                userActionListener?.onOpenProfile(view.context, item.id.toString())
                val logParam = ArrayMap<String, Any>()
                logParam["index"] = holder.adapterPosition
                GuideLogger.logFollowItemClick(item.id.toString(), SOURCE_NAME, StateManager.getInstance().userId, item.rInfo, logParam)
            }
        }
        holder.deleteImg.setOnClickListener { view: View ->
            val item = view.getTag(R.id.key_model)
            if (item is TrendRecommendItem) {
                if (mItems.isEmpty()) return@setOnClickListener
                // Looks the item up in the current list instead of trusting adapterPosition, and
                // removes it only if it is still present.
                val index = mItems.indexOf(item)
                if (index >= 0) {
                    mItems.remove(item)
                    notifyItemRemoved(index)
                    userActionListener?.onRecommendShown(index, item.id.toString())
                    val logParam = ArrayMap<String, Any>()
                    logParam["index"] = index
                    GuideLogger.logCloseClick(item.id.toString(), SOURCE_NAME, StateManager.getInstance().userId, item.rInfo, logParam)
                    // Tries to top the list up after a dismissal. For example, with 6 cards,
                    // dismissing one leaves 5, which passes the size check, so the next page is
                    // requested.
                    fetchRecommendList()
                }
                // Runs even when the item was no longer in the list, so the listener still
                // receives the current items.
                notifyCallback()
            }
        }
        holder.followTxt.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                val item = holder.followTxt.getTag(R.id.key_model)
                if (item is TrendRecommendItem) {
                    // The find-card listener is passed along as is and stays null until
                    // setFindCardItemFollowListener is called.
                    recommendListener?.onFollowClick(item, holder.adapterPosition, findCardItemFollowListener)
                    val logParam = ArrayMap<String, Any>()
                    logParam["index"] = holder.adapterPosition
                    GuideLogger.logFollowClick(item.id.toString(), SOURCE_NAME, StateManager.getInstance().userId, item.rInfo, logParam)
                }
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // When no item is found, the views below are bound with nulls, an empty name and the
        // FOLLOW label.
        val item = mItems.getOrNullAt(position)
        holder.itemView.setTag(R.id.key_model, item)
        holder.deleteImg.setTag(R.id.key_model, item)
        holder.followTxt.setTag(R.id.key_model, item)
        holder.avatarImg.setAvatar(
            item?.profileImage,
            item?.verifiedInfoModel?.verifiedType,
            item?.portraitInfo?.url,
            item?.portraitInfo?.type)
        holder.usernameTxt.setName(item?.stageName ?: "")
        holder.reasonTxt.text = item?.reason
        if (item?.isFollow == true) {
            holder.followTxt.text = ResourceUtils.getString(R.string.FOLLOWING)
            holder.followTxt.setClickAble(true)
            holder.followTxt.style = QuasaToButton.Style.gray
        } else {
            holder.followTxt.text = ResourceUtils.getString(R.string.FOLLOW)
            holder.followTxt.setClickAble(true)
        }
    }

    /**
     * Called from outside when a card becomes visible. The isShowed flag on the item makes each
     * item report and log only once, however often it is rebound.
     */
    fun trackItemShown(holder: CardViewHolder, position: Int) {
        val item = mItems.getOrNullAt(position)
        if (item != null && !item.isShowed) {
            item.isShowed = true
            recommendListener?.onItemShown(holder.adapterPosition + 1, item.id.toString(), item.recommendSource)
            val logParam = ArrayMap<String, Any>()
            logParam["index"] = holder.adapterPosition
            GuideLogger.logFollowItemShow(item.id.toString(), SOURCE_NAME, StateManager.getInstance().userId, item.rInfo, logParam)
        }
    }

    /**
     * Replaces the whole list and resets page to 2. This lets paging resume even after an earlier
     * fetch set page to -1.
     */
    fun updateItems(list: List<TrendRecommendItem>?) {
        list?.forEach { item ->
            shownIds.add(item.id)
        }
        page = 2
        mItems.clear()
        list?.let {
            mItems.addAll(it)
        }
        notifyCallback()
    }

    fun setFindCardItemFollowListener(findCardItemFollowListener: CommentActionListener2) {
        this.findCardItemFollowListener = findCardItemFollowListener
    }

    private fun fetchRecommendList() {
        // Skips the fetch if one is in flight, if more than 5 cards remain, or if paging has been
        // marked exhausted.
        if (loading || mItems.size > 5 || page == -1)
            return
        loading = true
        mHttpClient.apiService.getFindFriendList("following_pyml", page)
            .compose(RxCache.passThroughTransformer())
            .map { model ->
                val list = model.friends
                // A null or empty response marks paging exhausted, so no further request is made
                // until updateItems resets page.
                if (list.isNullOrEmpty()) {
                    page = -1
                }
                val retList = ArrayList<TrendRecommendItem>()
                // Ids are added to shownIds while mapping, so a user repeated within the same
                // response is also kept only once.
                list?.forEach { item ->
                    val recommendItem = TrendRecommendItem.fromUserBean(item)
                    if (!shownIds.contains(recommendItem.id)) {
                        retList.add(recommendItem)
                        shownIds.add(recommendItem.id)
                    }
                }
                return@map retList
            }
            .subscribe(object : ApiSubscriber<List<TrendRecommendItem>>() {

                override fun onNetworkError() {
                }

                override fun onData(model: List<TrendRecommendItem>) {
                    // The map step runs first, so an empty page has already set page to -1 and it
                    // stays -1 here. For example, page 2 with 3 new users makes page 3 and inserts
                    // them at the old size.
                    if (page != -1) page++
                    val count = mItems.size
                    mItems.addAll(model)
                    notifyItemRangeInserted(count, model.size)
                }

                // Clears the in-flight flag, so a later dismissal can fetch again, and reports the
                // list to the items listener.
                override fun onFinish() {
                    loading = false
                    notifyCallback()
                }

                override fun showError(code: Int, message: String) {
                }
            })
    }

    /**
     * userID is parsed as a Long, so a non-numeric id becomes null and matches no item. Each
     * matching row is rebound so its button label changes.
     */
    fun updateFollowState(userID: String, isFollow: Boolean) {
        for ((position, item) in mItems.withIndex()) {
            if (item.id == userID.toLongOrNull()) {
                item.isFollow = isFollow
                notifyItemChanged(position)
            }
        }
    }

    private fun notifyCallback() {
        updateListener?.onItemsChanged(mItems)
    }

    fun setUpdateListener(callback: ItemsChangedListener) {
        updateListener = callback
    }

    interface ItemsChangedListener {
        fun onItemsChanged(items: List<TrendRecommendItem>)
    }

    /**
     * Each child view is looked up on first access and then cached by the lazy delegate.
     */
    class CardViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val deleteImg by lazy {
            itemView.findViewById(R.id.item_recommend_card_delete) as AppCompatImageView
        }
        val avatarImg by lazy {
            itemView.findViewById(R.id.item_recommend_card_avatar) as BadgeAvatarView
        }
        val usernameTxt by lazy {
            itemView.findViewById(R.id.item_recommend_card_username) as UserNameView
        }
        val reasonTxt by lazy {
            itemView.findViewById(R.id.item_recommend_card_reason) as AppCompatTextView
        }
        val followTxt by lazy {
            itemView.findViewById(R.id.item_recommend_card_follow) as QuasaToButton
        }
    }
}
