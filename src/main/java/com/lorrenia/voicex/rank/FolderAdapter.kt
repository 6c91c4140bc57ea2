/*
 * Shows each MusicFolderBean as a row with the folder name, song count, path and a selected-count
 * badge. Both `a` overrides simply hand off to createHolder and bindFolder. Each holder remembers
 * the last folder bound to it. A tap on the row's root view then starts MusicSearchSelectActivity
 * with that folder's songs, launched from the fragment with request code 0 so the result goes back
 * to that fragment.
 */
package com.lorrenia.voicex.rank

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.MusicSearchSelectActivity
import com.lorrenia.voicex.music.bean.MusicFolderBean

/**
 * With no fragment, row taps do nothing.
 */
class FolderAdapter(val fragment: Fragment? = null) : d_2<FolderAdapter.FolderViewHolder, MusicFolderBean>() {

    override fun a(parent: ViewGroup): FolderViewHolder {
        return createHolder(parent)
    }

    override fun a(holder: FolderViewHolder, item: MusicFolderBean) {
        bindFolder(holder, item)
    }


    fun createHolder(viewGroup: ViewGroup): FolderViewHolder {
        // The layout is inflated with attachToRoot false, because RecyclerView attaches item views
        // itself.
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout_local_music_item_folder, viewGroup, false)
        return FolderViewHolder(v)
    }


    fun bindFolder(holder: FolderViewHolder, item: MusicFolderBean) {
        holder.bind(item)
    }

    inner class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rootView: View by bindView(R.id.root)

        private val tvMusicFolderName: TextView by bindView(R.id.music_folder_name)
        private val tvMusicFolderNumber: TextView by bindView(R.id.music_folder_music_number)
        private val tvMusicFolderPath: TextView by bindView(R.id.music_folder_path)

        private val tvSelectCount: TextView by bindView(R.id.select_number)

        /**
         * Set only by bind and read by the click listener, so a tap before the first bind, or on a
         * folder with null childSongs, is ignored.
         */
        private var folder: MusicFolderBean? = null

        init {
            rootView.setOnClickListener {
                val bean = folder ?: return@setOnClickListener
                val songs = bean.childSongs ?: return@setOnClickListener
                if(fragment != null) {
                    // The `!!` throws if the fragment is no longer attached to a context when the
                    // row is tapped.
                    val context = fragment.context!!
                    fragment.startActivityForResult(MusicSearchSelectActivity.newIntent(context, songs), 0, null)
                }
            }
        }

        fun bind(folder: MusicFolderBean) {
            this.folder = folder
            tvMusicFolderName.text = folder.folderName
            // A folder whose childSongs is null shows a count of 0.
            tvMusicFolderNumber.text = ResourceUtils.getString(R.string.voicex_music_folder_songs, folder.childSongs?.size
                ?: 0)
            tvMusicFolderPath.text = folder.folderPath

            // A selectCount of 5 shows "5", 150 shows "99+", and 0 or a negative value hides the
            // badge; INVISIBLE keeps its layout space so the row does not shift.
            if (folder.selectCount > 0) {
                tvSelectCount.visibility = View.VISIBLE
                tvSelectCount.text = if (folder.selectCount > 99) "99+" else folder.selectCount.toString()
            } else {
                tvSelectCount.visibility = View.INVISIBLE
            }

        }

    }
}
