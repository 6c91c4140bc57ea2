/*
 * Lets the user pick a microphone model in a centred dialog, while a presenter holds the list and
 * the selection. onViewCreated asks the presenter to load the config for the model preselected in
 * the arguments. The presenter answers through showShopEntrance, showMicrophoneList or showError.
 * Row taps arrive through onModelSelected and go to the presenter. The positive button reads the
 * presenter's selection back, passes it to selectionListener and closes the dialog.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.contract.MicrophonePresenter
import com.lorrenia.recorder.recorderlib.contract.MicrophoneView
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter
import com.lorrenia.recorder.recorderlib.presenter.MicrophonePresenterImpl
import com.lorrenia.recorder.recorderlib.ui.adapter.ModelAdapter
import com.lorrenia.recorder.recorderlib.ui.component.MicrophoneChooseContract
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel

class MicrophoneChooseDialog : MvpFragment<MicrophonePresenter, MicrophoneView>(),
        MicrophoneView,
        MicrophoneChooseContract.ModelListener {

    /**
     * Built on first use in onCreateView, where this fragment is set as its listener.
     */
    private val adapter by lazy {
        ModelAdapter()
    }

    private var titleView: TextView? = null
    private var shopEntranceView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var positiveButton: TextView? = null

    /**
     * Called only from the positive button, with the model that the presenter reports as selected.
     */
    var selectionListener: OnMicrophoneSelectedListener? = null

    override fun createPresenter(): MicrophonePresenter {
        return MicrophonePresenterImpl()
    }

    companion object {

        @JvmStatic
        fun newInstance(selectedModel: String?): MicrophoneChooseDialog {
            return MicrophoneChooseDialog().apply {
                arguments = Bundle().apply {
                    putString("extra_key_current_select_model", selectedModel)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Width is 7/9 of the screen width, multiplied before dividing: 1080 px gives 7560 / 9 =
        // 840 px. Height wraps the content and the window is centred.
        requireDialog().window?.let {
            it.setBackgroundDrawable(ResourceUtils.getDrawable(R.color.white_fa))
            val windowParams = it.attributes
            windowParams?.gravity = Gravity.CENTER
            windowParams?.width = ScreenUtils2.getScreenWidth() * 7 / 9
            windowParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back makes the window apply the edited values.
            it.attributes = windowParams
        }
        requireDialog().setCancelable(true)
        requireDialog().setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature must run before the dialog's content view is set, so it is called
        // here, before the view is returned.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE)
        requireDialog().window?.attributes?.windowAnimations = android.R.style.Animation_Dialog
        val view = inflater.inflate(R.layout.recorderlib_dialog_microphone_choose, container, false)
        titleView = view.findViewById(R.id.tv_title_recorderlib_dialog_microphone_choose)
        shopEntranceView = view.findViewById(R.id.tv_shop_entrance_recorderlib_dialog_microphone_choose)
        recyclerView = view.findViewById(R.id.rv_content_recorderlib_dialog_microphone_choose)
        positiveButton = view.findViewById(R.id.tv_positive_recorderlib_dialog_microphone_choose)
        shopEntranceView?.setOnClickListener {
            RecordStatsReporter.report("recording", "microphone_shop_entrance")
            // The stat is reported on every tap, but the page opens only when the presenter
            // returns a URL.
            presenter.getShopUrl()?.let { url ->
                UrlRouter.openUrl(context, url)
            }
        }
        positiveButton?.setOnClickListener {
            // With no selection the listener is skipped, but the dialog still closes.
            presenter.getSelectedMicrophone()?.let { model ->
                selectionListener?.onMicrophoneSelected(model)
            }
            dismiss()
        }
        adapter.listener = this
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog uses a transparent style; onStart sets its background and size later.
        return AppCompatDialog(requireContext(), R.style.recorderlib_dialog_transparent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so the views and adapter that the presenter's callbacks use
        // already exist.
        presenter.loadMicrophoneConfig(arguments?.getString("extra_key_current_select_model"))
    }

    override fun showShopEntrance(show: Boolean) {
        shopEntranceView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showMicrophoneList(models: List<MicrophoneChooseContract.MicrophoneListItem>) {
        adapter.b(models)
    }

    /**
     * Any load failure closes the dialog without a message and without calling selectionListener.
     */
    override fun showError(errorMsg: String, cause: Throwable?) {
        dismiss()
    }

    /**
     * The selection is kept in the presenter, and the positive button reads it back from there.
     */
    override fun onModelSelected(model: String) {
        presenter.selectMicrophone(model)
    }

    interface OnMicrophoneSelectedListener {
        fun onMicrophoneSelected(model: MicrophoneItemModel)
    }
}
