/*
 * Bottom share panel for the work detail page that inflates its own layout and forwards every
 * click to one PlayDetailShareListener. Operational share items appear either in a
 * ShareRecordGridLayout or in a horizontal RecyclerView driven by typeAdapter, depending on
 * isGrids. A second horizontal RecyclerView, driven by moreAdapter, lists the "more" actions. The
 * grid flag must be set before updateShareItems is called, because that call alone decides which
 * container is visible. showLoading and hideLoading swap the content area with a loading view.
 */
package com.lorrenia.quasato.share.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quavarex.lego.c_2
import com.quavarex.lego.util.b_2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.ShareIconComponent
import com.lorrenia.quasato.share.ShareTypeComponent
import com.lorrenia.quasato.share.model.PlayDetailMoreModel

import io.reactivex.disposables.CompositeDisposable

/**
 * 作品详情页底部分享界面
 */
class PlayDetailShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val bottomCancel: TextView by bindView(R.id.tv_cancel)
    private val shareTypeRv: RecyclerView by bindView(R.id.share_type_rv)
    private val shareMoreRv: RecyclerView by bindView(R.id.share_more_rv)
    private val shareLine: View by bindView(R.id.share_type_line)

    private val shareScrollView: View by bindView(R.id.share_scroll_view)
    private val shareGridsView: View by bindView(R.id.share_grids_view)
    private val shareGridView: ShareRecordGridLayout by bindView(R.id.share_srgl_view)
    private val shareContentItem: View by bindView(R.id.share_content_item)
    private val stvLoadingView: View by bindView(R.id.stv_loading)

    /**
     * Stays null until setPlayDetailShareListener is called; until then every click handler below
     * calls nothing because of the safe call.
     */
    private var listener: PlayDetailShareListener? = null
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Read only inside updateShareItems, so changing it has no visible effect until the next
     * updateShareItems call.
     */
    private var isGrids = false

    /**
     * Does the same thing as setIsGrids; both write only this flag.
     */
    fun setGrids(grids: Boolean) {
        isGrids = grids
    }

    private val typeAdapter = c_2()
    private val moreAdapter = c_2()

    init {
        LayoutInflater.from(context).inflate(R.layout.play_detail_view_bottom_share, this, true)
        // Grid clicks are rebuilt into a new ShareItemModel with 0 as the third argument, the same
        // shape the list path sends at 136, so the listener receives equivalent models in both
        // modes.
        shareGridView.mShareItemListener = object : ShareRecordGridLayout.ShareItemListener {
            override fun onShareItemClicked(shareItemModel: ShareItemModel) {
                listener?.onShare(ShareItemModel(shareItemModel.shareTypeName, shareItemModel.icon, 0, shareItemModel.typeId))
            }
        }

        // Each list gets its own LinearLayoutManager, because a layout manager cannot be shared
        // between two RecyclerViews.
        val rvLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shareTypeRv.layoutManager = rvLayoutManager
        val animator = b_2()
        shareTypeRv.itemAnimator = animator
        shareTypeRv.adapter = typeAdapter

        val moreLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shareMoreRv.layoutManager = moreLayoutManager
        val moreAnimator = b_2()
        shareMoreRv.itemAnimator = moreAnimator
        shareMoreRv.adapter = moreAdapter

        bottomCancel.setOnClickListener { listener?.onCancel() }

        // A click on a type row turns the component's name, icon and type back into a
        // ShareItemModel for onShare.
        val typeComponent = ShareTypeComponent()
        typeComponent.setListener(object : ShareTypeComponent.Listener {
            override fun onItemClick(item: ShareTypeComponent.Model) {
                listener?.onShare(ShareItemModel(item.name, item.icon, 0, item.type))
            }
        })
        typeAdapter.c(true)
        typeAdapter.a(true)
        typeAdapter.a(typeComponent)

        // A click on a "more" row is converted into a PlayDetailMoreModel and goes to onMoreShare,
        // not onShare.
        val moreComponent = ShareIconComponent()
        moreComponent.setListener(object : ShareIconComponent.Listener {
            override fun onItemClick(model: ShareIconComponent.Model) {
                listener?.onMoreShare(PlayDetailMoreModel(model.name, model.icon, model.type))
            }
        })
        moreAdapter.c(true)
        moreAdapter.a(true)
        moreAdapter.a(moreComponent)

    }

    /**
     * 更新运营显示的分享item列表
     */
    fun updateShareItems(items: List<ShareItemModel>?) {
        // For example, with isGrids true the scroll container is hidden and the grid rebuilds from
        // items, and a null list leaves the grid empty. With isGrids false the grid is hidden and
        // each item maps to a Model of typeId, name and icon.
        if (isGrids) {
            shareScrollView.visibility = View.GONE
            shareGridsView.visibility = View.VISIBLE
            shareGridView.setShareItems(items)
        } else {
            shareScrollView.visibility = View.VISIBLE
            shareGridsView.visibility = View.GONE
            // A null list yields null through the safe call, and that null is passed straight to
            // typeAdapter.b.
            typeAdapter.b(items?.map { ShareTypeComponent.Model(it.typeId, it.shareTypeName, it.icon) })
        }
    }

    fun setIsGrids(isGrids: Boolean) {
        this.isGrids = isGrids
    }


    override fun onDetachedFromWindow() {
        if (!disposables.isDisposed) {
            disposables.dispose()
        }
        super.onDetachedFromWindow()
    }

    /**
     * Maps each model's type, typeName and icon into ShareIconComponent.Model; the click handler
     * at 146 maps them back in the order name, icon, type.
     */
    fun updateMoreItems(items: ArrayList<PlayDetailMoreModel>?) {
        moreAdapter.b(items?.map { ShareIconComponent.Model(it.type, it.typeName, it.icon) })
    }

    fun setPlayDetailShareListener(shareListener: PlayDetailShareListener) {
        this.listener = shareListener
    }

    /**
     * Hides both the "more" list and its divider line; no method in this class makes them visible
     * again.
     */
    fun hideMoreShare() {
        shareMoreRv.visibility = View.GONE
        shareLine.visibility = View.GONE
    }

    /**
     * INVISIBLE rather than GONE keeps the content's space in the layout, so the panel keeps its
     * size while the loading view shows.
     */
    fun showLoading() {
        shareContentItem.visibility = View.INVISIBLE
        stvLoadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        shareContentItem.visibility = View.VISIBLE
        stvLoadingView.visibility = View.INVISIBLE
    }


    interface PlayDetailShareListener {
        /**
         * 取消按钮被点击
         */
        fun onCancel()

        /**
         * 分享项目被点击
         */
        fun onShare(model: ShareItemModel)

        /**
         * 更多分享类型被点击
         */
        fun onMoreShare(more: PlayDetailMoreModel)
    }

}
