/*
 * Shows a two-column album grid whose rows come from a FamilyDataSource created with the id passed
 * in the fragment arguments. showItems checks which full-width header rows lead the list and
 * records that in previewMode. The item decoration then uses previewMode to decide which side of
 * each album cell gets the wide gap. Four RxBus event types each trigger a fresh data request, and
 * tapping an album opens FamilyAlbumDetailActivity.
 */
package com.lorrenia.quasato.familylib.ui

import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.c_2
import com.lorrenia.common.component.CommonFooterComponent
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.LoadingComponent
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.familyinterface.data.FamilyBlankHolder
import com.lorrenia.quasato.familyinterface.data.FamilyEmptyState
import com.lorrenia.quasato.familyinterface.data.FamilyMarker
import com.lorrenia.quasato.familyinterface.data.FamilySingleText
import com.lorrenia.quasato.familylib.FamilyAlbumDetailActivity
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.AlbumAdapter
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumAboutAdapter
import com.lorrenia.quasato.familylib.adapter2.FamilyAlbumAdapter
import com.lorrenia.quasato.familylib.base.FamilyListener
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.presenter.FamilyDataSource
import com.lorrenia.quasato.general.list.BaseListFragment
import com.lorrenia.quasato.general.list.VisibilityAware
import io.reactivex.android.schedulers.AndroidSchedulers

class FamilyAlbumPreviewFragment : BaseListFragment<Any, FamilyListener, FamilyDataSource>(), AlbumAdapter.OnAlbumClickListener,
    FamilyListener, VisibilityAware {

    companion object {

        /**
         * Stores the id, which may be null, under the "id" key that onCreate reads back.
         */
        fun newInstance(id: String?): Fragment {
            val args = Bundle()
            args.putString("id", id)
            val fragment = FamilyAlbumPreviewFragment()
            fragment.arguments = args
            return fragment
        }

    }

    private var albumId: String? = null

    // Column parity of the album grid: 0 when one full-width header precedes the albums, 1 when two do
    private var previewMode = -1

    override fun createPresenter(): FamilyDataSource {
        return onMore()
    }

    /**
     * The three adapters are passed in turn, and this fragment acts as AlbumAdapter's click
     * listener.
     */
    override fun createAdapter(): c_2 {
        val adapter = c_2()
        adapter.a(FamilyAlbumAdapter())
        adapter.a(FamilyAlbumAboutAdapter())
        adapter.a(AlbumAdapter(this))
        return adapter
    }

    fun onMore(): FamilyDataSource {
        return FamilyDataSource(albumId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // albumId is assigned before super.onCreate runs, so a createPresenter call made from
        // there already passes the id to FamilyDataSource.
        albumId = arguments?.getString("id")
        super.onCreate(savedInstanceState)
    }

    override val layoutId: Int
        get() = R.layout.fragment_family_album_preview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutManager = GridLayoutManager(context, 2)
        // Loading, footer, about and create rows span both columns and every other item takes one,
        // so albums pair up two per row after the headers.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                if (adapter.getItems()[position] is CommonHeaderComponent.LoadMoreItem) {
                    return 2
                }
                if (adapter.getItems()[position] is CommonFooterComponent.NoMoreDataItem) {
                    return 2
                }
                if (adapter.getItems()[position] is LoadingComponent.LoadMoreComponentModel) {
                    return 2
                }
                if (adapter.getItems()[position] is FamilyAlbumAboutAdapter.AboutItem) return 2
                if (adapter.getItems()[position] is FamilyAlbumAdapter.AlbumCreateModel
                ) return 2
                return 1
            }
        }
        recyclerView.addItemDecoration(
            object : RecyclerView.ItemDecoration() {

                private val largeSpacing = dpToPx(12f)
                private val smallSpacing = dpToPx(6f)

                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // getOrNull returns null for out-of-range positions such as
                    // RecyclerView.NO_POSITION, so those views get no offsets.
                    val pos = parent.getChildAdapterPosition(view)
                    if (adapter.getItems().getOrNull(pos) is AlbumAdapter.AlbumModel) {
                        outRect.top = 0
                        outRect.bottom = largeSpacing
                        // With one header at position 0, albums start at 1. Position 1 is the left
                        // cell and gets left 12dp and right 6dp, while position 2 on the right
                        // gets the mirror. This gives a 12dp outer margin and a 12dp gap between
                        // the columns.
                        if (previewMode == 0) {
                            if (pos % 2 == 0) {
                                outRect.left = smallSpacing
                                outRect.right = largeSpacing
                            } else {
                                outRect.left = largeSpacing
                                outRect.right = smallSpacing
                            }
                        } else {
                            // With two headers, albums start at position 2. Even positions are now
                            // the left column, so the parity test flips.
                            if (pos % 2 == 0) {
                                outRect.left = largeSpacing
                                outRect.right = smallSpacing
                            } else {
                                outRect.left = smallSpacing
                                outRect.right = largeSpacing
                            }
                        }
                        // In right-to-left layouts the columns are mirrored, so the two horizontal
                        // offsets are swapped.
                        if (ResourceUtils.isRtl()) {
                            val left = outRect.left
                            val right = outRect.right
                            outRect.left = right
                            outRect.right = left
                        }
                    }
                }

                private fun dpToPx(dp: Float): Int {
                    // Rounding up keeps fractional results whole. For example, 6dp at density 1.75
                    // is 10.5px and becomes 11.
                    return Math.ceil(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            dp,
                            resources.displayMetrics
                        ).toDouble()
                    ).toInt()
                }
            }
        )
        recyclerView.layoutManager = layoutManager
        subscribeEvents()
    }

    override fun showItems(items: List<Any>, hasMore: Boolean) {
        // For a create row followed by an about row, the mode is 1, and for a create row alone or
        // an about row first, it is 0. In any other case, including an empty list, the previous
        // mode is kept.
        if (!items.isNullOrEmpty()) {
            if (items[0] is FamilyAlbumAdapter.AlbumCreateModel) {
                previewMode = 0
                if (items.getOrNull(1) is FamilyAlbumAboutAdapter.AboutItem)
                    previewMode = 1
            } else if (items[0] is FamilyAlbumAboutAdapter.AboutItem) {
                previewMode = 0
            }
        }
        super.showItems(items, hasMore)
    }

    private fun subscribeEvents() {
        // Each subscription delivers on the main thread and reloads from the start. Each is handed
        // to addDisposable so the base fragment can dispose it.
        addDisposable(
            RxBus.getInstance().toObservable(FamilyMarker::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.requestData(true)
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(FamilyBlankHolder::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.requestData(true)
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(FamilyEmptyState::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.requestData(true)
                }
        )
        addDisposable(
            RxBus.getInstance().toObservable(FamilySingleText::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    presenter.requestData(true)
                }
        )
    }

    /**
     * The reload flag is ignored, and every call loads from the first page.
     */
    override fun refreshCurrentPage(reload: Boolean) {
        loadData(true)
    }

    override val isRefreshEnabled: Boolean
        get() = false

    override fun onAlbumClick(albumInfo: FamilyAlbumInfo) {
        // The detail screen opens only while the fragment has a context, and the album id is
        // passed as its string form.
        context?.let {
            FamilyAlbumDetailActivity.start(it, albumInfo.albumId.toString())
        }
    }


}
