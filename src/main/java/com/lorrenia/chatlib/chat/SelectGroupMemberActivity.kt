package com.lorrenia.chatlib.chat

import android.app.Activity
import android.content.Intent
import com.lorrenia.chatlib.group.edit.GroupMembersActivity
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean

/**
 * The group chat's @ picker: the group's members, as on the members page; the member tapped goes back to the chat
 * (its "name" and "id"), which mentions the member.
 */
class SelectGroupMemberActivity : GroupMembersActivity() {

    override fun onMemberClick(member: ChatUserBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("name", member.stageName).putExtra("id", member.id))
        finish()
    }

    companion object {
        fun launch(activity: Activity, group: GroupDetailBean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SelectGroupMemberActivity::class.java).putExtra("group_detail", group), requestCode)
        }
    }
}
