/*
 * Page of messages, read by Gson from the "msg_list" key.
 */
package com.lorrenia.imsdk.api.model

import com.google.gson.annotations.SerializedName

class MissiveList(
        @SerializedName(value = "msg_list") override val items: List<MissiveModel>?
) : PaginationModel<MissiveModel>()
