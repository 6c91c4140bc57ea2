/*
 * Shows a picture capture's pictures in a horizontal strip, with back and next buttons, over a
 * PictureEditPresenter that holds the capture. When the view is created, the capture is taken from
 * the arguments and given to the presenter, which is then asked to load the pictures and answers
 * through onPicturesLoaded. Next asks the presenter to save, and it answers through
 * onPicturesSaved. Results and leaving go only through the EditPageCallback, so it has to be set
 * with setEditPageCallback or they go nowhere.
 */
package com.quasato.lorrenia.capturelib.previewandedit.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo
import com.quasato.lorrenia.capturelib.R
import com.quasato.lorrenia.capturelib.previewandedit.PictureEditPresenter
import com.quasato.lorrenia.capturelib.previewandedit.PictureEditView
import com.quasato.lorrenia.capturelib.previewandedit.callback.EditPageCallback
import com.quasato.lorrenia.capturelib.previewandedit.presenter.PictureEditPresenterImpl
import com.lorrenia.baserecord.model.EditPictureItemInfo
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.glidesdk.ImageLoader2

/**
 * Edits a picture capture (CaptureInfo type 2) before it is published: shows its pictures and,
 * when done, hands the capture on, or back to the page that asked for it (isStartForResult, under
 * "key_result_picture_item").
 */
class AudioEditFragment : MvpPageFragment<PictureEditPresenter, PictureEditView>(), PictureEditView {

    private var callback: EditPageCallback? = null
    private var progressBar: ProgressBar? = null
    /**
     * Created with the fragment and attached to the list in onViewCreated; it keeps its own copy
     * of the pictures.
     */
    private val adapter = PictureAdapter()

    fun setEditPageCallback(callback: EditPageCallback?) {
        this.callback = callback
    }

    override fun createPresenter(): PictureEditPresenter = PictureEditPresenterImpl()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.capturelib_fragment_picture_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.pb_loading_capturelib_fragment_picture_edit)
        val list = view.findViewById<RecyclerView>(R.id.rv_pictures_capturelib_fragment_picture_edit)
        // Horizontal and not reversed, so the pictures run left to right in list order.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        view.findViewById<ImageView>(R.id.iv_back_capturelib_fragment_picture_edit).setOnClickListener { handleBackPressed() }
        view.findViewById<TextView>(R.id.tv_next_capturelib_fragment_picture_edit).setOnClickListener { presenter.savePictures() }
        // Has to be set before refreshPictures, which works from the presenter's capture; with no
        // argument it is null.
        presenter.captureInfo = arguments?.getParcelable(KEY_CAPTURE_INFO)
        presenter.refreshPictures()
    }

    /** Back leaves the edit page. */
    fun handleBackPressed() {
        // Nothing is saved or stopped here; the callback decides what leaving does.
        callback?.onActivityReady()
    }

    override fun getSubPageName(): String? = "picture_edit"

    override fun showProgress(show: Boolean) {
        progressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onPicturesLoaded(captureInfo: CaptureInfo) {
        adapter.setPictures(captureInfo.pictureInfo.pictureList)
    }

    override fun onPicturesSaved(captureInfo: CaptureInfo) {
        // A missing or false flag takes the else branch, so an Intent is returned only when
        // newInstance was called with isStartForResult true.
        if (arguments?.getBoolean(KEY_FOR_RESULT) == true) {
            // The Intent carries the saved capture itself under the result key.
            callback?.handleIntent(Intent().putExtra("key_result_picture_item", captureInfo))
        } else {
            callback?.onCaptureInfoReady(captureInfo)
        }
    }

    private class PictureAdapter : RecyclerView.Adapter<PictureAdapter.Holder>() {
        private val pictures = ArrayList<EditPictureItemInfo>()

        fun setPictures(list: List<EditPictureItemInfo>) {
            // Clearing before adding makes each call replace the list rather than add to it, and
            // later changes to the caller's list do not show until the next call.
            pictures.clear()
            pictures.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.capturelib_item_edit_picture, parent, false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val picture = pictures[position]
            // A picture's output is shown when it has one, and its original otherwise.
            ImageLoader2.with(holder.image).load(picture.outputPath ?: picture.originPath).into(holder.image)
        }

        override fun getItemCount(): Int = pictures.size

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val image: ImageView = itemView.findViewById(R.id.iv_picture_capturelib_item_edit_picture)
        }
    }

    companion object {
        private const val KEY_CAPTURE_INFO = "extra_capture_info"
        private const val KEY_FOR_RESULT = "key_is_start_for_result"

        /**
         * Both values travel in the arguments, so they come back when the fragment is recreated.
         */
        fun newInstance(captureInfo: CaptureInfo, isStartForResult: Boolean): AudioEditFragment {
            return AudioEditFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(KEY_CAPTURE_INFO, captureInfo)
                    putBoolean(KEY_FOR_RESULT, isStartForResult)
                }
            }
        }
    }
}
