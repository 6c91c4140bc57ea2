/*
 * Shows a bottom-sheet dialog fragment with a horizontal list of props, and reports selections and
 * lifecycle events to listeners. When the view is created, it points the adapter's callback at
 * itself and asks its PropsPresenter for the list, using the selected id and business type from
 * its arguments. showPropsList caches any list it receives and can scroll to the selected item. A
 * tap is accepted only if it changes the selection and comes more than 600 ms after the last
 * accepted tap; the presenter then gets the cached list and the new id. The window goes fullscreen
 * and immersive only in screen mode 0, and shown and dismissed events go to dismissListener.
 */
package com.quasato.lorrenia.capturelib.capture.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.capture.CapturePropsView
import com.quasato.lorrenia.capturelib.capture.CaptureSecondaryPresenter
import com.quasato.lorrenia.capturelib.capture.ui.adapter.CaptureModeController
import com.quasato.lorrenia.capturelib.capture.ui.adapter2.PropsAdapter
import com.quasato.lorrenia.capturelib.capture.ui.presenter.PropsPresenter
import com.lorrenia.common.view.recyclerview.CenterLayoutManager
import com.lorrenia.common.view.recyclerview.CenterRecyclerView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.ext.hideSystemUi
import java.util.HashMap

class CapturePropsDialog : MvpFragment<CaptureSecondaryPresenter, CapturePropsView>(), View.OnClickListener, CapturePropsView,
        PropsAdapter.PropsClickListener {

    private var closeView: TextView? = null
    private var recyclerView: CenterRecyclerView? = null
    private var titleView: TextView? = null
    /**
     * Created on first access; its callback points at this fragment from onViewCreated until
     * onDismiss clears it.
     */
    val adapter: CaptureModeController by lazy { CaptureModeController() }
    /**
     * Set by showPropsList; while it is null, onItemClick ignores every tap.
     */
    private var propsList: List<PropsAdapter.PropsModel>? = null
    /**
     * Current selection, where 0 means none; a tap on this same id is ignored.
     */
    private var selectedPropsId = 0
    /**
     * Time in ms of the last accepted tap; starting at 0 lets the first tap pass the 600 ms check.
     */
    private var lastSelectTime = 0L
    private var propsSelectListener: PropSelectListener? = null
    var dismissListener: PropsDialogListener? = null

    companion object {
        /**
         * Stores the selected id and business type as arguments so they survive fragment
         * recreation; onCreate and loadPropsList read them back.
         */
        fun newInstance(id: Int, propsBusinessType: Int): CapturePropsDialog {
            val dialog = CapturePropsDialog()
            val bundle = Bundle()
            bundle.putInt("select_props_id", id)
            bundle.putInt("props_business_type", propsBusinessType)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.baserecord_AppBottomSheetDialogThemeTransparent)
        val id = arguments?.getInt("select_props_id") ?: 0
        // An id of 0 keeps the value already held, so setSelectedPropsId(7) before onCreate with
        // newInstance(0, 1) leaves the selection at 7.
        if (id != 0) {
            selectedPropsId = id
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.capturelib_dialog_props, container, false)
        closeView = root?.findViewById(R.id.tv_close_capturelib_dialog_props)
        recyclerView = root?.findViewById(R.id.rv_content_capturelib_dialog_props)
        titleView = root?.findViewById(R.id.tv_title_capturelib_dialog_props)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        closeView?.setOnClickListener(this)
        recyclerView?.layoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter.callback = this
        recyclerView?.adapter = adapter
        // Requested only after the adapter and its callback are set, so taps on items shown from
        // the result reach onItemClick.
        loadPropsList()

    }

    private fun loadPropsList() {
        // The default 1 applies only when arguments are null; a bundle without the key yields 0
        // from getInt.
        val businessType = arguments?.getInt("props_business_type") ?: 1
        presenter.onSurfaceResize(selectedPropsId, businessType)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme is the style set in onCreate; context!! throws if the fragment is not attached.
        val dialog = BottomSheetDialog(context!!, theme)
        dialog.setCanceledOnTouchOutside(true)
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams
                    .FLAG_HARDWARE_ACCELERATED)
        }
        // Immersive mode is applied again each time the dialog is shown, as well as in onStart,
        // and the listener learns of the show here.
        dialog.setOnShowListener {
            applyImmersiveMode()
            dismissListener?.onShown()
        }
        configureWindow(dialog)
        // Assigning the attributes back pushes the changed animation style to the window.
        dialog.window?.attributes?.apply {
            windowAnimations = R.style.BottomToTopAnim
            dialog.window?.attributes = this
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        applyImmersiveMode()
    }


    private fun applyImmersiveMode() {
        // Hides the system bars only when a window exists, the screen is not a notch screen, and
        // the screen mode is 0.
        if (dialog?.window != null && (!ScreenUtils2.isNotchScreen(context) && ScreenUtils.getScreenMode() == 0)) {
            dialog?.window?.hideSystemUi()
        }
    }

    private fun configureWindow(dialog: BottomSheetDialog) {
        if (ScreenUtils.getScreenMode() == 0) {
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Any Exception or Error from the colour calls is only logged, so dialog creation goes on.
        if (ScreenUtils.hasNavigationBar(context)) {
            try {
                // The navigation bar colour needs API 21 and its divider colour needs API 28.
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog.window?.setNavigationBarColor(ResourceUtils.getColor(R.color.black))
                }
                if (Build.VERSION.SDK_INT >= 28) {
                    dialog.window?.setNavigationBarDividerColor(ResourceUtils.getColor(R.color.black))
                }
            } catch (e: Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            }
        }
    }

    override fun showPropsList(propsList: List<PropsAdapter.PropsModel>, selectedPosition: Int?) {
        this.propsList = propsList
        adapter.b(propsList)
        // A null position leaves the scroll where it is.
        selectedPosition?.let {
            recyclerView?.scrollToPosition(it)
        }
    }

    override fun onPropsError(position: Int, id: String?) {
        // Passes the position and id on unchanged; nothing happens if no listener was set.
        propsSelectListener?.onPropSelected(position, id)
    }

    override fun showError(throwable: Throwable) {
        showToast(R.string.tip_unknown_error)
        // Any presenter error ends the dialog after the toast.
        dismiss()
    }

    override fun onItemClick(propsId: Int, position: Int, source: String?) {
        // Taps that arrive after the fragment is detached are dropped.
        if (!isAdded) {
            return
        }
        // Ignore a new selection within 600 ms of the previous one
        if (propsList != null && selectedPropsId != propsId
                && System.currentTimeMillis() - lastSelectTime > 600L) {
            // Only accepted taps move lastSelectTime: if the last accepted tap was at 1000 ms, a
            // tap at 1500 ms (500 ms gap) is dropped and one at 1601 ms is taken.
            lastSelectTime = System.currentTimeMillis()
            selectedPropsId = propsId
            // The non-null check above is what this !! relies on; the presenter receives the whole
            // cached list with the new id.
            presenter.showEffects(propsList!!, propsId)
            recyclerView?.smoothScrollToPosition(position)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Cleared first so the adapter stops calling back into this fragment once it is dismissed.
        adapter.callback = null
        dismissListener?.onDismissed()
        super.onDismiss(dialog)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_close_capturelib_dialog_props -> dismiss()
        }
    }

    fun setPropsSelectListener(listener: PropSelectListener?) {
        this.propsSelectListener = listener
    }

    fun setSelectedPropsId(id: Int) {
        // Changes the id that onItemClick compares against; before onCreate, only a non-zero
        // argument overrides it.
        this.selectedPropsId = id
    }

    interface PropSelectListener {
        /**
         * Receives the position and id that onPropsError passes on.
         */
        fun onPropSelected(position: Int, id: String?)
    }

    interface PropsDialogListener {
        fun onShown()
        fun onDismissed()
    }

    override fun createPresenter(): CaptureSecondaryPresenter {
        return PropsPresenter()
    }

    private var cachedViews: HashMap<*, *>? = null


    private fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the view map, if one exists, once the view is destroyed.
        clearCachedViews()
    }
}
