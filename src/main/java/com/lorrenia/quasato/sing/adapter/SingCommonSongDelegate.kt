/*
 * Binds a SongBean into SingCommonSongListViewHolder rows: artist, uploader line, sing count,
 * title with paid tags, cover and an ad-unlock badge. The delegate is also a LogSource that gives
 * selection_detail as both page and source name. A tap on the sing button sets up the recorder
 * page and calls CollabJoiner.join. A tap on the row opens song detail. Each tap also logs a
 * tag_result event tagged with categoryId, but only when reportEnabled is true.
 */
package com.lorrenia.quasato.sing.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.source.LogSource
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.recorderinterfacelib.RecorderFacade
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.bean.SongBean
import com.lorrenia.quasato.songcache.CollabJoiner
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.util.SongTagHelper
import com.lorrenia.quasato.view.viewHolder.SingCommonSongListViewHolder

/**
 * 歌曲列表
 */
class SingCommonSongDelegate(private val reportEnabled: Boolean,
                             private val categoryId: String) : d_2<RecyclerView.ViewHolder, SingCommonSongDelegate.Model>(), LogSource {

    /**
     * One string serves as both page and source name, and both go to
     * RecorderFacade.initRecorderPage on a sing tap.
     */
    override fun getPageName(): String = "selection_detail"

    override fun getSourceName(): String = "selection_detail"

    override fun a(parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(parent)
    }

    override fun a(holder: RecyclerView.ViewHolder, model: Model) {
        bind(holder as SingCommonSongListViewHolder, model)
    }

    fun bind(holder: SingCommonSongListViewHolder, model: Model) {
        val song = model.song
        //歌手
        holder.authorTextView.text = song.artist
        //描述
        if (!TextUtils.isEmpty(song.description)) {
            // A non-empty description is shown with the uploader icon. A null or empty one falls
            // back to the app name with the official icon, so the line is visible in both cases.
            val des = song.description
            holder.uploaderTextView.apply {
                text = des
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_uploader, 0, 0, 0)
                visibility = View.VISIBLE
            }
        } else {
            holder.uploaderTextView.apply {
                setText(R.string.app_name)
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_song_official, 0, 0, 0)
                visibility = View.VISIBLE
            }
        }
        // Only a positive count is shown. For example 12 shows "12", while 0 or a negative count
        // sets GONE, so the view takes no space.
        val score = song.sing_count
        //歌曲的唱的数量
        holder.detailTextView.apply {
            if (score > 0) {
                visibility = View.VISIBLE
                text = score.toString()
            } else {
                visibility = View.GONE
            }
        }
        //歌名
        song.title?.let {
            // The title is written only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(it))
                holder.nameTextView.text = it
        }
        //付费标签
        SongTagHelper.applyTags(holder.nameTextView,
                song.is_vip,
                song.token_price,
                false,
                song.showScore,
                song.isSupoortCorrectAudio,
                song.isLimitFree)
        //封面
        ImageLoader2.with(holder.itemView.context)
                .load(song.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .into(holder.headImageView)
        //是否需要看广告来解锁片段
        holder.freeImageView.visibility = if (song.isUnlockVipSongPlayad) View.VISIBLE else View.GONE
        //唱歌
        holder.singView.setOnClickListener {
            // The recorder page is set up before the join call. adapterPosition is read at click
            // time, so it gives the row's current position, or RecyclerView.NO_POSITION if the row
            // is being removed.
            RecorderFacade.initRecorderPage(getPageName(), getSourceName(), -1)
            // This delegate is passed as the LogSource, so the join sees selection_detail as page
            // and source.
            CollabJoiner.join(holder.itemView.context, song, holder.adapterPosition, this@SingCommonSongDelegate)
            if (reportEnabled) {
                logItemSongSing(song)
            }
        }

        //歌曲详情页
        holder.itemView.setOnClickListener {
            // Detail is opened by song title and id and does not depend on the row's position.
            ProfileNavigator.openSongDetail(holder.itemView.context, song.title, song.id)
            if (reportEnabled) {
                logItemSong(song)
            }

        }

    }

    /**
     * Logs item_song with the song id, categoryId as tag_id, and the bean's page and pos; values
     * may be null because the map accepts Any?.
     */
    private fun logItemSong(songBean: SongBean) {
        val extra: MutableMap<String, Any?> = ArrayMap()
        extra["song_id"] = songBean.id
        extra["tag_id"] = categoryId
        extra["p_page"] = songBean.page
        extra["pos"] = songBean.pos
        EventLogger.getInstance().logEvent("tag_result", "item_song", null, extra)
    }

    /**
     * Sends the same payload as logItemSong under item_song_sing, so the two taps differ only by
     * that event name.
     */
    private fun logItemSongSing(songBean: SongBean){
        val extra: MutableMap<String, Any?> = ArrayMap()
        extra["song_id"] = songBean.id
        extra["tag_id"] = categoryId
        extra["p_page"] = songBean.page
        extra["pos"] = songBean.pos
        EventLogger.getInstance().logEvent("tag_result", "item_song_sing", null, extra)
    }

    data class Model(@JvmField var song: SongBean)

    fun createViewHolder(parent: ViewGroup): SingCommonSongListViewHolder {
        return SingCommonSongListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_common_song_list, parent, false))
    }
}
