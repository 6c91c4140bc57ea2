/*
 * Hosts the tab editor screen, switching between a loading view, a no-content view and the
 * category list. TrendCategoryPresenter loads the tabs and pushes each new display list back
 * through showCategories. Row taps come in through onTabAction as "DEL", "SELECT", "ADD" or "SORT"
 * and are passed to the presenter or to drag handling. Edit mode is a static flag on
 * CategoryTabHolder that rows read when rebound. Close and back both go through the presenter's
 * onDone, which ends in showEmpty and finish.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import java.util.Collections

class DiyTabCategoryActivity : BaseActivity(), CategoryTabHolder.CategoryTabListener, TrendTabContract.TrendTabView {
    /**
     * Ignored, because the presenter is created here and not injected.
     */
    override fun setPresenter(trendPresenter: TrendTabContract.TrendTabPresenter?) = Unit

    /**
     * 编辑按钮
     */
    private val mTvEdit: TextView by bindView(R.id.tv_category_edit)

    /**
     * 排序容器
     */
    private val mRecycleView: RecyclerView by bindView(R.id.rcy_category)

    /**
     * Holds this activity as its view; it is first used by the loadTabs call in initView.
     */
    private val mPresenter: TrendCategoryPresenter by lazy {
        TrendCategoryPresenter(this)
    }

    private val noContentView: NoContentView by bindView(R.id.no_content_view)

    private val loadingView: STLoadingView by bindView(R.id.loading_view)

    /**
     * 关闭按钮
     */
    private val ivClose: ImageView by bindView(R.id.icon_delete_category)

    private val mLytRecy: View by bindView(R.id.rcy_lyt)

    /**
     * Gets this activity as its listener, so row actions arrive in onTabAction.
     */
    private val mAdapter: TrendTabAdapter by lazy {
        TrendTabAdapter(this)
    }

    /**
     * Set only by a "SORT" action and cleared in clearView when the drag ends. While it is false
     * no row can be dragged, so only a sort tap starts a drag.
     */
    private var isSorting = false
    private var itemTouchHelper: ItemTouchHelper? = null

    fun initInjector() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trend_tab_manager)
        initView()
    }

    private var isBusy = false

    /**
     * Starts the first load with the list hidden and the spinner showing. The no-content retry
     * button repeats this same sequence.
     */
    fun initView() {
        initRecyclerView()
        noContentView.hideLogo()
        noContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                // With no network the retry only shows a toast, and the no-content view stays up.
                if (NetworkUtil.isNetworkAvailable(this@DiyTabCategoryActivity).not()) {
                    showToast(R.string.no_network_toast)
                    return
                }
                mLytRecy.visibility = View.INVISIBLE
                noContentView.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                mPresenter.loadTabs()
            }
        })
        mLytRecy.visibility = View.INVISIBLE
        loadingView.visibility = View.VISIBLE
        mPresenter.loadTabs()

        mTvEdit.setOnClickListener { toggleEditMode() }
        // onDone decides whether to post the chosen tabs before the screen closes.
        ivClose.setOnClickListener { mPresenter.onDone() }
    }

    private fun initRecyclerView() {
        mRecycleView.layoutManager = LinearLayoutManager(this)
        mRecycleView.itemAnimator = null
        mRecycleView.adapter = mAdapter
        val callback = object : ItemTouchHelper.Callback() {
            // Swipe flags are always 0, so onSwiped never has work to do.
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                return if (!isSorting) {
                    0
                } else {
                    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
                }
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // A row can only drop onto a row of the same view type.
                if (!isSorting || viewHolder.itemViewType != target.itemViewType) {
                    return false
                }
                // The cast assumes that any same-type target is a CategoryTabHolder.
                target as CategoryTabHolder
                // The pinned category cannot move!
                if (target.tabCategory?.pinned == true) {
                    return false
                }
                // Both positions are adapter positions, and moveTab maps them into the presenter's
                // list.
                moveTab(viewHolder.adapterPosition, target.adapterPosition)
                return true
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                // Runs when the drag settles, so each new drag needs another sort tap.
                isSorting = false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // ignore
            }

        }
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper?.attachToRecyclerView(mRecycleView)
    }

    /**
     * A null or empty list shows the no-content view. Otherwise the list is handed to the adapter.
     * Either way the spinner is hidden.
     */
    override fun showCategories(tabList: List<Any>) {
        loadingView.visibility = View.GONE
        if (tabList.isNullOrEmpty()) {
            mLytRecy.visibility = View.INVISIBLE
            noContentView.visibility = View.VISIBLE
        } else {
            noContentView.visibility = View.GONE
            mLytRecy.visibility = View.VISIBLE
            mAdapter.b(tabList)
        }
    }

    /**
     * Keeps two lists in step: the presenter's selectedTabs, with the position clamped, and the
     * adapter's items. It then notifies the move. For example, dragging 1 onto 2 swaps index 1 and
     * 2 in both.
     */
    fun moveTab(fromPosition: Int, toPosition: Int) {
        mPresenter.swapTabs(fromPosition, toPosition)
        Collections.swap(mAdapter.items, fromPosition, toPosition)
        mAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Flips the shared flag and the button label, DONE or edit. It then rebinds every row so each
     * one reads the new mode.
     */
    private fun toggleEditMode() {
        if (!CategoryTabHolder.isEditMode) {
            mTvEdit.text = ResourceUtils.getString(R.string.DONE)
            CategoryTabHolder.isEditMode = true
            mAdapter.notifyDataSetChanged()
        } else {
            mTvEdit.text = ResourceUtils.getString(R.string.edit)
            CategoryTabHolder.isEditMode = false
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns at once while isBusy is set. Null tabCategory values are skipped for every action.
     */
    override fun onTabAction(editLable: String, tabHoler: CategoryTabHolder) {
        if (isBusy) {
            return
        }
        when (editLable) {
            "DEL" -> tabHoler.tabCategory?.let { mPresenter.removeTab(it) }
            "SELECT" -> {
                // In edit mode, tapping a row does not select it.
                if (isEditMode()) {
                    return
                }
                tabHoler.tabCategory?.let {
                    // Posts a group with no tab list, only the tapped category, and then closes
                    // the screen.
                    RxBus.getInstance().post(TrendTabChannel.CategoryGroup(null, it))
                    finish()
                }
            }
            "ADD" -> tabHoler.tabCategory?.let { mPresenter.addTab(it) }
            "SORT" -> {
                // This must be set before startDrag, because getMovementFlags returns 0 while it
                // is false.
                isSorting = true
                itemTouchHelper?.startDrag(tabHoler)
            }
        }
    }

    override fun isEditMode(): Boolean {
        return CategoryTabHolder.isEditMode
    }

    /**
     * The presenter calls this both when nothing changed and after saved tabs were posted.
     */
    override fun showEmpty() {
        finish()
    }

    override fun onBackPressed() {
        // onDone already calls finish through showEmpty before the default back handling runs.
        mPresenter.onDone()
        super.onBackPressed()
    }
}
