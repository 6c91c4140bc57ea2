/*
 * Shows a bottom sheet containing a five-column grid of sticker models and reports the one the
 * user taps to a listener. The model list is passed in through newInstance and given to an
 * ImageTemplatePresenter in createPresenter. loadStickers asks that presenter for data, and the
 * sheet receives it back through showStickers, which feeds the adapter. A tap first goes to the
 * presenter as a selection, then redraws the grid, then reaches the listener. The sheet closes
 * itself on pause, and it drops the listener on detach.
 */
package com.lorrenia.quasato.lofter.post.panel

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.lofter.post.adapter.PostAdapter
import com.lorrenia.quasato.lofter.post.capture.ImageTemplatePresenter
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter.StickerModel2
import com.lorrenia.quasato.lofter.post.contract.StickerContract

class StickerSheetDialog : MvpFragment<StickerContract.StickerPresenter, StickerContract.StickerView>(), StickerContract.StickerView {
    private lateinit var ivClose: ImageView
    private lateinit var recyclerView: RecyclerView

    private var listener: OnStickerSelectedListener? = null

    private val adapter: PostAdapter by lazy {
        PostAdapter(2)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The bottom sheet is built with the fragment's theme; context!! assumes the fragment is
        // attached when the dialog is made.
        return BottomSheetDialog(context!!, theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_all_sticker, container, false)
        recyclerView = rootView.findViewById(R.id.sticker_all_recycler_view)
        ivClose = rootView.findViewById(R.id.iv_close)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClose.setOnClickListener { dismiss() }
        // The presenter records the selection before the whole grid is redrawn, so every cell can
        // show its new state; only then is the listener told.
        adapter.listener = object : PostAdapter.OnItemClickListener {
            override fun onModelClick(model: StickerModel2) {
                presenter.selectSticker(model)
                adapter.notifyDataSetChanged()
                listener?.onStickerSelected(model)
            }
        }
        recyclerView.adapter = adapter
        val layoutManager = GridLayoutManager(context, 5, RecyclerView.VERTICAL, false)
        // Every item gets 2 dp on each side, so neighbouring items end up 4 dp apart, while the
        // outer edges get 2 dp.
        val spaceX = DensityUtils.dpToPx(2f)
        val decoration = SpacingDecoration(spaceX)
        recyclerView.addItemDecoration(decoration)
        recyclerView.layoutManager = layoutManager

        presenter.loadStickers()
    }

    override fun showSticker(model: StickerModel2) {
    }


    override fun onPause() {
        super.onPause()
        // Pausing, such as when the app is sent to the background, always closes the sheet rather
        // than keeping it open.
        dismiss()
    }

    fun setListener(listener: OnStickerSelectedListener) {
        this.listener = listener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Read only by createPresenter, so setModels must be called before the presenter is created;
     * newInstance does this straight after construction.
     */
    private var models: List<StickerModel2>? = null

    fun setModels(models: List<StickerModel2>?) {
        this.models = models
    }

    override fun createPresenter(): StickerContract.StickerPresenter {
        return ImageTemplatePresenter(models)
    }

    class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.set(spacing, spacing, spacing, spacing)
        }
    }

    override fun showStickers(data: List<StickerModel2>?) {
        // A null list leaves the adapter's current contents untouched.
        data?.let {
            adapter.b(it)
        }
    }

    interface OnStickerSelectedListener {
        fun onStickerSelected(model: StickerModel2)
    }

    companion object Factory {
        fun newInstance(models: List<StickerModel2>?): StickerSheetDialog {
            val fragment = StickerSheetDialog()
            fragment.setModels(models)
            return fragment
        }
    }

}
