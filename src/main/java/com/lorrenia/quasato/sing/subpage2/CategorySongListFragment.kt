/*
 * Shows one category's songs in a list inside a ContentContainer that switches between loading,
 * content, error and empty states. The category id comes from the fragment arguments set by
 * newInstance, and it feeds both the presenter and the song delegate. Each time the page becomes
 * visible, or the user taps the warning view, the fragment shows loading and asks the presenter to
 * refresh. The SongListView callbacks below then replace the loading state with data, the
 * network-error text or the empty view.
 */
package com.lorrenia.quasato.sing.subpage2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.sing.adapter.SingCommonSongDelegate
import com.lorrenia.quasato.sing.contract.SongListPresenter
import com.lorrenia.quasato.sing.contract.SongListView
import com.lorrenia.quasato.sing.discover.CategorySongListPresenter

class CategorySongListFragment : MvpPageFragment<SongListPresenter, SongListView>(), SongListView {

    private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
    private val contentContainer: ContentContainer by bindView(R.id.content_container)
    private val adapter = c_2()
    /**
     * Read from the "source_play_list" argument in onViewCreated and becomes null if that key is
     * absent. newInstance does not put this key, so isSearchTag is false for fragments built
     * there.
     */
    private var sourcePlayList: String? = ""
    private val isSearchTag: Boolean
        get() = sourcePlayList == "search_tag"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_category_songlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { sourcePlayList = it.getString("source_play_list") }
        contentContainer.setWarningClickListener {
            contentContainer.showLoading()
            presenter.refresh()
        }

        val id = arguments?.getString("category_id") ?: ""
        // The category id falls back to an empty string when the arguments or the key are missing,
        // the same way as in createSongListPresenter, so the delegate and the presenter get the
        // same id.
        adapter.a(SingCommonSongDelegate(isSearchTag, id))
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = b_2()
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        if (isVisible) {
            contentContainer.showLoading()
            presenter.refresh()
        }
    }

    override fun createPresenter(): SongListPresenter {
        return createSongListPresenter()
    }

    fun createSongListPresenter(): SongListPresenter {
        val id = arguments?.getString("category_id") ?: ""
        return CategorySongListPresenter(id)
    }

    override fun showData(dataList: List<Any>) {
        adapter.b(dataList)
        contentContainer.showContent()
    }

    override fun showError(code: Int, message: String) {
        // The code and message are not shown; every error uses the same network-error text as
        // showNetworkError.
        contentContainer.showError(getString(R.string.network_error))
    }

    override fun showNetworkError() {
        contentContainer.showError(getString(R.string.network_error))
    }

    override fun showEmpty() {
        contentContainer.showEmpty()
    }

    fun onRetry() {
        // nothing
    }

    companion object {
        fun newInstance(categoryId: String): Fragment {
            return CategorySongListFragment().apply {
                arguments = Bundle().apply {
                    putString("category_id", categoryId)
                }
            }
        }
    }
}
