/*
 * Fills a trend card from a TrendTweetMusicViewModel with the poster's avatar and stage name, the
 * song title, a recording cover sized to its aspect ratio, the like state and hashtag chips in
 * alternating colours. bind is the entry point and runs its four steps in a fixed order. Holders
 * are reused across rows, so each step resets the visibility or children of the views it owns, and
 * the last cover URL is kept to skip reloading the same image. The open members let subclasses
 * change the like display and which views hide when the model has no recording.
 */
package com.lorrenia.quasato.trend.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lorrenia.common.view.avatar.AvatarView
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.toDisplayString
import com.lorrenia.framework.view.AspectFrameLayout
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.glidesdk.options.UrlWidthOptions
import com.lorrenia.quasato.R
import com.lorrenia.quasato.common.CommonUtils
import com.lorrenia.quasato.general.bean.RecordingBean
import com.lorrenia.quasato.trend.bean.TrendTweetMusicViewModel
import com.lorrenia.quasato.utils.MediaTypeUtils
import io.reactivex.disposables.Disposable

open class TrendMusicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imgUserIcon: AvatarView by bindView(R.id.img_user_icon)
    val ivCloseForYou: View by bindView(R.id.close_for_you)
    val originParent: View by bindView(R.id.layout_tweet_origin)
    val musicParent: View by bindView(R.id.layout_music_parent)
    val txtSongName: TextView by bindView(R.id.txt_song_name)
    val txtUserName: TextView by bindView(R.id.txt_user_name)
    val ivRecordingCover: ImageView by bindView(R.id.img_recording_cover)
    val ivRecordingPlay: ImageView by bindView(R.id.img_recording_play)
    val heartView: ImageView by bindView(R.id.heart_view)
    val txtLikeNum: TextView by bindView(R.id.tv_like_num)
    val ivVideoLabel: View by bindView(R.id.iv_video)
    val mLytCoverInner: AspectFrameLayout by bindView(R.id.lyt_inner)
    val mLytLabels: LinearLayout by bindView(R.id.lyt_hash_tags)
    var disposable: Disposable? = null
    /**
     * Last cover URL handed to the image loader by this holder, compared on rebind so an
     * unchanged, non-empty cover is not loaded again.
     */
    private var coverUrl = ""

    /**
     * Song name is bound before the recording step because that step can set the song name view to
     * GONE when there is no recording.
     */
    open fun bind(model: TrendTweetMusicViewModel) {
        bindUser(this, model)
        bindSongName(this, model)
        bindRecording(this, model)
        bindHashTags(this, model)
        itemView.contentDescription = "popular_content_item"
    }
    /**
     * When the model or its user is null, the avatar and name keep whatever a previous bind left
     * in them.
     */
    private fun bindUser(holder: TrendMusicViewHolder?, model: TrendTweetMusicViewModel?) {
        model?.user?.let {
            holder?.imgUserIcon?.load(it.avatar)
            txtUserName.text = it.stageName
        }
    }

    private fun bindRecording(holder: TrendMusicViewHolder?, model: TrendTweetMusicViewModel?) {
        if (holder == null || model == null) {
            return
        }
        // Ratio is height divided by width and stays 1.0 (square) unless both cover dimensions are
        // positive.
        var h = 1.0f
        model.tweetBean?.recoding?.recording?.let { re ->
            if (re.recordingCoverWidth > 0 && re.recordingCoverHeight > 0) {
                try {
                    // For example, a 720 wide by 1280 high cover gives 1280 / 720 ≈ 1.78.
                    h = re.recordingCoverHeight.toFloat() / re.recordingCoverWidth.toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // The ratio comes from tweetBean.recoding.recording, while the cover image below comes
        // from theMusic.recording.
        mLytCoverInner.setAspectRatio(h)
        val theMusic = model.theMusic?.recording
        // With no music recording, the like state, video label and play icon are not touched on
        // this bind.
        if (theMusic == null) {
            setContentVisibility(holder, View.GONE)
            holder.originParent.visibility = View.GONE
            return
        }
        holder.originParent.visibility = View.VISIBLE
        setContentVisibility(holder, View.VISIBLE)
        val re = model?.theMusic?.recording
        loadCover(holder, re)
        // When media_type is null, the video label keeps the visibility it already had.
        re?.let { recordingBean ->
            recordingBean.media_type?.let { media ->
                holder.ivVideoLabel.visibility = if (MediaTypeUtils.isVideo(media)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        bindLikeState(model, re, holder)
        setPlayIcon(holder, re?.id, re?.is_public)
    }

    /**
     * Shows the like count and picks the red or gray heart; a null isLiked counts as not liked,
     * and a null likeNum shows empty text.
     */
    open fun bindLikeState(model: TrendTweetMusicViewModel, re: RecordingBean?, holder: TrendMusicViewHolder) {
        txtLikeNum.visibility = View.VISIBLE
        if (model.isLiked == true) {
            heartView.setImageResource(R.drawable.icon_trend_like_small_red)
        } else {
            heartView.setImageResource(R.drawable.icon_trend_like_small_gray)
        }
        txtLikeNum.text = model.likeNum?.toDisplayString() ?: ""
    }


    /**
     * Toggles only the cover, play icon, song name, avatar and close button; the user name and
     * like views are left as they are.
     */
    open fun setContentVisibility(holder: TrendMusicViewHolder?, visibility: Int) {
        holder?.run {
            ivRecordingCover.visibility = visibility
            ivRecordingPlay.visibility = visibility
            txtSongName.visibility = visibility
            imgUserIcon.visibility = visibility
            ivCloseForYou.visibility = visibility
        }
    }

    /**
     * A null recording skips everything, leaving both the cached URL and the shown cover
     * unchanged.
     */
    private fun loadCover(holder: TrendMusicViewHolder, re: RecordingBean?) {
        re?.let { recording ->
            // Skip reloading when the same non-empty cover is already shown
            if (coverUrl == recording.cover_image && coverUrl.isNotEmpty()) {
                return
            }
            // A null cover_image is stored as an empty string, which never matches the skip check,
            // so the next bind loads again.
            coverUrl = recording.cover_image ?: ""
            ImageLoader2.with(CommonUtils.getContext()).load(coverUrl)
                    .set(UrlWidthOptions.urlWidthOption, UrlWidthOptions.calculateWidth(App.INSTANCE, 2))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .placeholder(R.drawable.trend_song_cover_place_holder)
                    .error(R.drawable.trend_song_cover_place_holder)
                    .into(holder.ivRecordingCover)
        }
    }

    private fun setPlayIcon(holder: TrendMusicViewHolder, s: String?, b: Boolean?) {
        holder.ivRecordingPlay.setImageResource(R.drawable.icon_play_big)
    }

    private fun bindSongName(holder: TrendMusicViewHolder?, model: TrendTweetMusicViewModel?) {
        if (holder == null || model == null) {
            return
        }
        val songNameText = model.theMusic?.song?.title
        // A missing or empty title clears the text and uses INVISIBLE, so the view keeps its space
        // in the layout.
        if (!songNameText.isNullOrEmpty()) {
            holder.txtSongName.run {
                visibility = View.VISIBLE
                text = songNameText
            }
        } else {
            holder.txtSongName.text = ""
            holder.txtSongName.visibility = View.INVISIBLE
        }
    }

    private fun bindHashTags(holder: TrendMusicViewHolder?, model: TrendTweetMusicViewModel?) {
        // Hidden first so that a null holder, model or label list leaves the row without chips.
        holder?.run { mLytLabels.visibility = View.GONE }
        if (holder == null || model == null || model.hashLabels == null) {
            return
        }
        holder.mLytLabels.visibility = View.VISIBLE
        // Chips from the row's previous use are removed before the new labels are added.
        if (holder.mLytLabels.childCount > 0) {
            holder.mLytLabels.removeAllViews()
        }
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        model.hashLabels?.forEachIndexed { index, string ->
            if (string.isEmpty()) {
                // Empty labels are skipped; later labels are still added.
                return@forEachIndexed
            }
            val hashLayout = LayoutInflater.from(holder.mLytLabels.context).inflate(R.layout.item_popular_hash_tag, holder.mLytLabels, false)
            hashLayout.findViewById<TextView>(R.id.txt_hashtag).text = ResourceUtils.formatText(string)
            // The colour follows the label's position in the whole list, skipped empty labels
            // included: for ["a", "", "b"], both "a" (0) and "b" (2) get gradient one.
            hashLayout.background = ResourceUtils.getDrawable(if (index % 2 == 0) R.drawable.bg_hash_tag_popular_gradient_one else R.drawable.bg_hash_tag_popular_gradient_two)
            // The same params object is used for every chip, each given a 7dp start margin.
            params.marginStart = ResourceUtils.dpToPx(7f)
            holder.mLytLabels.addView(hashLayout, params)
        }
    }



}
