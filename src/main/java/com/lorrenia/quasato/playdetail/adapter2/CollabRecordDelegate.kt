/*
 * Renders a recording card in the play-detail list: a rounded cover with a placeholder, the song
 * title, the author's stage name, a video marker, and a detail line. The holder keeps the model
 * from the most recent bind, so the single click listener set at creation always reports the post
 * currently shown, even after the holder is recycled. Model.play is never read here.
 */
package com.lorrenia.quasato.playdetail.adapter2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.quavarex.lego.LegoComponent
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings

class CollabRecordDelegate(val interaction: CollabRecordDelegate.Interaction) :
        LegoComponent<CollabRecordDelegate.CollabRecordHolder, CollabRecordDelegate.Model>() {

    override fun getViewHolder(parent: ViewGroup): CollabRecordDelegate.CollabRecordHolder = createHolder(parent)

    override fun onBindData(holder: CollabRecordDelegate.CollabRecordHolder, model: CollabRecordDelegate.Model) = bind(holder, model)

    private fun createHolder(parent: ViewGroup): CollabRecordHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_playdetail_collab_record, parent, false)
        val holder = CollabRecordHolder(itemView)
        // holder.model is read at click time, not at creation, so the click follows whichever post
        // was bound last. A click before the first bind would throw, because model is lateinit.
        holder.itemView.setOnClickListener {
            interaction.onRecordingClick(holder.model.post)
        }
        return holder
    }

    private fun bind(holder: CollabRecordHolder, model: Model) {
        holder.model = model
        // The same drawable serves while loading and on failure. The 3dp corner radius is
        // converted to pixels for RoundedCorners.
        ImageLoader2.with(holder.cover)
                .load(model.post.recording.cover_image)
                .placeholder(R.drawable.trend_song_cover_place_holder)
                .error(R.drawable.trend_song_cover_place_holder)
                .transform(RoundedCorners(DensityUtils.dpToPx(3f)))
                .into(holder.cover)
        holder.title.text = model.post.songName
        holder.author.text = model.post.user.stageName
        // INVISIBLE keeps the marker's space, so titles line up whether or not the post is a
        // video.
        if (model.post.isVideo) {
            holder.ivPlayVideoType.visibility = View.VISIBLE
        } else {
            holder.ivPlayVideoType.visibility = View.INVISIBLE
        }

        // A non-empty recommend reason takes precedence. Only when it is null or empty does the
        // line fall back to the play count, formatted with views.
        if (model.post.recording.recommend_reason.isNullOrEmpty()) {
            holder.detail.text = ResourceUtils.getString(R.string.user_profile_recording_play, model.post.recording.views)
        } else {
            holder.detail.text = model.post.recording.recommend_reason
        }
    }

    interface Interaction {
        fun onRecordingClick(recordings: Recordings)
    }

    /**
     * play is mutable, but this component neither reads nor writes it.
     */
    data class Model(val id: String, val post: Recordings, var play: Boolean)

    class CollabRecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is assigned at the start of every bind. Reading it before the first bind throws
         * UninitializedPropertyAccessException.
         */
        lateinit var model: Model
        val cover by bindView<ImageView>(R.id.img_cover)
        val ivPlayVideoType by bindView<ImageView>(R.id.iv_play_video_type)
        val title by bindView<TextView>(R.id.txt_title)
        val author by bindView<TextView>(R.id.txt_author)
        val detail by bindView<TextView>(R.id.txt_detail)
    }
}
