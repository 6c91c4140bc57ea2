/*
 * Shows a vertical list of recommended users in a RecyclerView and pages in more of them from the
 * API once the list runs short. Each view holder gets its click, close and follow listeners once,
 * when it is created. Those listeners read the current model back from the R.id.key_model tag that
 * bindItemViewHolder sets on each view. A close click removes the row from mItems and calls
 * loadMore, which drops users whose id is already in addedIds and appends the rest. setItems,
 * close clicks and finished loads report the live list to the OnDataChangedListener.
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
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.quasato.R
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.comment.CommentActionListener2
import com.lorrenia.quasato.trend.adapter3.TrendPYMKVerticalDelegate
import com.lorrenia.quasato.trend.bean.TrendRecommendItem
import com.lorrenia.quasato.user.guide.GuideLogger
import com.lorrenia.quasato.user.view.UserNameView

/**
 * Either listener may be null, and the calls on it are then skipped. The first opens profiles and
 * gets the close callback; the second gets shown, clicked and follow events.
 */
class TrendRecommendAdapter(private var userActionListener: TrendPYMKVerticalDelegate.TrendPYMKVerticalListener?, private var itemActionListener: ItemActionListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnDataChangedListener {
        fun onDataChanged(items: List<TrendRecommendItem>)
    }

    interface ItemActionListener {
        fun onItemShown(position: Int, userId: String, rcm: String)
        fun onItemClicked(position: Int, userId: String, rcm: String)
        fun onFollowClick(item: TrendRecommendItem, position: Int, cardListener: CommentActionListener2?)
    }

    companion object {
        /**
         * Page number for the first loadMore request after setItems; setItems resets page to this
         * value each time.
         */
        private const val FIRST_PAGE = 2
        /**
         * loadMore fetches only when mItems holds this many items or fewer. For example, a close
         * that leaves 5 items fetches, while one that leaves 6 does not.
         */
        private const val THRESHOLD = 5

    }

    /**
     * Passed as the source argument to every GuideLogger call in this adapter.
     */
    val source = "people_you_may_know"

    private val mItems by lazy {
        mutableListOf<TrendRecommendItem>()
    }
    /**
     * Null until setFindCardListener is called; it is passed as is to onFollowClick.
     */
    private var findCardListener: CommentActionListener2? = null
    /**
     * Next page to request. It becomes -1 after a load returns nothing, which blocks further loads
     * until setItems resets it.
     */
    private var page = FIRST_PAGE
    private val mHttpClient by lazy {
        QuasaToApplication.getApplicationComponent().api
    }
    /**
     * Keeps loadMore from starting a second request while one is running. It is set before
     * subscribing and cleared in onFinish.
     */
    private var isLoading = false

    /**
     * Holds the id of every item added by setItems or loadMore. Loaded users whose id is already
     * here are dropped, so the same user is not appended twice.
     */
    private val addedIds = hashSetOf<Long>()
    private var dataChangedListener: OnDataChangedListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder is the only source of holders for this
        // adapter.
        bindItemViewHolder(holder as RecommendViewHolder, position)
    }


    fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecommendViewHolder {
        val holder = RecommendViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trend_recommend_vertical_list_item, parent, false))
        holder.followTxt.style = QuasaToButton.Style.gray
        // The model comes from the view tag, not a captured variable, so a recycled holder acts on
        // whatever item was bound last. A null tag makes the click do nothing.
        holder.itemView.setOnClickListener {
            (it.getTag(R.id.key_model) as? TrendRecommendItem)?.let { model ->
                itemActionListener?.onItemClicked(holder.adapterPosition + 1, model.id.toString(), model.recommendSource)
                userActionListener?.onOpenProfile(it.context, model.id.toString())
                val extra = ArrayMap<String, Any>()
                extra.put("index", holder.adapterPosition)
                GuideLogger.logFollowItemClick(model.id.toString(), source, StateManager.getInstance().userId, model.rInfo, extra)
            }
        }
        holder.usernameTxt.setOnClickListener {
            (it.getTag(R.id.key_model) as? TrendRecommendItem)?.let { model ->
                userActionListener?.onOpenProfile(it.context, model.id.toString())
                val extra = ArrayMap<String, Any>()
                extra.put("index", holder.adapterPosition)
                GuideLogger.logFollowItemClick(model.id.toString(), source, StateManager.getInstance().userId, model.rInfo, extra)
            }
        }
        holder.deleteImg.setOnClickListener {
            (it.getTag(R.id.key_model) as? TrendRecommendItem)?.let { model ->
                if (mItems.isEmpty()) return@setOnClickListener
                // The row is found by model rather than by adapterPosition. If the model is not in
                // mItems, nothing is removed, but the close is still logged with the holder's
                // position.
                val position = mItems.indexOf(model)
                if (position >= 0) {
                    mItems.remove(model)
                    notifyItemRemoved(position)
                    userActionListener?.onRecommendShown(position, model.id.toString())
                    // The removal can shrink the list to THRESHOLD or below, which is what lets
                    // loadMore fetch the next page.
                    loadMore()
                }
                val extra = ArrayMap<String, Any>()
                extra.put("index", if (position >= 0) position else holder.adapterPosition)
                GuideLogger.logCloseClick(model.id.toString(), source, StateManager.getInstance().userId, model.rInfo, extra)
                notifyListChanged()
            }
        }
        holder.followTxt.listener = object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                (holder.followTxt.getTag(R.id.key_model) as? TrendRecommendItem)?.let { model ->
                    itemActionListener?.onFollowClick(model, holder.adapterPosition, findCardListener)
                    val extra = ArrayMap<String, Any>()
                    extra.put("index", holder.adapterPosition)
                    GuideLogger.logFollowClick(model.id.toString(), source, StateManager.getInstance().userId, model.rInfo, extra)
                }
            }

        }
        return holder
    }


    fun bindItemViewHolder(holder: RecommendViewHolder, position: Int) {
        // getOrNullAt gives null for a position out of range. The row is then bound with null
        // values and tags, so its clicks do nothing.
        val item = mItems.getOrNullAt(position)
        holder.itemView.setTag(R.id.key_model, item)
        holder.usernameTxt.setTag(R.id.key_model, item)
        holder.deleteImg.setTag(R.id.key_model, item)
        holder.followTxt.setTag(R.id.key_model, item)
        holder.avatarImg.bind(item?.profileImage, item?.verifiedInfoModel?.verifiedType, item?.portraitInfo?.url, item?.portraitInfo?.type)
        holder.usernameTxt.setUsername(item?.stageName, 0, item?.vipLevel ?: 0)
        holder.usernameTxt.setFamilySlogan(item?.family)
        holder.reasonTxt.text = item?.reason
        // A followed user shows FOLLOWING with clickAbleStyle turned off, yet the button stays
        // clickable.
        if (item?.isFollow == true) {
            holder.followTxt.text = ResourceUtils.getString(R.string.FOLLOWING)
            holder.followTxt.setClickAble(true)
            holder.followTxt.clickAbleStyle = false
        } else {
            holder.followTxt.text = ResourceUtils.getString(R.string.FOLLOW)
            holder.followTxt.setClickAble(true)
        }
    }

    /**
     * The isShowed flag on the model lets each item report only once, even if its row is bound
     * again later.
     */
    fun trackItemShown(holder: RecommendViewHolder, position: Int) {
        val model = mItems.getOrNullAt(position)
        if (model != null && !model.isShowed) {
            model.isShowed = true
            itemActionListener?.onItemShown(holder.adapterPosition + 1, model.id.toString(), model.recommendSource)
            val extra = ArrayMap<String, Any>()
            extra.put("index", holder.adapterPosition)
            GuideLogger.logFollowItemShow(model.id.toString(), source, StateManager.getInstance().userId, model.rInfo, extra)
        }

    }

    /**
     * Replaces the contents and resets paging, and a null list empties the adapter. The new ids
     * are added to those already in addedIds, so users seen before stay filtered out of later
     * loads.
     */
    fun setItems(list: List<TrendRecommendItem>?) {
        list?.forEach {
            addedIds.add(it.id)
        }
        page = FIRST_PAGE
        mItems.clear()
        if (list != null) {
            mItems.addAll(list)
        }
        notifyListChanged()
    }

    fun setFindCardListener(findCardItemFollowListener: CommentActionListener2) {
        findCardListener = findCardItemFollowListener
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    // Fetches the next page once only a few items are left; page -1 means nothing more to load
    private fun loadMore() {
        if (isLoading) return
        // For example, with 4 items left and page 3, page 3 is requested; once page is -1, no
        // request is made.
        if (mItems.size <= THRESHOLD && page != -1) {
            isLoading = true
            mHttpClient.apiService
                    .getFindFriendList("following_pyml", page)
                    .`as`(RxCache.passThroughTransformer())
                    .map { (_, _, list) ->
                        if (isNullOrEmpty(list)) {
                            page = -1
                        }
                        val result = arrayListOf<TrendRecommendItem>()
                        list?.forEach {
                            val trendItem = TrendRecommendItem.fromUserBean(it)
                            // Users already in addedIds are skipped; new ids are recorded here so
                            // later pages filter them too.
                            if (!addedIds.contains(trendItem.id)) {
                                result.add(trendItem)
                                addedIds.add(trendItem.id)
                            }
                        }
                        result
                    }
                    .subscribe(object : ApiSubscriber<List<TrendRecommendItem>>() {
                        override fun onData(t: List<TrendRecommendItem>) {
                            addRecommendItems(t)
                        }

                        private fun addRecommendItems(t: List<TrendRecommendItem>) {
                            // page moves on only after a non-empty page, because an empty page has
                            // already set it to -1. For example, page 2 with users leads to page
                            // 3, and an empty page 3 leads to -1.
                            if (page != -1) page++
                            val startPos = mItems.size
                            mItems.addAll(t)
                            // The insert starts at the old size, so the rows already shown keep
                            // their positions.
                            notifyItemRangeInserted(startPos, t.size)
                        }

                        override fun onApiError(code: Int, message: String) {

                        }

                        override fun onNetworkError() {

                        }

                        override fun onFinish() {
                            // Clearing the flag here lets the next close click start another load.
                            isLoading = false
                            notifyListChanged()
                        }
                    })
        }
    }

    /**
     * The userID string is parsed to a Long, so an id that is not numeric matches nothing. Each
     * matching row is updated and rebound through notifyItemChanged.
     */
    fun updateFollowState(userID: String, isFollow: Boolean) {
        mItems.forEachIndexed { index, item ->
            if (item.id == userID.toLongOrNull()) {
                item.isFollow = isFollow
                notifyItemChanged(index)
            }
        }
    }

    private fun notifyListChanged() {
        // The listener gets the live mList itself, not a copy, so later adds and removals show up
        // in the list it holds.
        dataChangedListener?.onDataChanged(mItems)
    }

    fun setDataChangedListener(callback: OnDataChangedListener) {
        this.dataChangedListener = callback
    }

    /**
     * Each view is looked up by id in the row layout through bindView.
     */
    class RecommendViewHolder(private var rootView: View) : RecyclerView.ViewHolder(rootView) {
        val avatarImg: BadgeAvatarView by bindView(R.id.item_recommend_card_avatar)
        val deleteImg: AppCompatImageView by bindView(R.id.item_recommend_card_delete)
        val followTxt: QuasaToButton by bindView(R.id.item_recommend_card_follow)
        val usernameTxt: UserNameView by bindView(R.id.item_recommend_card_username)
        val reasonTxt: AppCompatTextView by bindView(R.id.item_recommend_card_reason)

    }
}
