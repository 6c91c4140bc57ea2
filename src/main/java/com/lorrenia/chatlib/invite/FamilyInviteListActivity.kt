/*
 * Hosts the family invite list fragment declared in the layout and passes it a bottom tip built
 * from the "familyInviteListDays" intent extra. The toolbar menu offers a single read action. That
 * action sends markFamilyInviteRead with the app's schedulers and tracks the subscription through
 * addDisposable. Without waiting for the reply, it marks the fragment's list read and posts
 * InviteReadEvent.
 */
package com.lorrenia.chatlib.invite

import android.os.Bundle
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.event.InviteReadEvent
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.common.view.ListPopupMenu
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.dialog.ActionSheetDialog
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.subscribeIgnoringErrorsForDisposable
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxUtils

class FamilyInviteListActivity : BaseActivity() {

    private val mToolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val mInboxMenu: AppCompatImageButton by lazy {
        findViewById<AppCompatImageButton>(R.id.inbox_menu)
    }

    /**
     * Created only on first access.
     */
    private val mProgress: STProgress by lazy {
        STProgress(this)
    }

    private var loadingDialog: ActionSheetDialog? = null
    private var fragment: FamilyInviteListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_invites)
        initToolbar()
        // The lookup needs setContentView to have run first. If no such fragment exists, the value
        // is null and both the tip and markAllRead are skipped.
        fragment = supportFragmentManager.findFragmentById(R.id.list) as FamilyInviteListFragment?
        fragment?.setBottomTips(ResourceUtils.getString(R.string.chatlib_family_invite_bottom_tips, intent.getStringExtra("familyInviteListDays")))
    }

    private fun initToolbar() {
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mInboxMenu.setOnClickListener {
            val popup = ListPopupMenu(this@FamilyInviteListActivity)
            popup.addItem(ListPopupMenu.ItemAdapter(getString(R.string.chatlib_privatemessage_chatlist_read)))
            // Request errors are ignored, and the local list update and event go out whatever the
            // server answers.
            popup.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, _, _ ->
                popup.dismiss()
                // The request carries the fixed invite_id value -1 rather than the id of any
                // single invite.
                val value = ChatApiHolder.API
                    .markFamilyInviteRead(hashMapOf<String, Any>("invite_id" to -1))
                    .compose(RxUtils.applySchedulers())
                addDisposable(value.subscribeIgnoringErrorsForDisposable())
                fragment?.markAllRead()
                RxBus.getInstance().post(InviteReadEvent())
            })
            popup.show(mInboxMenu)
        }
    }

    /**
     * Both dialogs are dismissed before super.onDestroy so neither outlives the activity window.
     */
    override fun onDestroy() {
        loadingDialog?.dismiss()
        mProgress.dismiss()
        super.onDestroy()
    }

    override fun getPageName(): String {
        val pageName = "chat_list_request"
        return pageName
    }

    companion object {
    }

}
