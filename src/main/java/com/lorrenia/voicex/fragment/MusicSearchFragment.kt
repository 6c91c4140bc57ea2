/*
 * Lists music folders through a presenter so the user can pick music and confirm the selection.
 * Once the view exists it sets up the back and confirm buttons and the list, then asks the
 * presenter to load folders. The presenter answers through the view callbacks for load start and
 * end, a folder list, or an empty result. Each activity result is passed to the presenter, and the
 * confirm button is then refreshed from the current selection. Confirming stores the selection in
 * MusicSelectCache and finishes the host activity, and destroying the fragment clears that cache.
 */
package com.lorrenia.voicex.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.dialog.LoadingDialog
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.ktvlib.R
import com.lorrenia.voicex.cache.MusicSelectCache
import com.lorrenia.voicex.callback.MusicFolderPresenter
import com.lorrenia.voicex.callback.MusicFolderView
import com.lorrenia.voicex.music.bean.MusicFolderBean
import com.lorrenia.voicex.presenter.MusicFolderPresenterImpl
import com.lorrenia.voicex.rank.FolderAdapter

class MusicSearchFragment : MvpPageFragment<MusicFolderPresenter, MusicFolderView>(), MusicFolderView {
    private val ivBack: ImageView by bindView(R.id.back_iv)
    private val tvTitle: TextView by bindView(R.id.title_tv)
    private val ivSearch: ImageView by bindView(R.id.search_iv)
    private val tvConfirmAdd: TextView by bindView(R.id.confirm_add)

    private val rvlist: RecyclerView by bindView(R.id.type_recycler_view)

    private lateinit var contentContainer: ContentContainer

    private val adapter = c_2()

    /**
     * Built on first use, so it must first be touched while the fragment is attached, because
     * context!! throws otherwise.
     */
    private val loading by lazy {
        LoadingDialog(context!!)
    }

    override fun createPresenter(): MusicFolderPresenter {
        return MusicFolderPresenterImpl()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_music_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        contentContainer = view.findViewById(R.id.content_container)
        ivSearch.visibility = View.GONE
        tvTitle.text = ResourceUtils.getString(R.string.voicex_music_add_music)

        ivBack.setOnClickListener {
            // Finishing only happens when the host is an Activity; in any other host the click
            // does nothing.
            val context = context

            if (context is Activity) {
                context.finish()
            }
        }

        tvConfirmAdd.setOnClickListener {
            val context = context

            val localMusics = presenter.getSelectedMusic()
            // A null selection leaves the screen open, while an empty but non-null list is still
            // stored and closes it.
            if (localMusics != null) {
                // The selection is assigned before clearAll runs.
                MusicSelectCache.localMusics = localMusics
                MusicSelectCache.clearAll()
                if (context is Activity) {
                    context.finish()
                }
            }
        }

        rvlist.addItemDecoration(SpacingItemDecoration())
        adapter.a(FolderAdapter(this))
        rvlist.layoutManager = LinearLayoutManager(context)
        rvlist.adapter = adapter

        // Loading starts only after the adapter and layout manager are attached, so the
        // presenter's callbacks find the list ready.
        presenter.loadMusicFolders()
    }

    override fun showMusicFolders(datas: List<MusicFolderBean>) {
        adapter.b(datas)
        contentContainer.showContent()
    }

    override fun onFoldersEmpty() {
        contentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.voicex_music_didnt_found_music))
        contentContainer.showEmpty()
    }


    override fun onFolderLoadStart() {
        // Back and outside touches cannot dismiss the dialog, so it stays up until
        // onFolderLoadEnd.
        loading.setCancelable(false)
        loading.setCanceledOnTouchOutside(false)
        loading.setMessage(getString(R.string.voicex_music_scanning_files))
        loading.show()
    }

    override fun onFolderLoadEnd() {
        loading.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result whatever its requestCode or resultCode, and a null data intent is
        // passed on unchanged.
        presenter.handleFolderIntent(data)

        // For example, three selected songs give the label "confirm(3)" at full opacity with the
        // button enabled, while a null or empty selection gives the plain label at half opacity
        // with the button disabled.
        val selectCount = presenter.getSelectedMusic()?.size ?: 0
        if (selectCount > 0) {
            tvConfirmAdd.alpha = 1f
            tvConfirmAdd.isEnabled = true
            tvConfirmAdd.text = "${ResourceUtils.getString(R.string.voicex_music_confirm_add)}($selectCount)"
        } else {
            tvConfirmAdd.alpha = 0.5f
            tvConfirmAdd.isEnabled = false
            tvConfirmAdd.text = ResourceUtils.getString(R.string.voicex_music_confirm_add)
        }
    }

    override fun onDestroy() {
        // Dismisses the scanning dialog in case the fragment is destroyed mid-scan.
        onFolderLoadEnd()
        super.onDestroy()
        MusicSelectCache.clearAll()
    }

    // Leaves extra room below the last item of the list.
    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)

            // itemCount is the item count, so the last position is one less. With 5 items,
            // position 4 gets the 80dp bottom offset. The lastIndex > 0 check stops an empty list
            // from matching NO_POSITION (-1).
            val lastIndex = state.itemCount
            val pos = parent.getChildAdapterPosition(view)

            if (lastIndex > 0 && pos == lastIndex - 1) {
                outRect.set(0, 0, 0, DensityUtils.dp(80f))
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }
}
