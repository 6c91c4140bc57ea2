/*
 * Shows a bottom sheet with an optional title, a close button and a four-column grid of entrance
 * items, and reports item picks and dismissal to a DialogListener. newInstance stores the title
 * and item list in the arguments Bundle, onCreate reads them back, and onCreateView looks up the
 * three views. onViewCreated then calls refreshViews to bind them, so refreshViews needs the views
 * to exist first. A tapped item travels from EntranceItemDelegate through EntranceController to
 * onItemClick here, and then on to the listener.
 */
package com.lorrenia.quasato.contentclassify.category.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.category.CreateEntranceContract
import com.lorrenia.quasato.contentclassify.category.EntrancePresenterContract
import com.lorrenia.quasato.contentclassify.category.presenter.EntrancePresenter
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate
import com.lorrenia.quasato.contentclassify.category.ui.presenter.EntranceController

class CreateEntranceDialog : MvpFragment<EntrancePresenterContract, CreateEntranceContract>(), CreateEntranceContract, EntranceItemDelegate.OnItemClickListener {

    companion object {
        /**
         * Only the title and the data go into the Bundle. The listener is set on the returned
         * instance itself, so an instance built any other way starts with a null listener and
         * reports nothing.
         */
        fun newInstance(title: String?, data: List<EntranceItemDelegate.Model>, listener: DialogListener): CreateEntranceDialog {
            val dialog = CreateEntranceDialog()
            val args = Bundle()
            // putParcelableArrayList takes an ArrayList, so the List is copied into one; this
            // works because Model implements Parcelable.
            args.putParcelableArrayList("key_entrance_data", ArrayList(data))
            args.putString("key_entrance_title", title)
            dialog.arguments = args
            dialog.listener = listener
            return dialog
        }
    }

    private var titleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var closeButton: ImageView? = null

    private var adapter: EntranceController? = null
    private var title: String? = null
    private var entranceData: List<EntranceItemDelegate.Model>? = null

    var listener: DialogListener? = null

    override fun createPresenter(): EntrancePresenterContract {
        return EntrancePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These keys must match the ones written in newInstance. With no arguments, both fields
        // stay null, which hides the title and leaves the grid empty.
        title = arguments?.getString("key_entrance_title")
        entranceData = arguments?.getParcelableArrayList<EntranceItemDelegate.Model>("key_entrance_data")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_create_entrance, container, false)
        titleView = rootView.findViewById(R.id.tv_title_dialog_create_entrance)
        recyclerView = rootView.findViewById(R.id.rv_content_dialog_create_entrance)
        closeButton = rootView.findViewById(R.id.iv_close)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshViews()
    }

    fun refreshViews() {
        // A null or empty title hides the title view entirely: title "" gives GONE, while "Create"
        // makes it VISIBLE with that text.
        title.isNullOrEmpty().let {
            if (it) {
                titleView?.visibility = View.GONE
            } else {
                titleView?.visibility = View.VISIBLE
                titleView?.text = title
            }
        }
        closeButton?.setOnClickListener { dismiss() }
        context?.let { ctx ->
            recyclerView?.layoutManager = object : GridLayoutManager(ctx, 4, RecyclerView.VERTICAL, false) {
                // Height is limited to four times the first item's height
                override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
                    if (childCount > 0) {
                        // The first item is measured against the given specs, and the grid takes
                        // the full given width and four times that item's height; items 80px tall
                        // give a 320px grid.
                        val view = recycler.getViewForPosition(0)
                        measureChild(view, widthSpec, heightSpec)
                        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.measuredHeight * 4)
                    } else {
                        super.onMeasure(recycler, state, widthSpec, heightSpec)
                    }
                }
            }
        }
        adapter = EntranceController()
        // EntranceController reads this field only when an item is clicked, so clicks end up in
        // onItemClick below.
        adapter?.listener = this@CreateEntranceDialog
        recyclerView?.adapter = adapter
        val lm = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        if (recyclerView?.layoutManager == null) recyclerView?.layoutManager = lm
        entranceData?.let { data -> adapter?.b(data) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!, R.style.AppBottomSheetDialogTheme)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(item: EntranceItemDelegate.Model) {
        listener?.onItemClick(item)
    }

    interface DialogListener {
        fun onItemClick(item: EntranceItemDelegate.Model)
        fun onDismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs whether the sheet is closed by the close button's dismiss() or in another way, so
        // the listener hears of each dismissal.
        listener?.onDismiss()
    }
}
