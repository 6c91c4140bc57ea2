package com.lorrenia.chatlib.group.detail

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.ChatTestBase
import com.lorrenia.chatlib.SMSelfChatHelper
import com.lorrenia.chatlib.chat.ChatActivity
import com.lorrenia.chatlib.chat.ChatMessageSelectActivity
import com.lorrenia.chatlib.group.edit.ChatRemoveMemberActivity
import com.lorrenia.chatlib.group.edit.GroupMembersActivity
import com.lorrenia.chatlib.inbox.InboxActivity
import com.lorrenia.imsdk.ConnectState
import com.lorrenia.quasato.StartRunner
import com.lorrenia.quasato.activity.RouteJumpActivity
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.reported.ReportActivity
import io.rong.imlib.model.Conversation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A group chat's info button opens the group's page: a plain group's (its owner opens the pages that
 * remove members and list them), a family's chat group's, from the inbox's row of the group (the family
 * from the server; muting it is kept
 * by the server; its report picks the chat's messages to send with the report).
 */
@RunWith(RobolectricTestRunner::class)
class GroupDetailTest : ChatTestBase() {

    /** Signs the user in to the app and to the IM server. */
    private fun signIn(userId: Long, email: String, password: String) {
        imServer.addUser("$userId", userId)
        signIn(email, password)
        waitFor { SMSelfChatHelper.getInstance().getConnectState() == ConnectState.CONNECTED }
    }

    /** The group's chat, once it shows the group's name from the server. */
    private fun groupChat(groupId: String, name: String): ChatActivity {
        ChatActivity.openChat(app, null, groupId, Conversation.ConversationType.GROUP)
        val started = shadowOf(app).nextStartedActivity
        val chat = Robolectric.buildActivity(ChatActivity::class.java, started).setup().get()
        waitFor { texts(chat.window.decorView, name).isNotEmpty() }
        return chat
    }

    private inline fun <reified T : Activity> open(started: Intent?): T {
        assertEquals(T::class.java.name, started?.component?.className)
        return Robolectric.buildActivity(T::class.java, started).setup().get()
    }

    @Test
    fun aGroupsOwnerOpensItsPagesOfRemovingAndListingMembers() {
        signIn(1001L, "mira@example.com", "evening1")
        groupChat("5001", "Evening singers").findViewById<View>(R.id.iv_info).performClick()
        val detail = open<ChatGroupDetailActivity>(shadowOf(app).nextStartedActivity)
        waitFor { texts(detail.window.decorView, "Evening singers").isNotEmpty() }
        assertTrue(texts(detail.window.decorView, "We sing at eight").isNotEmpty())

        // the remove cell (the owner's) opens the removing page with the members but the owner
        val members = detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rcy_members)
        members.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.img_cover).performClick()
        val remove = shadowOf(app).nextStartedActivity
        assertEquals(ChatRemoveMemberActivity::class.java.name, remove.component?.className)
        val offered = remove.getParcelableArrayListExtra<ChatUserBean>("group_member_list")!!
        assertEquals(listOf("1002", "1003"), offered.map { it.id })

        detail.findViewById<View>(R.id.members_title).performClick()
        assertEquals(GroupMembersActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun openingAMutedGroupsPageLeavesItMuted() {
        signIn(1001L, "mira@example.com", "evening1")
        val me = StartRunner.server().data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == "1001" }
        me.add("chat_silent_groups", com.google.gson.JsonArray().apply { add("5001") })
        groupChat("5001", "Evening singers").findViewById<View>(R.id.iv_info).performClick()
        val detail = open<ChatGroupDetailActivity>(shadowOf(app).nextStartedActivity)
        waitFor { texts(detail.window.decorView, "Evening singers").isNotEmpty() }
        StartRunner.settle(600)
        assertEquals("[\"5001\"]", me.getAsJsonArray("chat_silent_groups").toString())
    }

    @Test
    fun aFamilyChatsInfoShowsTheFamilyMutesItAndPicksItsMessagesForAReport() {
        signIn(1002L, "tomas@example.com", "duets22")
        val chat = groupChat("5003", "Night Singers")
        chat.findViewById<EditText>(R.id.message_edit).setText("rehearsal at eight")
        texts(chat.findViewById(R.id.send_button), "Send")[0].performClick()
        waitFor { imServer.received.isNotEmpty() }

        // the inbox's row of the family's group opens the family's chat, whose info opens the family's page
        val inbox = Robolectric.buildActivity(InboxActivity::class.java).setup().get().window.decorView
        waitFor { texts(inbox, "Night Singers").isNotEmpty() }
        (texts(inbox, "Night Singers")[0].parent.parent as View).performClick()
        Robolectric.buildActivity(RouteJumpActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        StartRunner.settle(200)
        val familyChat = open<ChatActivity>(shadowOf(app).nextStartedActivity)
        familyChat.findViewById<View>(R.id.iv_info).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals("501", started.getStringExtra("family_id"))
        val detail = open<FamilyChatGroupDetailActivity>(started).window.decorView
        waitFor { texts(detail, "Sing till dawn").isNotEmpty() }
        assertTrue(texts(detail, "Night Singers").isNotEmpty())
        assertTrue(texts(detail, "Disband the family").isNotEmpty())

        // muted: the server keeps the group among the user's silenced chats
        StartRunner.settle(600)
        detail.findViewById<CheckBox>(R.id.cb_mute_notification).performClick()
        val me = StartRunner.server().data().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asString == "1002" }
        waitFor { me.has("chat_silent_groups") }
        assertEquals("[\"5003\"]", me.getAsJsonArray("chat_silent_groups").toString())

        // the report of the chat picks the chat's messages to send with it
        detail.findViewById<View>(R.id.tv_report).performClick()
        val report = open<ReportActivity>(shadowOf(app).nextStartedActivity)
        report.findViewById<View>(R.id.report_ll_select_chat_item).performClick()
        val pick = shadowOf(report).nextStartedActivityForResult
        val select = open<ChatMessageSelectActivity>(pick.intent)
        waitFor { texts(select.window.decorView, "rehearsal at eight").isNotEmpty() }
        (texts(select.window.decorView, "rehearsal at eight")[0].parent as View).findViewById<View>(R.id.cb_select).performClick()
        select.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(select.isFinishing)
        shadowOf(report).receiveResult(pick.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals(app.getString(R.string.item_count, 1), report.findViewById<android.widget.TextView>(R.id.tv_message_count).text.toString())
    }
}
