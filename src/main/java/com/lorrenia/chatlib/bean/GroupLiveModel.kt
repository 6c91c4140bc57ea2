package com.lorrenia.chatlib.bean

import com.google.gson.annotations.SerializedName

/** The answer of a family chat group's live list: a page of the members who are live. */
class GroupLiveModel {
    @SerializedName("data")
    var liveListData: GroupLiveListModel? = null
}
