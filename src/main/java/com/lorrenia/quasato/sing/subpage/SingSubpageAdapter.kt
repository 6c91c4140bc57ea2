/*
 * Displays recordings as list rows with a cover, a tagged title, the artist, a join count and a
 * join button, and forwards row and button taps to an optional listener. The base adapter calls
 * onCreateViewHolder and onBindViewHolder, which delegate to createViewHolder and bindItem.
 * createViewHolder inflates a row and attaches its click handlers once per holder. bindItem runs
 * on each bind and stores the item on the holder, so those handlers always report the row's
 * current recording.
 */
package com.lorrenia.quasato.sing.subpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.common.view.tag.MultiTagTextView
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.util.SongTagHelper

/**
 * Items are typed Any, but binding casts every holder to SingSubpageViewHolder and every item to
 * Recordings, so any other type throws ClassCastException.
 */
class SingSubpageAdapter(context: Context, listener: BaseItemAdapter.ItemActionListener?) : BaseItemAdapter<RecyclerView.ViewHolder, Any>(context, listener) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        bindItem(holder as SingSubpageViewHolder, item as Recordings)
    }

    protected fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): SingSubpageViewHolder {
        val view = inflater.inflate(R.layout.item_sing_subpage, parent, false)
        val holder = SingSubpageViewHolder(view)
        // The adapter's runtime class is captured once and passed with every action, so the
        // listener can tell which adapter reported it.
        val clazz = javaClass

        holder.itemView.setOnClickListener {
            // holder.recording is read when the tap happens rather than when the listener is
            // created, so a recycled row reports the item it shows now.
            listener?.onItemAction(holder.itemView, clazz, holder.recording)
        }
        holder.sing.listener = (object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // The button view is passed as the source, which lets the listener tell a join tap
                // from a tap on the row itself.
                listener?.onItemAction(holder.sing, clazz, holder.recording)
            }
        })

        return holder
    }

    protected fun bindItem(holder: SingSubpageViewHolder, item: Recordings) {
        // Set before the null check, so clicks still report this item even when its data is
        // incomplete.
        holder.recording = item
        // Only items with recording, song and user all present fill the views; otherwise the views
        // are cleared.
        if (item.recording != null && item.song != null && item.user != null) {
            ImageLoader2.with(context)
                    .load(item.recording.cover_image)
                    .placeholder(R.drawable.trend_song_cover_place_holder)
                    .error(R.drawable.trend_song_cover_place_holder)
                    .transform(RoundedCorners(DensityUtils.dpToPx(2f)))
                    .into(holder.cover)

            // A null title shows as empty text.
            holder.title.text = item.song.title ?: ""
            // Tags come from the song's VIP flag, its token price and the isSupoortCorrectAudio
            // result.
            SongTagHelper.applyTags(holder.title, item.song.is_vip, item.song.token_price, false, false, item.song.isSupoortCorrectAudio())

            holder.artist.text = item.user.stageName
            holder.count.visibility = View.GONE
            // joins is a string: "12" shows 12, while null or a non-numeric value such as "abc"
            // shows 0.
            holder.uploader.text = ResourceUtils.getString(R.string.user_profile_collab_num_join, item.recording.joins?.toIntOrNull() ?: 0)
            // Passing 0 removes the start drawable, so a recycled row cannot keep a video icon
            // left over from an earlier item.
            holder.uploader.setCompoundDrawablesRelativeWithIntrinsicBounds(if (item.isVideo()) R.drawable.icon_isvideo else 0, 0, 0, 0)
            holder.sing.setText(ResourceUtils.getString(R.string.join))
            holder.sing.style = QuasaToButton.Style.gray
        } else {
            // Clearing cancels any pending Glide request on the cover, so a late load for an
            // earlier item cannot replace the placeholder.
            Glide.with(context).clear(holder.cover)
            holder.cover.setImageResource(R.drawable.trend_song_cover_place_holder)
            holder.title.text = ""
            holder.artist.text = ""
            holder.uploader.text = ""
            holder.uploader.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    class SingSubpageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each view is looked up on first access and then cached; the init block reads title, so
         * that lookup happens during construction.
         */
        internal val cover: ImageView by lazy { view.findViewById(R.id.img_cover) as ImageView }
        internal val title: MultiTagTextView by lazy { view.findViewById(R.id.txt_title) as MultiTagTextView }
        internal val artist: TextView by lazy { view.findViewById(R.id.txt_artist) as TextView }
        internal val sing: QuasaToButton by lazy { view.findViewById(R.id.btn_sing) as QuasaToButton }
        internal val summary: View by lazy { view.findViewById<View>(R.id.lyt_summary) }
        internal val normal: View by lazy { view.findViewById<View>(R.id.lyt_normal) }
        internal val uploader: TextView by lazy { view.findViewById(R.id.txt_uploader) as TextView }
        internal val count: TextView by lazy { view.findViewById(R.id.txt_count) as TextView }
        internal val record: View by lazy { view.findViewById<View>(R.id.lyt_record) }
        internal val stage: TextView by lazy { view.findViewById(R.id.txt_record) as TextView }

        /**
         * Null until bindItem first runs, so a tap before any bind reports null.
         */
        var recording: Recordings? = null

        /**
         * Title size and colour are set once per holder rather than on every bind.
         */
        init {
            title.setTextSize(14F)
            title.setTextColor(ResourceUtils.getColor(R.color.sing_item_black_color))
        }
    }
}
