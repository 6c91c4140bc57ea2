/*
 * Binds SearchUserBean items into search-result rows showing avatar, highlighted user name and
 * highlighted UID. The view holder is an inner class, so its click handler and bind method use the
 * binder's clickListener and keywordSource directly, and the holder keeps the last bound user for
 * clicks.
 */
package com.lorrenia.ktvlib.binder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.binder.KeywordRoomBinder.KeywordSource
import com.lorrenia.quasato.general.view.recyclerview.ItemLongClickListener
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder
import com.lorrenia.quasato.ktv.bean.SearchUserBean
import android.widget.TextView

class SearchUserBinder(
    context: Context,
    private val keywordSource: KeywordSource?,
    val clickListener: OnItemClickListener?,
    longClickListener: ItemLongClickListener? = null
) : ItemViewBinder<SearchUserBean, SearchUserBinder.SearchUserViewHolder>() {

    inner class SearchUserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivAvatar: AvatarView by bindView(R.id.avatar)
        private val tvUserName: TextView by bindView(R.id.user_name)
        private val tvUserID: TextView by bindView(R.id.uid)
        private var user: SearchUserBean? = null

        /**
         * Registered once per holder; clicks before the first bind are ignored because user is
         * still null, and afterwards the most recently bound user is reported.
         */
        init {
            itemView.setOnClickListener {
                user?.let {
                    clickListener?.onItemClick(view, it, null)
                }
            }
        }

        fun bind(item: SearchUserBean) {
            user = item
            // keywordSource may be null, in which case a null keyword is passed to
            // highlightKeyword.
            tvUserName.text = StringUtils.highlightKeyword(
                item.userName,
                keywordSource?.getKeyword(),
                R.color.ktvlib_room_search_highlight_color,
                true
            )

            // The UID is first formatted into the voicex_search_user_uid string and the whole
            // formatted text is highlighted, so a keyword can match the label around the number as
            // well as the number itself.
            tvUserID.text = StringUtils.highlightKeyword(
                ResourceUtils.getString(R.string.voicex_search_user_uid, item.uid),
                keywordSource?.getKeyword(),
                R.color.ktvlib_room_search_highlight_color,
                true
            )

            ivAvatar.setAvatar(item.profile)
        }
    }

    override fun onBindViewHolder(holder: SearchUserViewHolder, item: SearchUserBean) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SearchUserViewHolder {
        val view = inflater.inflate(R.layout.layout_search_user_item, parent, false)
        return SearchUserViewHolder(view)
    }

}
