/*
 * Callback given the record of the user picked for a mention.
 */
package com.lorrenia.quasato.contentclassify.atuser

import com.lorrenia.baserecord.model.AtUserRecordModel

interface AtUserListener {
    fun onAtUserSelected(model: AtUserRecordModel)
}
