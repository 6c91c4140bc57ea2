package com.lorrenia.recorderinterfacelib

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lorrenia.framework.fragment.BackHandlingFragment
import com.lorrenia.recorderinterfacelib.R

/**
 * Covers the preview page (shown as a still of it) while a recording is being posted. The page
 * hands it the post's result: on success the new recording's id, which goes to the listener; on
 * failure the error. Back is held while the post runs.
 */
class CreateRecordFragment : BackHandlingFragment() {

    interface RecordListener {
        fun onRecordingSaved(id: String)

        fun onRecordError(code: Int, message: String)
    }

    private var listener: RecordListener? = null
    private var previewBitmap: Bitmap? = null
    private var background: ImageView? = null
    private var progress: ProgressBar? = null
    private var status: TextView? = null

    fun setListener(listener: RecordListener?) {
        this.listener = listener
    }

    /**
     * The still of the page underneath, shown behind the progress.
     */
    fun setPreviewBitmap(bitmap: Bitmap) {
        previewBitmap = bitmap
        background?.setImageBitmap(bitmap)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recorderinterfacelib_fragment_create_record, container, false)
        background = view.findViewById(R.id.iv_background_recorderinterfacelib_fragment_create_record)
        progress = view.findViewById(R.id.pb_progress_recorderinterfacelib_fragment_create_record)
        status = view.findViewById(R.id.tv_status_recorderinterfacelib_fragment_create_record)
        previewBitmap?.let { background?.setImageBitmap(it) }
        return view
    }

    /**
     * The post's result. On success [message] is the new recording's id.
     */
    fun showPublishResult(message: String?, success: Boolean) {
        progress?.visibility = View.GONE
        if (success) {
            status?.setText(R.string.recorderinterfacelib_record_created)
            listener?.onRecordingSaved(message ?: "")
        } else {
            status?.text = message
            listener?.onRecordError(ERROR_PUBLISH, message ?: "")
        }
    }

    /**
     * Back to the state before the post: the still is dropped.
     */
    fun reset() {
        previewBitmap = null
        background?.setImageDrawable(null)
        progress?.visibility = View.VISIBLE
        status?.setText(R.string.recorderinterfacelib_record_creating)
    }

    override fun onBackPressed(): Boolean = true

    override fun onDestroyView() {
        background = null
        progress = null
        status = null
        super.onDestroyView()
    }

    companion object {
        const val ERROR_PUBLISH = 1
    }
}
