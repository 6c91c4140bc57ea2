/*
 * Binds user rows in search results into a SearchUserViewHolder. The base binder inflates a layout
 * chosen by a subclass, highlights the keyword in the name, fills the avatar, verified badge and
 * sid, logs a show event, and installs a click handler that logs and opens the profile. The two
 * nested subclasses differ in layout; the people variant also fills a summary line and a follow
 * button whose press logs a click and calls UserManager.followUser. FollowCallback then updates
 * the same holder when the response arrives. The log maps carry user id, keyword and a search key,
 * and are filled further by LogBypassBean.fillMap.
 */
package com.lorrenia.quasato.search.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.LogBypassBean
import com.lorrenia.framework.log.config.LogConfig
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.SearchUser
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.util.ProfileNavigator

/**
 * Subclasses supply only the layout, and the same keyword is used for highlighting and logging.
 */
abstract class BaseSearchUserItem(private val keyword: String?) :
    ItemViewBinder<SearchUser, SearchUserViewHolder>() {

    /**
     * The layout comes from the subclass and is inflated with attachToRoot false so the
     * RecyclerView does the attaching; the inflater argument is not used.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchUserViewHolder {
        return LayoutInflater.from(parent.context).inflate(getLayoutRes(), parent, false)
            .let { SearchUserViewHolder(it) }
    }

    /**
     * The layout may omit any of the ids the holder looks up; those views are then null and
     * binding skips them through safe calls.
     */
    abstract fun getLayoutRes(): Int

    override fun onBindViewHolder(holder: SearchUserViewHolder, item: SearchUser) {
        // While this flag is false the RecyclerView keeps this holder out of its recycle pool.
        holder.setIsRecyclable(false)
        holder.user = item
        // The formatted name is highlighted where the keyword occurs, using
        // R.color.control_tray_control.
        val name = StringUtils.highlightKeyword(
            ResourceUtils.formatText(item.name).toString(),
            keyword,
            R.color.control_tray_control,
            false
        )
        holder.nameView?.setName(name)
        holder.avatarView?.setAvatar(item.profileImage)
        holder.itemView.setOnClickListener {
            // The search key joins keyword and LogConfig.lastUploadTime, so "rock" and 1700 give
            // "rock_1700"; a null keyword gives "null_1700" under Kotlin string templates.
            val map = CollectionUtils.createMap(
                "user_id", item?.id,
                "keyword", keyword,
                "search_key", keyword + "_" + LogConfig.lastUploadTime,
                "recommend", 0,
                "tab", "all",
                "index",
                item.logIndex
            )
            val bypassBean = LogBypassBean(
                item.rInfo,
                "search_result",
                item.logIndex.toString()
            )
            bypassBean.fillMap(map)
            EventLogger.getInstance().logClick(
                "search_result",
                "search_item_user",
                null,
                map
            )
            ProfileNavigator.openProfile(
                it.context,
                item?.id,
                LogRecordBean(
                    "search_result", "", 0
                )
            )
        }
        val verifiedInfoModel = item.verifiedInfoModel
        // The else branch hides the badge so a user with no verified model shows none.
        if (verifiedInfoModel != null) {
            holder.avatarView?.setVerifiedType(verifiedInfoModel.verifiedType)
        } else {
            holder.avatarView?.hideVerifiedIcon()
        }
        // Only layouts with a tv_sid view show the sid; a sid of zero or less hides the view.
        if (holder.sidView != null) {
            if (item.sid > 0) {
                if (ResourceUtils.isRtl()) {
                    holder.sidView.text = String.format(
                        ResourceUtils.getString(R.string.user_text_sid_view_rtl),
                        item.sid
                    )
                } else {
                    holder.sidView.text = String.format(
                        ResourceUtils.getString(R.string.user_text_sid_view), item.sid
                    )
                }
                holder.sidView.visibility = View.VISIBLE
            } else {
                holder.sidView.visibility = View.GONE
            }
        }
        // The show event is sent on every bind of the row, with the same fields as the click
        // event.
        val map = CollectionUtils.createMap(
            "user_id", item.id,
            "keyword", keyword,
            "search_key", keyword + "_" + LogConfig.lastUploadTime,
            "recommend", 0,
            "tab", "all",
            "index",
            item.logIndex
        )
        val bypassBean = LogBypassBean(
            item.rInfo,
            "search_result",
            item.logIndex.toString()
        )
        bypassBean.fillMap(map)
        EventLogger.getInstance().logShow(
            "search_result",
            "people_show",
            null,
            map
        )
    }

    /**
     * Uses the item_search_aritst_v layout with the base binding unchanged.
     */
    class ArtistUserItem(private val keyword: String?) : BaseSearchUserItem(keyword) {
        override fun getLayoutRes(): Int {
            return R.layout.item_search_aritst_v
        }
    }

    /**
     * Adds a summary line and a follow button on top of the base binding.
     */
    class PeopleUserItem(private val keyword: String?) : BaseSearchUserItem(keyword) {
        override fun getLayoutRes(): Int {
            return R.layout.item_search_child_people
        }

        override fun onBindViewHolder(holder: SearchUserViewHolder, item: SearchUser) {
            super.onBindViewHolder(holder, item)
            // The summary prefers the verified description, then the signature, then the generic
            // people title, so a user with only a signature shows that signature.
            val summaryString = StringBuilder()
            val verifiedInfoModel = item.verifiedInfoModel
            if (verifiedInfoModel != null
                && !TextUtils.isEmpty(verifiedInfoModel.verifiedDesc)
            ) {
                summaryString.append(verifiedInfoModel.verifiedDesc)
            } else if (!TextUtils.isEmpty(item.signature)) {
                summaryString.append(item.signature)
            } else {
                summaryString.append(ResourceUtils.getString(R.string.search_title_people))
            }
            holder.typeView?.text = summaryString.toString()
            // The button is made visible before updateFollowState, which may hide it again for the
            // current user, so this order must stay.
            holder.followButton?.visibility = View.VISIBLE
            updateFollowState(item, holder)
            // The listener is replaced on each bind; its log uses holder.adapterPosition as the
            // bypass index instead of logIndex, and its map has no "index" entry.
            holder.followButton?.listener = object : QuasaToButton.ClickListener { override fun onClick(view: View) {
                val map = CollectionUtils.createMap(
                    "user_id", item.id,
                    "keyword", keyword,
                    "search_key", keyword + "_" + LogConfig.lastUploadTime,
                    "recommend", 0,
                    "tab", "all"
                )
                val bypassBean = LogBypassBean(
                    item.rInfo,
                    "search_result",
                    holder.adapterPosition.toString()
                )
                bypassBean.fillMap(map)
                EventLogger.getInstance().logClick(
                    "search_result",
                    "search_item_user_follow",
                    null,
                    map
                )
                followUser(item.id, holder)
            } }
        }

        /**
         * A row for the current user hides the button. A null isFollow counts as not followed, so
         * the button reads FOLLOW and stays clickable.
         */
        private fun updateFollowState(user: SearchUser, holder: SearchUserViewHolder) {
            val currentUserId = UserManager.getCurrentUserId()
            if (user.id == currentUserId) {
                holder.followButton?.visibility = View.GONE
            }
            holder.followButton?.style = QuasaToButton.Style.gray
            if (user.isFollow == true) {
                holder.followButton?.text = ResourceUtils.getString(R.string.FOLLOWING)
                holder.followButton?.setClickAble(false)
            } else {
                holder.followButton?.text = ResourceUtils.getString(R.string.FOLLOW)
                holder.followButton?.setClickAble(true)
            }
        }

        /**
         * The !! on id throws a NullPointerException before any request when the user has no id.
         */
        private fun followUser(id: String?, holder: SearchUserViewHolder) {
            val callback = FollowCallback(holder)
            UserManager.followUser("find_friend", id!!).subscribe(callback)
        }

        /**
         * Holds the holder of the row that was pressed and updates its button once the follow
         * succeeds; errors only show a toast and leave the button as it was.
         */
        class FollowCallback constructor(val holder: SearchUserViewHolder) :
            ApiSubscriber<FollowResponseBean>() {
            override fun onFinish() {
            }

            override fun onData(it: FollowResponseBean) {
                holder.followButton?.text = ResourceUtils.getString(R.string.FOLLOWING)
                holder.followButton?.setClickAble(false)
                showToast(ResourceUtils.getString(R.string.follow_success))
            }

            override fun showError(code: Int, message: String) {
                showToast(ResourceUtils.getString(R.string.follow_fail))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }
        }
    }

}
