/*
 * Lets the user pick messages from one conversation and hands the chosen items back to the screen
 * that opened it. The companion builds an intent from a ChatTargetProfileBean, filling the name
 * and portrait from ChatInfoCache when an entry exists. On creation the views are wired first,
 * then the intent goes to the presenter. The presenter calls back through the View2 methods to
 * fill the list, set the title, show the refresh spinner and scroll. Confirm reads the presenter's
 * selected items and returns them before finishing.
 */
package com.lorrenia.chatlib.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.quavarex.lego.util.SingerItemAnimator
import com.lorrenia.chatlib.FeatureFlags
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.function.ChatSelectContract
import com.lorrenia.chatlib.chat.message.SelectMessageCallback
import com.lorrenia.chatlib.chat.model.SelectMessageModel
import com.lorrenia.chatlib.chat.presenter.SelfChatPresenter
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import io.rong.imlib.model.Conversation

class ChatMessageSelectActivity : BaseChatActivity(), ChatSelectContract.View2 {
    private val mToolbar: Toolbar by bindView(R.id.toolbar)
    private val mRvChat: RecyclerView by bindView(R.id.rv_chat)
    private val mSwipeRefreshLayout: SwipeRefreshLayout by bindView(R.id.swipe_refresh_layout)
    private val btnConfirm: TextView by bindView(R.id.btn_confirm)

    private lateinit var selectMessageListener: SelectMessageCallback


    companion object Launcher {
        fun start(
            context: Context,
            targetId: String?,
            type: Conversation.ConversationType?,
            chatMode: Int = 1,
            requestMessage: String? = "",
            key: String = ""
        ) {
            // A null or empty targetId, or a null type, makes this a silent no-op. Every type
            // except PRIVATE takes the group path, which is the only path that forwards key.
            if (!targetId.isNullOrEmpty() && type != null) {
                val profileBean = ChatTargetProfileBean().apply {
                    this.targetId = targetId
                    this.chatMode = chatMode
                    // A null requestMessage is stored as an empty string, so the bean never holds
                    // null here.
                    this.requestMessage = requestMessage ?: ""
                }
                if (type == Conversation.ConversationType.PRIVATE) {
                    startPrivate(context, profileBean)
                } else {
                    startGroup(context, profileBean, key)
                }
            }
        }

        fun startPrivate(context: Context, bean: ChatTargetProfileBean?) {
            if (bean != null) {
                // On a cache miss, stageName and portrait keep whatever the bean already held.
                val userInfo = ChatInfoCache.getInstance().getUserInfo(bean.targetId)
                if (userInfo != null) {
                    bean.stageName = userInfo.name
                    bean.portrait = userInfo.portraitUri?.toString()
                }
                launch(context, bean, Conversation.ConversationType.PRIVATE)
            }
        }

        fun startGroup(
            context: Context,
            bean: ChatTargetProfileBean?,
            key: String
        ) {
            if (bean != null) {
                val groupInfo = ChatInfoCache.getInstance().getGroupInfo(bean.targetId)
                if (groupInfo != null) {
                    bean.stageName = groupInfo.name
                    bean.portrait = groupInfo.portraitUri?.toString()
                }
                launch(context, bean, Conversation.ConversationType.GROUP, key)
            }
        }

        private fun launch(
            context: Context,
            bean: ChatTargetProfileBean?,
            type: Conversation.ConversationType,
            key: String = ""
        ) {
            // The targetId is checked again here because startPrivate and startGroup are public
            // and accept a caller-built bean.
            if (bean != null && !TextUtils.isEmpty(bean.targetId)) {
                val intent = Intent(context, ChatMessageSelectActivity::class.java)
                intent.putExtra("CHAT_TARGET_PROFILE_BEAN", bean)
                intent.putExtra("targetId", bean.targetId)
                // The chat type is sent as the string form of the push type code, not as the enum.
                intent.putExtra(
                    "chatType",
                    ConversationConverter.toPushTypeCode(type).toString()
                )
                // Only added when non-empty. The private path always passes the default empty key,
                // so it never sets this extra.
                if (key.isNotEmpty()) {
                    intent.putExtra("group_entry_key", key)
                }
                // Only an Activity context can receive the result, under request code 10000. Any
                // other context needs NEW_TASK to start an activity and gets no result back.
                if (context is Activity) {
                    context.startActivityForResult(intent, 10000)
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Lazy so that construction waits until initViews has assigned selectMessageListener.
     */
    private val mAdapter: ChatMessageSelectAdapter by lazy {
        ChatMessageSelectAdapter(selectMessageListener)
    }

    override fun createPresenter(): ChatSelectContract.Presenter {
        // The presenter is fixed by the flag at creation and does not change for the life of this
        // screen.
        // the chats on imsdk; RongCloud's ConversationPresenter is not in the build
        return SelfChatPresenter()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_chat_history_select)
        initViews()
        handleIntent(intent)

    }

    private fun initViews() {
        this.selectMessageListener = object : SelectMessageCallback {
            // When isSelected is true, the answer is whether the presenter is in select mode. For
            // false it is always true.
            override fun onSelectMode(isSelected: Boolean): Boolean {
                if (isSelected) {
                    return (presenter() as ChatSelectContract.Presenter).isSelectMode()
                }
                return true
            }

            override fun onSelect(message: SelectMessageModel) {
                (presenter() as ChatSelectContract.Presenter).toggleMessage(message)
            }
        }
        mSwipeRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_base_color))
        // Pulling to refresh clears the current selection instead of reloading messages.
        mSwipeRefreshLayout.setOnRefreshListener {
            (presenter() as ChatSelectContract.Presenter).clearSelection()
        }

        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvChat.layoutManager = layoutManager
        mRvChat.adapter = mAdapter
        mRvChat.itemAnimator = SingerItemAnimator()

        btnConfirm.setOnClickListener {
            finishWithResult()
        }

    }

    private fun finishWithResult() {
        val selectItems = (presenter() as ChatSelectContract.Presenter).getSelectedItems()
        // An empty or null selection finishes without calling setResult, so the caller receives
        // the default cancelled result.
        if (!selectItems.isNullOrEmpty()) {
            val data = Intent()
            // The list is copied into a new ArrayList so that putExtra receives a concrete
            // Serializable list type.
            data.putExtra("select_history_result_key", ArrayList(selectItems))
            setResult(RESULT_OK, data)
        }
        finish()
    }

    /**
     * A missing intent or empty targetId closes the screen before the presenter sees anything.
     * setIntent must run before sendSelected so the presenter knows the target when it loads.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }
        val targetId = intent.getStringExtra("targetId")
        if (targetId.isNullOrEmpty()) {
            finish()
            return
        }
        (presenter() as ChatSelectContract.Presenter).setIntent(intent)
        (presenter() as ChatSelectContract.Presenter).sendSelected()

    }

    override fun showSelectItems(models: List<Any>) {
        // Presenter callbacks may arrive off the main thread, so each view update goes through
        // runOnUiThread.
        runOnUiThread(Runnable {
            mAdapter.setModels(models)
        })
    }

    /**
     * Redraws every row after the presenter changes selection state, without replacing the models.
     */
    override fun dismiss() {
        runOnUiThread(Runnable {
            mAdapter.notifyDataSetChanged()
        })
    }

    /**
     * The select-mode flag is shown only through the swipe refresh spinner.
     */
    override fun setSelectMode(isSelectMode: Boolean) {
        runOnUiThread(Runnable {
            mSwipeRefreshLayout.isRefreshing = isSelectMode
        })
    }

    override fun showText(text: String) {
        runOnUiThread(Runnable {
            mToolbar.title = text
        })
    }

    /**
     * Here this only scrolls to the last row: smoothly when true, instantly when false. With 5
     * items the target is position 4. The post defers the scroll until after pending layout, and
     * the empty check avoids position -1.
     */
    override fun setSendEnabled(isEnabled: Boolean) {
        mRvChat.post {
            if (mAdapter.itemCount == 0) return@post
            if (isEnabled) {
                mRvChat.smoothScrollToPosition(mAdapter.itemCount - 1)
            } else {
                mRvChat.scrollToPosition(mAdapter.itemCount - 1)
            }
        }
    }

    /**
     * Returns a fixed page name that does not depend on the conversation shown.
     */
    override fun getPageName(): String {
        return "chat_conversation"
    }

}
