/*
 * Binds one post row in the send-post list and turns a tap on its send button into the screen's
 * result. Each holder gets the shared ItemClickListener once when it is created. Every bind stores
 * the row's SendPostModel in the button's tag, so the listener reads the current model from the
 * clicked view and keeps no state per row. Binding sets the cover, private badge, title style and
 * play count from the model, and each branch sets visibility explicitly so recycled holders show
 * nothing stale. The click prefers the reposted original when there is one, then puts either a
 * recording message or tweet share params into the result intent and finishes the activity.
 */
package com.lorrenia.quasato.chat.post

import com.lorrenia.quasato.share.ShareParamsFactory
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.chat.ChatMessageFactory
import com.lorrenia.quasato.general.bean.tweet.TweetBean
import com.lorrenia.quasato.general.view.hashtag.HashTagView
import com.lorrenia.quasato.share.ChatShareHelper

class SendPostAdapter : d_2<RecyclerView.ViewHolder, SendPostAdapter.SendPostModel>() {
    override fun a(group: ViewGroup): RecyclerView.ViewHolder = createViewHolder(group)

    /**
     * Unchecked cast: a holder of another type throws here.
     */
    override fun a(holder: RecyclerView.ViewHolder, model: SendPostModel) {
        bindViewHolder(holder as SendPostViewHolder, model)
    }

    fun createViewHolder(parent: ViewGroup): SendPostViewHolder {
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_post_send, parent, false).let {
            SendPostViewHolder(it)
        }
        // One listener object serves all holders; it depends on the tag written in bindViewHolder.
        holder.sendBtn.setOnClickListener(ItemClickListener)
        return holder
    }

    @SuppressLint("SetTextI18n")
    fun bindViewHolder(holder: SendPostViewHolder, model: SendPostModel) {
        // The tag is rewritten on every bind so that a recycled holder's button sends the post it
        // now shows.
        holder.sendBtn.tag = model

        // With no cover the private badge is hidden too, so the badge only appears over a visible
        // cover.
        if (model.coverUrl.isNullOrEmpty()) {
            holder.cover.visibility = View.GONE
            holder.ivIsPrivate.visibility = View.GONE
        } else {
            if (model.isPrivate) {
                holder.ivIsPrivate.visibility = View.VISIBLE
            } else {
                holder.ivIsPrivate.visibility = View.GONE
            }
            holder.cover.visibility = View.VISIBLE
            ImageLoader2.with(holder.cover)
                    .load(model.coverUrl)
                    .transform(RoundedCorners(DensityUtils.dp2px(2f)))
                    .placeholder(R.drawable.song_place_holder)
                    .error(R.drawable.song_place_holder)
                    .into(holder.cover)
        }

        if (model.title.isNullOrEmpty()) {
            holder.title.text = null
        } else {
            // Title layout by tweet type: "record" is bold on one line, "text" is normal on up to
            // 3 lines, and any other type or a null tweet is normal on 2 lines.
            if (model.tweet?.tweetType == "record") {
                holder.title.typeface = Typeface.DEFAULT_BOLD
                holder.title.maxLines = 1
            } else {
                holder.title.typeface = Typeface.DEFAULT
                if (model.tweet?.tweetType == "text") {
                    holder.title.maxLines = 3
                } else {
                    holder.title.maxLines = 2
                }
            }
            holder.title.setXMlText(model.title)
        }

        // A count of zero or below hides both the video icon and the count text together.
        if (model.playCount <= 0) {
            holder.isVideoImg.visibility = View.GONE
            holder.playCount.visibility = View.GONE
        } else {
            holder.playCount.text = String.format(ResourceUtils.getString(R.string.chat_post_subtitle_format, model.playCount))
            holder.isVideoImg.visibility = View.VISIBLE
            holder.playCount.visibility = View.VISIBLE
        }

    }

    class SendPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: ImageView by bindView(R.id.iv_cover)
        val title: HashTagView by bindView(R.id.tv_title)
        val playCount: TextView by bindView(R.id.tv_play_info)
        val sendBtn: TextView by bindView(R.id.btn_send)
        val isVideoImg: ImageView by bindView(R.id.iv_is_video)
        val ivIsPrivate: ImageView by bindView(R.id.iv_private)

    }

    class SendPostModel {
        @JvmField
        val key: String = hashCode().toString()
        @JvmField
        var title: String? = ""
        @JvmField
        var playCount: Int = 0
        @JvmField
        var isPrivate: Boolean = false
        @JvmField
        var coverUrl: String? = ""
        @JvmField
        var tweet: TweetBean? = null

    }

    private object ItemClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Returns silently if no activity can be found from the view's context, the tag holds
            // no model, or the model has no tweet.
            val activity = ActivityUtils.findActivity(v?.context) ?: return
            val model = v?.tag as? SendPostModel
            val tweet = model?.tweet ?: return

            val intent = Intent()
            if (tweet.tweetType == "record") {
                // For a repost, the recoding of the reposted tweet is used; otherwise the tweet's
                // own recoding is used.
                val originalRecoding = if (tweet.repost != null) tweet.repost?.recoding else tweet.recoding
                intent.putExtra("extra_message_type_recording", ChatMessageFactory.fromRecording(originalRecoding))
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            } else {
                // Same rule for other types: the reposted tweet if present, else the tweet itself.
                val originalTweet = tweet.takeIf { it.repost != null }?.repost ?: tweet
                intent.putExtra("extra_message_type_tweet", ShareParamsFactory.create(originalTweet))
                // RESULT_OK with this intent reaches the caller's onActivityResult under the
                // requestCode given to launchForResult.
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

}
