/*
 * Fills one playlist row with a rounded cover, the song and stage names, and an optional grade
 * label. The row is highlighted with a wave bar when its media is the very object PlayDataManager
 * reports as current. Every call to bind also logs a show event. Child views are resolved through
 * bindView delegates, and moreButton is left public with no listener set here.
 */
package com.lorrenia.quasato.playmanager.ui.playlist

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.MusicWaveBar
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.PlayerController
import com.lorrenia.quasato.player.playlist.PlayDataManager
import com.lorrenia.quasato.playmanager.ui.model.PlayListItemViewModel
import com.lorrenia.quasato.util.NumberFormatter

class PlayListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coverView: ImageView by bindView(R.id.iv_cover)
    private val songNameView: TextView by bindView(R.id.tv_song_name)
    private val userNameView: TextView by bindView(R.id.tv_user_name)
    private val gradeView: TextView by bindView(R.id.tv_grade)

    private val waveBarView: MusicWaveBar by bindView(R.id.music_wave_bar)
    val moreButton: ImageView by bindView(R.id.iv_more)
    /**
     * Converted from 4 dp to pixels once per holder and reused for every bind.
     */
    private val cornerRadius = DensityUtils.dp2px(4F)

    fun bind(model: PlayListItemViewModel) {
        // dontAnimate turns off the transition, so a recycled row swaps covers immediately; the
        // placeholder shows while loading and on failure.
        ImageLoader2.with(itemView)
            .load(model.mediaSrcEntity.getCoverUrl())
            .placeholder(R.drawable.song_place_holder)
            .error(R.drawable.song_place_holder)
            .transform(RoundedCorners(cornerRadius))
            .dontAnimate()
            .into(coverView)

        songNameView.text = model.mediaSrcEntity.getSongName()
        userNameView.text = model.mediaSrcEntity.getStageName()

        val recordings = model.mediaSrcEntity.getRecordings()
        val grade = recordings?.recording?.grade
        // A null or empty grade hides the label with GONE, so it takes no space in the row.
        if (!grade.isNullOrEmpty()) {
            gradeView.visibility = View.VISIBLE
            val color = ResourceUtils.getColor(R.color.main_feed_title_grade_color)
            gradeView.text = NumberFormatter.formatGrade(grade, color, 11)
        } else {
            gradeView.visibility = View.GONE
        }

        // Identity (===) rather than equality is used, so an equal but distinct MediaItem is not
        // highlighted. The wave reflects isPaused only at bind time.
        if (model.mediaSrcEntity === PlayDataManager.getCurrentMedia()) {
            songNameView.setTextColor(ResourceUtils.getColor(R.color.common_base_color))
            waveBarView.visibility = View.VISIBLE
            val playerController = PlayerController.get()
            if (playerController.isPaused) {
                waveBarView.stopWave()
            } else {
                waveBarView.startWave()
            }
        } else {
            songNameView.setTextColor(ResourceUtils.getColor(R.color.sing_item_black_color))
            // The wave is stopped before hiding, because a recycled holder may last have shown the
            // current row.
            waveBarView.stopWave()
            waveBarView.visibility = View.GONE
        }
        // Runs on every bind, so rebinding the same position logs the show event again.
        trackPlayItem(model)
    }

    private fun trackPlayItem(model: PlayListItemViewModel) {
        EventLogger.getInstance().recordShow(
            "player_list", "recording", null, ArrayMap<String, Any?>().apply {
                put("user_id", model.mediaSrcEntity.getUserId())
                val recording = model.mediaSrcEntity.getRecordings()
                // smId is null when the item has no recordings or recording; the map accepts null
                // values.
                put("sm_id", recording?.recording?.smId)
                put("media_type", model.mediaSrcEntity.getMediaType())
                put("index", model.index)
            }
        )
    }
}
