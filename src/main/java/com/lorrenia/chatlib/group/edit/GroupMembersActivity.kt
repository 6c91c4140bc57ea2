/*
 * Lists a chat group's members from the GroupDetailBean in the intent. onCreate sets the toolbar
 * title to the group's name, fills a list in which each row shows a member's picture and stage
 * name, and sends taps to onMemberClick, which subclasses can override. start builds the intent
 * that onCreate reads.
 */
package com.lorrenia.chatlib.group.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import com.quavarex.lego.c_2
import com.quavarex.lego.d_2

/**
 * All members of a chat group (the group's detail shows its first few): each with picture and name, a tap opens the
 * member's profile.
 */
open class GroupMembersActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_group_members)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Without the extra the title is empty and the list has no rows.
        val detail = intent.getParcelableExtra<GroupDetailBean>("group_detail")
        toolbar.title = detail?.groupName
        val adapter = c_2()
        // Taps go through onMemberClick so that a subclass can change what they do.
        adapter.a(MemberComponent { onMemberClick(it) })
        // Null members give an empty list.
        adapter.b(detail?.members.orEmpty())
        val list = findViewById<RecyclerView>(R.id.rv_members)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    /** A tap on a member opens the member's profile. */
    protected open fun onMemberClick(member: ChatUserBean) {
        // A member without an id is not opened.
        member.id?.let { ChatMessageHelper.openUserProfile(this, it) }
    }

    private class MemberComponent(private val onClick: (ChatUserBean) -> Unit) : d_2<MemberComponent.Holder, ChatUserBean>() {
        override fun a(parent: ViewGroup): Holder =
                Holder(LayoutInflater.from(parent.context).inflate(R.layout.chatlib_item_group_member, parent, false))

        override fun a(holder: Holder, model: ChatUserBean) {
            holder.name.text = model.stageName
            ImageLoader2.with(holder.avatar).load(model.profileImage).into(holder.avatar)
            // The listener is set again on each bind, so a reused row reports the member it shows
            // now.
            holder.itemView.setOnClickListener { onClick(model) }
        }

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val avatar: ImageView by bindView(R.id.img_avatar)
            val name: TextView by bindView(R.id.tv_name)
        }
    }

    companion object {
        /**
         * Always opens GroupMembersActivity itself, not a subclass, and stores the detail under
         * the "group_detail" key that onCreate reads.
         */
        fun start(context: Context, detail: GroupDetailBean) {
            context.startActivity(Intent(context, GroupMembersActivity::class.java).putExtra("group_detail", detail))
        }
    }
}
