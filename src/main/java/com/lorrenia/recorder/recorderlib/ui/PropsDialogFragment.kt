/*
 * A bottom-sheet dialog that shows a horizontal list of props, lets the user pick one and reports
 * each accepted pick to selectListener. The starting id travels from newInstance through the
 * arguments into selectedPropsId in onCreate. onViewCreated wires the list and adapter, then asks
 * the presenter to load props. The presenter answers through the PropsView callbacks:
 * showPropsList fills the adapter, showError closes the dialog and showPropsIcon hands the chosen
 * prop to selectListener. Item taps arrive through SongPropsAdapter's relay and are throttled
 * before reaching the presenter.
 */
package com.lorrenia.recorder.recorderlib.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.common.view.recyclerview.CenterLayoutManager
import com.lorrenia.common.view.recyclerview.CenterRecyclerView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.hideStatusBar
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.presenter.PropsModeController
import com.lorrenia.recorder.recorderlib.record.PropsPresenter
import com.lorrenia.recorder.recorderlib.record.PropsView
import com.lorrenia.recorder.recorderlib.ui.adapter.SongPropsAdapter
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter

class PropsDialogFragment : MvpFragment<PropsPresenter, PropsView>(), View.OnClickListener, PropsView, PropsAdapter.PropsClickListener {

    companion object {
        /**
         * Stores the id in the fragment arguments under "select_props_id", so onCreate can read it
         * back even after the fragment is recreated.
         */
        fun newInstance(selectedPropsId: Int): PropsDialogFragment {
            val fragment = PropsDialogFragment()
            fragment.arguments = Bundle().apply {
                putInt("select_props_id", selectedPropsId)
            }
            return fragment
        }
    }

    private var rvContent: CenterRecyclerView? = null
    private var tvClose: TextView? = null
    private var tvTitle: TextView? = null
    /**
     * Zero means no prop is selected. Each accepted click overwrites it, so it holds the id last
     * sent to the presenter.
     */
    var selectedPropsId: Int = 0
    var selectListener: PropsSelectListener? = null
    var dismissListener: DismissListener? = null
    /**
     * The list last delivered by showPropsList. While it is null, onItemClick ignores every tap.
     */
    private var curPropsList: List<PropsAdapter.PropsModel>? = null

    /**
     * Wall-clock milliseconds of the last accepted click, used by the 600 ms throttle in
     * onItemClick.
     */
    private var lastSelectTime: Long = 0

    interface PropsSelectListener {
        fun onPropsSelected(propsId: Int, propsName: String?)
    }

    interface DismissListener {
        fun onShown()
        fun onDismissed()
    }

    /**
     * Created on first use in onViewCreated and kept for the fragment's life. Its data list is
     * emptied on every dismiss.
     */
    private val adapter: SongPropsAdapter by lazy { SongPropsAdapter() }

    override fun createPresenter(): PropsPresenter = PropsModeController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.baserecord_AppBottomSheetDialogThemeTransparent)
        // getInt yields 0 when the key is absent. Only a nonzero id overrides selectedPropsId, so
        // a value set on the field directly survives newInstance(0).
        val propsId = arguments?.getInt("select_props_id") ?: 0
        if (propsId != 0) {
            selectedPropsId = propsId
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.baserecord_dialog_props, container, false)
        tvClose = view?.findViewById(R.id.tv_close_record_dialog_props)
        rvContent = view?.findViewById(R.id.rv_content_record_dialog_props)
        tvTitle = view?.findViewById(R.id.tv_title_record_dialog_props)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvClose?.setOnClickListener(this)
        rvContent?.let {
            val layoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.setLayoutManager(layoutManager)
        }
        // The fragment must be the adapter's listener, or item taps never reach onItemClick.
        adapter.listener = this
        rvContent?.setAdapter(adapter)
        // Loading starts only after the adapter is attached, so the presenter's showPropsList
        // callback has a list to fill.
        applySelectedProps()
    }

    private fun applySelectedProps() {
        presenter.loadProps(selectedPropsId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to a context. The theme comes from the setStyle
        // call in onCreate.
        val bottomSheetDialog = BottomSheetDialog(context!!, theme)
        bottomSheetDialog.setCanceledOnTouchOutside(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bottomSheetDialog.window?.let { window ->
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
            }
        }
        // Runs each time the sheet appears: it re-hides the status bar, then tells dismissListener
        // the sheet is visible.
        bottomSheetDialog.setOnShowListener {
            adjustWindowInsets()
            dismissListener?.onShown()
        }

        // animation
        val window: Window? = bottomSheetDialog.window
        val wlp: WindowManager.LayoutParams? = window?.attributes
        // Changing the copied attributes does nothing until they are assigned back to the window,
        // as the next lines do.
        wlp?.windowAnimations = R.style.BottomToTopAnim
        wlp?.let {
            bottomSheetDialog.window?.attributes = it
        }

        // Window flags are set before the dialog is returned, so they are already in place when it
        // first shows.
        applyWindowFlags(bottomSheetDialog)

        return bottomSheetDialog
    }

    override fun onStart() {
        super.onStart()
        // Status-bar handling runs on every start as well as in the show listener, so it is
        // reapplied after the fragment restarts.
        adjustWindowInsets()
    }

    private fun applyWindowFlags(bottomSheetDialog: BottomSheetDialog) {
        // Full screen is forced only when the screen mode is 0.
        if (ScreenUtils.getScreenMode() == 0) {
            bottomSheetDialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        if (ScreenUtils.hasNavigationBar(context)) {
            // Both Exception and Error are caught, so a failure to colour the navigation bar only
            // logs and the dialog still opens.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    bottomSheetDialog.window?.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bottomSheetDialog.window?.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (exception: Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", exception)
            } catch (error: Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", error)
            }

        }
    }

    private fun adjustWindowInsets() {
        // The status bar is hidden only when the window exists, the screen has no notch and the
        // screen mode is 0.
        if (dialog?.window != null && !ScreenUtils2.isNotchScreen(context) && ScreenUtils.getScreenMode() == 0) {
            dialog?.window?.hideStatusBar()
        }
    }

    override fun showPropsList(data: List<PropsAdapter.PropsModel>, selectPropsId: Int?) {
        // Kept so that onItemClick can hand the same list back to the presenter.
        curPropsList = data
        adapter.b(data)

        // A null selectPropsId leaves the scroll position unchanged.
        if (selectPropsId != null) {
            rvContent?.scrollToPosition(selectPropsId)
        }
    }

    override fun showError(throwable: Throwable) {
        // Any load failure shows a generic error toast and closes the dialog, so the user never
        // sees an empty sheet.
        showToastResId(R.string.tip_unknown_error)
        dismiss()
    }

    //设置居中
    override fun onItemClick(propsItemId: Int, scrollPosition: Int, name: String?) {
        // Taps that arrive after the fragment has left its host are dropped.
        if (!isAdded) return
        curPropsList?.let {
            // A tap on the already selected id is ignored, and so is one within 600 ms of the last
            // accepted tap. Example: with the last accept at 1000, a tap at 1400 is 400 ms later
            // and is dropped, while one at 1700 is accepted. The first tap always passes, because
            // lastSelectTime starts at 0.
            if (selectedPropsId != propsItemId && System.currentTimeMillis() - lastSelectTime > 600) {
                lastSelectTime = System.currentTimeMillis()
                selectedPropsId = propsItemId
                presenter.applyPropsList(it, propsItemId)
                rvContent?.smoothScrollToPosition(scrollPosition)
            }
        }
    }

    /**
     * The presenter reports the applied prop here, and it is forwarded unchanged to
     * selectListener, if one is set.
     */
    override fun showPropsIcon(id: Int, name: String?) {
        selectListener?.onPropsSelected(id, name)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The data is cleared before the base dismiss runs. dismissListener hears of the close
        // only after the base handling is done.
        adapter.dataList.clear()
        super.onDismiss(dialog)
        dismissListener?.onDismissed()
    }

    override fun onClick(v: View?) {
        // Only the close label dismisses. Any other clicked view is ignored.
        if (v?.id == R.id.tv_close_record_dialog_props) {
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
