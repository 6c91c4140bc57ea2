/*
 * Declares the contract between the report screen and its presenter. The presenter loads reasons,
 * handles pictures and chat-message selection and submits, and it reports back only through the
 * view callbacks.
 */
package com.lorrenia.quasato.reported

import android.content.Intent
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.chatinterfacelib.bean.ChatSelectBean

interface ReportContract {

    interface ReportView : MvpView {
        fun hideLoading()
        fun showReportReasons(reasons: ArrayList<ReasonList.ReasonItem>)
        fun showReportType(type: Int)
        fun showLoading()
        /**
         * The presenter calls this once no selected chat message still needs uploading, after
         * pending uploads run in place of posting.
         */
        fun onUploadFinished()
        fun showPictureMissing()
    }

    abstract class ReportPresenter : BasePresenter<ReportView>() {

        // holds the path returned when taking a photo
        var sourceId = ""

        abstract fun loadReasons(type: Int)

        abstract fun pickImage()

        abstract fun previewPicture(position: Int)

        abstract fun submitReport(mReportActivity: ReportActivity)

        abstract fun getImagePathFromCrop(data: Intent): String?

        abstract fun setSelectedMessages(messageList: List<ChatSelectBean>)

        abstract fun isSelectionEmpty(): Boolean
    }

}
