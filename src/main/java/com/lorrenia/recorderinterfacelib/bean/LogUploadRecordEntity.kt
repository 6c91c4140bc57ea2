package com.lorrenia.recorderinterfacelib.bean

/**
 * The page and source a recording was made from, and its upload tries, kept in the draft for the
 * publish log. The page and source setters return this so calls can be chained.
 */
class LogUploadRecordEntity {
    private var page: String? = null
    private var source: String? = null
    private var uploadCount: Int = 0
    var startTime: Long = 0

    fun getPage(): String? = page

    fun setPage(page: String?): LogUploadRecordEntity {
        this.page = page
        return this
    }

    fun getSource(): String? = source

    fun setSource(source: String?): LogUploadRecordEntity {
        this.source = source
        return this
    }

    fun getUploadCount(): Int = uploadCount

    /**
     * Counts one more upload try.
     */
    fun setUploadCount() {
        uploadCount++
    }
}
