/*
 * Binds tweet draft rows. onCreateViewHolder inflates the row and wires a tap on the row or its
 * send button to the main listener, and a long press to the optional secondary listener.
 * onBindViewHolder casts each item and fills the row through bindDraft. The holder stores the
 * bound draft, so handlers set once act on the draft currently shown.
 */
package com.lorrenia.quasato.profile.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.tweet.draft.TweetDraft

import java.text.SimpleDateFormat
import java.util.Locale

class TweetDraftBinder(mItemClickListener: ProfileDetailBinder.ItemClickListener,
                       itemSecondaryClickListener: ProfileDetailBinder.ItemSecondaryClickListener?)
    : ProfileDetailBinder<Any, RecyclerView.ViewHolder>(mItemClickListener, itemSecondaryClickListener) {
    /**
     * Month-first date with a 24-hour time, built once per binder and reused for every row.
     */
    private val dateFormat = SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault())
    override fun onCreateViewHolder(inflater: LayoutInflater, group: ViewGroup): RecyclerView.ViewHolder {
        return createDraftHolder(inflater, group)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindDraft(holder as DraftViewHolder, item as TweetDraft)
    }

    protected fun createDraftHolder(inflater: LayoutInflater, parent: ViewGroup): DraftViewHolder {
        val holder = DraftViewHolder(inflater.inflate(R.layout.item_profile_tweet_draft, parent, false))
        holder.itemView.setOnClickListener { listener.onItemClick(it, holder.draft) }
        // Returning true consumes the long press so the ordinary click handler does not also fire;
        // with no secondary listener the press is still consumed but does nothing.
        holder.itemView.setOnLongClickListener {
            secondaryListener?.onItemSecondaryClick(it, holder.draft)
            return@setOnLongClickListener true
        }
        // The send button is looked up under the retry id and reports the same draft as a row tap,
        // so the listener must use the clicked view to tell a send from an open.
        holder.tvSend.setOnClickListener { listener.onItemClick(it, holder.draft) }
        return holder
    }

    protected fun bindDraft(holder: DraftViewHolder, item: TweetDraft) {
        holder.draft = item
        val draftContent = item.draftContent
        // The row is filled only when the draft has content; otherwise the holder's views are left
        // unchanged.
        if (draftContent != null) {
            holder.tvDate.text = dateFormat.format(item.createdAt)
            HashTagUtils.setHashTagText(draftContent.text, holder.tvContent)
            holder.tvSend.setText(R.string.send)
            val coverUrl = draftContent.coverUrl
            // Without a cover URL the image is set to GONE so it takes no space in the layout.
            if (coverUrl != null) {
                holder.imgCover.visibility = View.VISIBLE
                ImageLoader2.with(holder.itemView.context)
                        .load(coverUrl)
                        .dontAnimate()
                        .apply(RequestOptions().frame(0L))
                        .placeholder(R.drawable.song_place_holder)
                        .error(R.drawable.song_place_holder)
                        .into(holder.imgCover)
            } else {
                holder.imgCover.visibility = View.GONE
            }
        }
    }

    /**
     * Resolves its child views on first access and caches them; draft is null until the first
     * bind.
     */
    class DraftViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var draft: TweetDraft? = null

        private val imgCoverLazy = lazy { view.findViewById<View>(R.id.img_cover) as ImageView }
        private val contentLazy = lazy { view.findViewById<View>(R.id.tv_content) as TextView }
        private val dateLazy = lazy { view.findViewById<View>(R.id.tv_date) as TextView }
        private val sendLazy = lazy { view.findViewById<View>(R.id.tv_retry) as TextView }

        val imgCover: ImageView by imgCoverLazy
        val tvContent: TextView by contentLazy
        val tvDate: TextView by dateLazy
        val tvSend: TextView by sendLazy
    }
}
