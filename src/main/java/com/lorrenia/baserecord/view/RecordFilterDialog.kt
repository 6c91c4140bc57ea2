/*
 * Shows a bottom sheet with a horizontal list of filters and, once sub filters arrive with
 * scrollToSelect set, a second panel listing sub filters. newInstance packs the list, selected id
 * and type into arguments, onCreate reads them back, and onViewCreated attaches both adapters
 * before asking the presenter to load. The presenter answers through showFilters and
 * showSubFilters, which fill the adapters and report the current choice to FilterListener. The
 * shared flag subFilterVisible decides which list a tap updates, what the done and back buttons
 * do, and what canConfirm reports; the final list goes to DialogListener on dismiss or view
 * teardown.
 */
package com.lorrenia.baserecord.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.baserecord.R
import com.lorrenia.baserecord.adapter.RecordFilterAdapter
import com.lorrenia.baserecord.component.RecordFilterItemComponent
import com.lorrenia.baserecord.contract.BaseFilterPresenter
import com.lorrenia.baserecord.contract.FilterView
import com.lorrenia.baserecord.presenter.FilterPresenter
import com.lorrenia.common.view.recyclerview.CenterLayoutManager
import com.lorrenia.common.view.recyclerview.CenterRecyclerView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.setDownInAnim
import com.lorrenia.framework.utils.ext.setDownOutAnim
import com.lorrenia.quasato.video.model.RecordFilterBean
import kotlin.math.max

class RecordFilterDialog : MvpFragment<BaseFilterPresenter, FilterView>(), FilterView, View.OnClickListener,
    RecordFilterItemComponent.FilterAdapterCallback {
    private var filterRecycler: CenterRecyclerView? = null
    private var subFilterRecycler: RecyclerView? = null
    private var titleView: TextView? = null
    private var doneButton: TextView? = null
    private var backButton: ImageView? = null
    private var confirmButton: ImageView? = null
    private var subFilterText: TextView? = null
    private var beautyTitleView: View? = null
    private var subFilterLayout: View? = null
    val adapter: RecordFilterAdapter by lazy {
        RecordFilterAdapter()
    }
    val subAdapter: RecordFilterAdapter by lazy {
        RecordFilterAdapter()
    }

    /**
     * Seeded from the arguments, changed by taps on the main list, and passed to updateFilterLevel
     * in both panels.
     */
    private var selectedFilterId: Int = 0
    /**
     * Starts at 0 and changes only through taps made while the sub panel is showing.
     */
    private var selectedSubFilterId: Int = 0
    /**
     * The last lists shown; onFilterSelected hands them back to the presenter together with the
     * newly tapped id.
     */
    private var filterData: List<Any>? = null
    private var subFilterData: List<Any>? = null
    /**
     * 0 or 1 picks the load path, the title, save versus clear on teardown, and whether adjustment
     * can enable confirm.
     */
    private var filterType = 0
    private var filterListener: FilterListener? = null
    private var dialogListener: DialogListener? = null
    /**
     * True while the sub panel is shown; set in showSubFilters and cleared in showMainFilter.
     */
    private var subFilterVisible = false

    override fun createPresenter(): BaseFilterPresenter {
        return FilterPresenter()
    }
    fun getDialogListener(): DialogListener? {
        return dialogListener
    }

    fun setFilterListener(listener: FilterListener?) {
        this.filterListener = listener
    }

    fun setDialogListener(listener: DialogListener?) {
        this.dialogListener = listener
    }
    companion object {
        @JvmStatic
        fun newInstance(
            list: List<RecordFilterBean>?,
            selectedFilterId: Int,
            filterType: Int
        ): RecordFilterDialog {
            val dialog = RecordFilterDialog()
            val bundle = Bundle()
            if (list != null) {
                // putSerializable needs a Serializable value, so the list is copied into an
                // ArrayList; a null list leaves the key absent, and loadFilterList then passes
                // null to the presenter.
                bundle.putSerializable("filter_list", ArrayList(list))
            }
            bundle.putInt("select_filter_id", selectedFilterId)
            bundle.putInt("filter_type", filterType)
            dialog.arguments = bundle
            return dialog
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies setStyle only if it is called before onCreateDialog builds the
        // dialog, so it belongs here.
        setStyle(STYLE_NORMAL, R.style.baserecord_dialog_transparent)
        // getInt gives 0 for a missing key, and the elvis covers missing arguments, so the default
        // id is 0.
        selectedFilterId = arguments?.getInt("select_filter_id") ?: 0
        filterType = arguments?.getInt("filter_type") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.baserecord_dialog_filter, container, false)
        doneButton = view?.findViewById(R.id.tv_done_recorderlib_dialog_filter)
        filterRecycler = view?.findViewById(R.id.rv_content_recorderlib_dialog_filter)
        subFilterRecycler = view?.findViewById(R.id.rv_sub_content_recorderlib_dialog_filter)
        titleView = view?.findViewById(R.id.tv_title_recorderlib_dialog_filter)
        beautyTitleView = view?.findViewById(R.id.lyt_filter_beauty_title)
        backButton = view?.findViewById(R.id.iv_back_bottom)
        confirmButton = view?.findViewById(R.id.iv_confirm_bottom)
        subFilterText = view?.findViewById(R.id.tv_sub_filter)
        subFilterLayout = view?.findViewById(R.id.lyt_sub_filter)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        doneButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)
        confirmButton?.setOnClickListener(this)
        filterRecycler?.layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Both adapters call back into this fragment, so onFilterSelected tells the lists apart by
        // subFilterVisible, not by which adapter sent the tap.
        adapter.setCallback(this)
        filterRecycler?.adapter = adapter
        subFilterRecycler?.layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        subAdapter.setCallback(this)
        subFilterRecycler?.adapter = subAdapter
        titleView?.text = if (filterType == 1) {
            ResourceUtils.getString(R.string.recorderlib_video_facetheme_title)
        } else {
            ResourceUtils.getString(R.string.recorderlib_video_filters_title)
        }
        // Runs after the adapters are attached, so the presenter's show calls find them ready.
        loadFilterList()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached; theme is the style set in onCreate.
        val dialog = BottomSheetDialog(context!!, theme)
        dialog.setCanceledOnTouchOutside(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // Once shown, tells the listener whether confirm can be enabled, using the panel and
        // selection state at that moment.
        dialog.setOnShowListener {
            getDialogListener()?.onConfirmEnabled(this.canConfirm())
        }
        return dialog
    }

    override fun showFilters(list: List<Any>, scrollToSelect: Boolean) {
        filterData = list
        adapter.setData(list)
        if (scrollToSelect) {
            // Every item is cast to Model, so a list holding any other type throws here.
            val index = list.indexOfFirst { item ->
                (item as RecordFilterItemComponent.Model).id == selectedFilterId
            }
            filterRecycler?.scrollToPosition(index)
        }
        val selectedFilter = presenter.selectedFilter
        selectedFilter?.let {
            filterListener?.onFilterChanged(it, filterType)
        }
        // The confirm state is not pushed while the fragment is being removed.
        if (!isRemoving) {
            dialogListener?.onConfirmEnabled(canConfirm())
        }
    }

    override fun showSubFilters(list: List<Any>, scrollToSelect: Boolean) {
        subFilterData = list
        subAdapter.setData(list)
        if (scrollToSelect) {
            val index = list.indexOfFirst { item ->
                (item as RecordFilterItemComponent.Model).id == selectedSubFilterId
            }
            subFilterRecycler?.scrollToPosition(index)
            // Falls back to the first item when the selected id is missing, so this path expects a
            // non-empty list.
            val selected = list.firstOrNull { item -> (item as RecordFilterItemComponent.Model).id == selectedSubFilterId }
                ?: list[0]
            subFilterText?.text = (selected as RecordFilterItemComponent.Model).name

            // Swaps the main list and beauty title for the sub panel, then animates both lists and
            // notifies the listener.
            filterRecycler?.visibility = View.GONE
            beautyTitleView?.visibility = View.GONE
            subFilterLayout?.visibility = View.VISIBLE
            filterRecycler?.let { it.setDownOutAnim(200, 0) }
            subFilterRecycler?.let { it.setDownInAnim(200, 0) }
            subFilterVisible = true
            dialogListener?.onSubFilterVisibilityChanged(true)
        }
        // The listener hears of a sub-filter change only when both the presenter's selected filter
        // and its selected sub filter are non-null.
        val selectedFilter = presenter.selectedFilter
        selectedFilter?.let {
            val selectedSubFilter = presenter.selectedSubFilter
            selectedSubFilter?.let {
                filterListener?.onFilterChangedWithSub(selectedFilter, filterType, selectedSubFilter)
            }
        }
    }

    override fun showError(throwable: Throwable) {
        showToast(R.string.tip_unknown_error)
        // Closes with dismissAllowingStateLoss, so this also works after the state has been saved.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs before super.onDismiss, so the listener sees the list while the fragment is still
        // attached.
        dialogListener?.onFilterConfirmed(presenter.getFilterList(), filterType)
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        // Reports the list here too unless isRemoving returns true, pairing with the report in
        // onDismiss.
        if (!isRemoving) {
            dialogListener?.onFilterConfirmed(presenter.getFilterList(), filterType)
        }

        // Type 0 keeps its selection and type 1 discards it; any other type does neither.
        when (filterType) {
            0 -> presenter.saveSelectedFilter()
            1 -> presenter.clearSelectedFilter()
        }

        super.onDestroyView()
    }

    override fun onFilterSelected(id: Int) {
        if (isAdded) {
            // Taps go to the sub list while its panel shows and to the main list otherwise.
            if (subFilterVisible) {
                selectedSubFilterId = id
                val subList = subFilterData
                if (subList != null) {
                    presenter.loadSubFilters(subList, id)
                    val index = subList.indexOfFirst { item ->
                        (item as RecordFilterItemComponent.Model).id == selectedSubFilterId
                    }
                    // indexOfFirst gives -1 for an id that is not in the list, and max turns that
                    // into 0, so the list scrolls to the start.
                    subFilterRecycler?.smoothScrollToPosition(max(0, index))
                    val item = subList.firstOrNull { item -> (item as RecordFilterItemComponent.Model).id == selectedSubFilterId }
                    // The label changes only when the tapped id is found; otherwise the old name
                    // stays.
                    if (item != null) {
                        subFilterText?.text = (item as RecordFilterItemComponent.Model).name
                    }
                }
            } else {
                selectedFilterId = id
                val list = filterData
                if (list != null) {
                    presenter.loadFilters(list, id)
                    val index = list.indexOfFirst { item ->
                        (item as RecordFilterItemComponent.Model).id == id
                    }
                    filterRecycler?.smoothScrollToPosition(max(0, index))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // In the sub panel done returns to the main list; only on the main list does it close
            // the dialog.
            R.id.tv_done_recorderlib_dialog_filter -> {
                if (subFilterVisible) {
                    showMainFilter()
                } else {
                    dismissAllowingStateLoss()
                }
            }
            // Back and confirm act only in the sub panel and do nothing on the main list.
            R.id.iv_back_bottom, R.id.iv_confirm_bottom -> {
                if (subFilterVisible) {
                    showMainFilter()
                }
            }
        }
    }

    /**
     * Pushes a new strength level to the presenter and re-reports the selection so the caller can
     * apply it; nothing happens if no filter is selected.
     */
    fun onAdjustLevelChanged(level: Float) {
        if (isAdded) {
            presenter.selectedFilter?.let { filter ->
                presenter.updateFilterLevel(selectedFilterId, level, subFilterVisible)
                if (subFilterVisible) {
                    val subFilter = presenter.selectedSubFilter
                    // Without a selected sub filter, nothing is reported to the listener.
                    if (subFilter == null) {
                        return
                    }
                    filterListener?.onFilterChangedWithSub(filter, filterType, subFilter)
                } else {
                    filterListener?.onFilterChanged(filter, filterType)
                }
            }
        }
    }

    /**
     * Returns true when the back press was used to leave the sub panel, so the caller should not
     * handle it as well.
     */
    fun handleBackPressed(): Boolean {
        if (isAdded && subFilterVisible) {
            showMainFilter()
            return true
        }
        return false
    }

    private fun loadFilterList() {
        when (filterType) {
            0 -> {
                // Type 0 loads the stored list as main filters, and type 1 loads it as sub filters
                // using the stored selected id; any other type loads nothing.
                presenter.loadFilters(arguments?.getSerializable("filter_list") as ArrayList<RecordFilterBean>?, selectedFilterId)
            }
            1 -> {
                presenter.loadSubFilters(arguments?.getSerializable("filter_list") as ArrayList<RecordFilterBean>?, selectedFilterId)
            }
        }
    }

    /**
     * Example: type 0 with an adjustable filter gives true; type 1 on the main list gives false;
     * the sub panel showing gives true for any type.
     */
    private fun canConfirm(): Boolean {
        val isSupportAdjust = if (filterType != 1) {
            presenter.selectedFilter?.isSupportAdjustLevel == true
        } else {
            false
        }
        return isSupportAdjust || subFilterVisible
    }

    /**
     * Undoes the panel swap in showSubFilters, reversing its visibility changes and animations.
     */
    private fun showMainFilter() {
        filterRecycler?.visibility = View.VISIBLE
        beautyTitleView?.visibility = View.VISIBLE
        subFilterLayout?.visibility = View.GONE
        filterRecycler?.let { it.setDownInAnim(200, 0) }
        subFilterRecycler?.let { it.setDownOutAnim(200, 0) }
        subFilterVisible = false
        dialogListener?.onSubFilterVisibilityChanged(false)
    }

    /**
     * Receives the final filter list and the confirm and sub-panel state changes.
     */
    interface DialogListener {
        fun onFilterConfirmed(list: List<RecordFilterBean>, filterType: Int)

        fun onConfirmEnabled(enable: Boolean)

        fun onSubFilterVisibilityChanged(isShow:Boolean)
    }

    /**
     * Receives each selection change as it happens, with the sub filter when one applies.
     */
    interface FilterListener {
        fun onFilterChanged(filter: RecordFilterBean, filterType: Int)
        fun onFilterChangedWithSub(filter: RecordFilterBean, filterType: Int, subFilter: RecordFilterBean)
    }
}
