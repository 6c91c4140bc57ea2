/*
 * Shows a chat partner's profile screen with mute, pin, clear-history, block and report actions.
 * Each user action is forwarded to a ProfilePresenter, and the presenter pushes state back through
 * the ProfileView callbacks. start() builds the launch intent from a cached or newly assembled
 * ChatUserBean. onCreate hands that intent to the presenter before wiring listeners and, when the
 * refresh flag is set, asks it to load data. Blocking goes through a BlockDialogFragment whose
 * result comes back via onBlock.
 */
package com.lorrenia.chatlib.profile

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding2.widget.RxCompoundButton
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.profile.BlockDialogFragment
import java.util.concurrent.TimeUnit

class ChatUserProfileActivity: BaseChatActivity(), ChatUserProfileContract.ProfileView,
    BlockDialogFragment.OnBlockListener {

    companion object {
        /**
         * Prefers the user cached under the target id and falls back to a bean built from the
         * profile fields. The refresh flag is always set, so onCreate always calls onRefresh on
         * this path.
         */
        fun start(context: Context, chatTargetProfileBean: ChatTargetProfileBean) {

            val bean =
                ChatInfoCache.getInstance().getCachedUser(chatTargetProfileBean.targetId)
                    ?: buildUserBean(chatTargetProfileBean)

            val intent = Intent(context, ChatUserProfileActivity::class.java)
            intent.putExtra("key_chat_user_bean", bean)
            intent.putExtra("key_need_update_data", true)
            intent.putExtra("key_chat_mode", chatTargetProfileBean.chatMode)
            context.startActivity(intent)
        }

        /**
         * Builds a minimal bean: id is the normalized targetId while imId keeps the raw targetId,
         * and every other field keeps its default.
         */
        private fun buildUserBean(bean: ChatTargetProfileBean): ChatUserBean {
            val userBean = ChatUserBean()
            userBean.id = ChatIdUtils.normalizeSmUserId(bean.targetId)
            userBean.imId = bean.targetId
            userBean.profileImage = bean.portrait
            userBean.stageName = bean.stageName
            return userBean
        }
    }

    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mUserProfileHeader: ChatUserProfileHeaderView by bindView(R.id.rl_user_profile_header)
    private val mMuteNotification: CheckBox by bindView(R.id.cb_mute_notification)
    private val mPinToChatParent: View by bindView(R.id.chatlib_rl_pin_to_chat)
    private val mPinToChat: CheckBox by bindView(R.id.cb_pin_to_chat)

    private val mTvCreateGroup: TextView by bindView(R.id.tv_create_group)
    private val mTvCleanHistory: TextView by bindView(R.id.tv_clean_history)
    private val mTvBlock: TextView by bindView(R.id.tv_block)
    private val mTvReport: TextView by bindView(R.id.tv_report)

    private var userBean: ChatUserBean? = null
    private val pageType = 4

    /**
     * The chats on imsdk; RongCloud's ChatUserProfileV2Presenter, which has no server here, is not in the build.
     * Callers cast presenter() to ProfilePresenter.
     */
    override fun createPresenter(): ChatUserProfileContract.ProfilePresenter = UserProfilePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_chat_user_profile)
        userBean = intent.getParcelableExtra<ChatUserBean>("key_chat_user_bean")
        (presenter() as ChatUserProfileContract.ProfilePresenter).setIntent(intent)
        initListeners()

        if (intent.getBooleanExtra("key_need_update_data", false)) {
            (presenter() as ChatUserProfileContract.ProfilePresenter).onRefresh()
        }

        // Chat mode defaults to 1 when the extra is absent, so the pin row shows unless another
        // mode was passed.
        if (intent.getIntExtra("key_chat_mode", 1) == 1) {
            mPinToChatParent.visibility = View.VISIBLE
        } else {
            mPinToChatParent.visibility = View.GONE
        }
    }

    /**
     * Links any BlockDialogFragment to this activity as it attaches, including one the fragment
     * manager restores after recreation, so its block callback reaches onBlock.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is BlockDialogFragment) {
            fragment.listener = this
        }
    }

    private fun initListeners() {
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mTvBlock.setOnClickListener { (presenter() as ChatUserProfileContract.ProfilePresenter).onBlockClick() }
        mTvReport.setOnClickListener { (presenter() as ChatUserProfileContract.ProfilePresenter).onReportClick() }
        mTvCleanHistory.setOnClickListener {
            (presenter() as ChatUserProfileContract.ProfilePresenter).onCleanHistoryClick()
        }
        // checkedChanges emits the current checked state on subscribe and then each change.
        // throttleFirst forwards only the first value in each 500 ms window, so quick extra
        // toggles inside that window are dropped. Setting isChecked through setMuted or setPinned
        // also emits here.
        addDisposable(
            RxCompoundButton.checkedChanges(mMuteNotification).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                (presenter() as ChatUserProfileContract.ProfilePresenter).setMuted(it)
            }
        )
        addDisposable(
            RxCompoundButton.checkedChanges(mPinToChat).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
                (presenter() as ChatUserProfileContract.ProfilePresenter).setPinned(it)
            }
        )
    }

    /**
     * Re-sends the current intent to the presenter; unlike onCreate, this does not call onRefresh.
     */
    override fun onRefreshData() {
        (presenter() as ChatUserProfileContract.ProfilePresenter).setIntent(intent)
    }

    override fun showUser(userBean: ChatUserBean) {
        mUserProfileHeader.bindUserBean(userBean)
        mToolbar.title = userBean.stageName
    }

    override fun setBlocked(blocked: Boolean) {
        if (blocked) {
            mTvBlock.text = getString(R.string.unblock_user)
        } else {
            mTvBlock.text = getString(R.string.block_user)
        }
    }

    override fun setMuted(muted: Boolean) {
        mMuteNotification.isChecked = muted
    }

    override fun setPinned(pinned: Boolean) {
        mPinToChat.isChecked = pinned
    }

    override fun showClearDialog() {
            createClearDialog().show()
    }

    /**
     * Opens the block dialog for the given user; its confirmation returns through onBlock.
     */
    override fun showProfile(model: UserModel?) {

        BlockDialogFragment().apply {
            setUser(model)
            showAllowingStateLoss(this@ChatUserProfileActivity.supportFragmentManager, tag)
        }
    }

    override fun showReportUser(emUserId: String) {
        // Opens the report page built for the given id through the URL router, as a request that
        // expects a result.
        UrlRouter.openUrlForResult(this, AppConfig.buildReportUserUrl(emUserId))
    }

    /**
     * Tells the presenter a block happened once the block dialog reports it.
     */
    override fun onBlock(userId: String?) {
        (presenter() as ChatUserProfileContract.ProfilePresenter).onUserBlocked()
    }

    /**
     * Only the positive button calls clearHistory; the negative button just dismisses the dialog.
     */
    private fun createClearDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.chatlib_YES)) { dialog, which ->
            (presenter() as ChatUserProfileContract.ProfilePresenter).clearHistory()
        }
        dialogBuilder.setNegativeButton(
            ResourceUtils.getString(R.string.chatlib_CANCEL),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        dialogBuilder.setMessage(ResourceUtils.getString(R.string.chatlib_privatemessage_chat_setting_clear_dialog_content))
        return dialogBuilder.create()
    }
}
