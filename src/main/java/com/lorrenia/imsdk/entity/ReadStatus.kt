package com.lorrenia.imsdk.entity

/**
 * status is 0 for a missive not read yet and 1 for a read one (own missives start read). A missive
 * that the user deleted is marked so here, on this client only.
 */
data class ReadStatus(val status: Int) {

    private var deleted = false

    val isDeleted: Boolean get() = deleted

    fun setDeleted(deleted: Boolean) {
        this.deleted = deleted
    }
}
