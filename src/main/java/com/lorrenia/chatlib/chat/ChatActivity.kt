/*
 * Hosts one chat conversation, private or group, split between this activity and the
 * ChatFunctionContract.Presenter that createPresenter returns. The activity forwards every user
 * action to the presenter, and the presenter answers through the View2 callbacks such as
 * showItems, showCount, hideAll and showStatus. Callers enter through the companion's open
 * functions, which fill a ChatTargetProfileBean from ChatInfoCache and build the intent that
 * handleIntent reads from onCreate or onNewIntent. Scroll position, the unread count and the last
 * batch time are shared state: showCount and hideAll stamp lastScrollTime and schedule markRead,
 * which recomputes atBottom and both badges. Picked media, recordings, shares and mention picks
 * come back through onActivityResult, keyed by request code.
 */
package com.lorrenia.chatlib.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.bean.ChatTargetProfileBean
import com.lorrenia.chatlib.bean.request.FamilyChatGroup
import com.lorrenia.chatlib.bean.request.FamilyChatJoin
import com.lorrenia.chatlib.cache.ChatInfoCache
import com.lorrenia.chatlib.chat.adapter.cell.TextCallback
import com.lorrenia.chatlib.chat.adapter.cell.TextCellInteraction
import com.lorrenia.chatlib.chat.adapter.common.CellInteraction
import com.lorrenia.chatlib.chat.function.ChatFunctionContract
import com.lorrenia.chatlib.chat.interaction.ResendInteractionImpl
import com.lorrenia.chatlib.chat.function.ChatFunctionComponent
import com.lorrenia.chatlib.chat.presenter.ConversationRouter
import com.lorrenia.chatlib.group.detail.ChatGroupLiveDialog
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.chatlib.utils.ChatMessageHelper
import com.lorrenia.chatlib.utils.ConversationConverter
import com.lorrenia.chatlib.view.ChatCustomButtonView
import com.lorrenia.chatlib.view.ChatSendButton
import com.lorrenia.chatlib.view.ChatStrangerStateLayout
import com.lorrenia.chatlib.voice.VoiceRecordView
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.DensityUtils
import com.lorrenia.framework.utils.FileUriUtils
import com.lorrenia.framework.utils.ImagePickUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.ext.setWidth
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.framework.utils.rx.RxUtils
import com.lorrenia.framework.utils.time.TimeUtils
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.chatinterfacelib.bean.ChatRecordingBean
import com.lorrenia.quasato.chatinterfacelib.bean.ChatShareBean
import com.lorrenia.quasato.chatinterfacelib.bean.FamilyChatTextBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean
import com.lorrenia.quasato.familyinterface.FamilyService
import com.lorrenia.quasato.general.bean.ChatFinishEvent
import com.lorrenia.quasato.general.view.RichEditText
import com.lorrenia.quasato.general.view.RichTextUtils
import com.lorrenia.quasato.general.view.hashtag.HashTagUtils
import com.lorrenia.quasato.general.view.hashtag.model.AtTag
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.quasato.user.UserPreferences
import com.lorrenia.quasato.user.model.UserModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.rong.imlib.model.Conversation
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Acts as the presenter's View2, as a TextCallback that receives text to prefill, and as the click
 * listener for the ktv and live ChatCustomButtonView instances bound in bindKtvButton and
 * bindLiveButton.
 */
class ChatActivity : BaseChatActivity(), TextCallback, ChatFunctionContract.View2,
        ChatCustomButtonView.OnButtonClickListener {

    /**
     * Every view is bound by id from chatlib_activity_chat, the layout that onCreate sets before
     * initListeners first touches any of them.
     */
    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val mRvChat by bindView<RecyclerView>(R.id.rv_chat)
    private val mSwipeRefreshLayout by bindView<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
    private val mEditMessage by bindView<RichEditText>(R.id.message_edit)
    private val mMoreButton by bindView<ImageButton>(R.id.more_button)
    private val mPostButton by bindView<ImageButton>(R.id.post_button)
    /**
     * Shown in place of the normal input whenever showStatus receives a status other than
     * View2.first.
     */
    private val mStrangerSendContainer by bindView<ChatStrangerStateLayout>(R.id.pl_stranger_container)
    private val mSendMessageContainer by bindView<LinearLayout>(R.id.send_message_container)
    private val mRecordView by bindView<VoiceRecordView>(R.id.record_view)
    private val mIvRecordArrow by bindView<ImageView>(R.id.record_text_left_icon)
    private val mIvInfo by bindView<ImageView>(R.id.iv_info)
    private val mLayoutTask by bindView<FrameLayout>(R.id.layout_task)
    private val mIvTaskDot by bindView<ImageView>(R.id.task_dot)
    private val mAnimSendBtn by bindView<ChatSendButton>(R.id.send_button)
    private val mFunctionContainer by bindView<RecyclerView>(R.id.function_container)
    private val mMoreFunctionButton by bindView<ImageButton>(R.id.more_function_button)
    private val mChatButtonContainer by bindView<LinearLayout>(R.id.chat_button_container)
    private val mButtonsRootView by bindView<LinearLayout>(R.id.buttons_root_view)
    private val mChatKtvButtonLayout by bindView<ChatCustomButtonView>(R.id.ktv_button_layout)
    private val mChatLiveButtonLayout by bindView<ChatCustomButtonView>(R.id.live_button_layout)
    private val mRootView by bindView<ConstraintLayout>(R.id.container)
    /**
     * tvChatAtNum and ivChatAt form the @ badge driven by showFunctionCount; tvChatNewNum and
     * ivChatNew form the new-message badge driven by unreadCount and atBottom.
     */
    private val tvChatAtNum by bindView<TextView>(R.id.tv_chat_at_num)
    private val ivChatAt by bindView<ImageView>(R.id.iv_chat_at)
    private val tvChatNewNum by bindView<TextView>(R.id.tv_chat_new_num)
    private val ivChatNew by bindView<ImageView>(R.id.iv_chat_new)

    companion object {
        // Holds the most recently created ChatActivity. startChatActivity finishes it when a chat
        // opens without a new task. onDestroy clears it only if it still points at the instance
        // being destroyed, so an older page's destroy never wipes a newer page's reference.
        private var weakRef: WeakReference<ChatActivity>? = null

        fun getActivityReference(): WeakReference<ChatActivity>? {
            return weakRef
        }

        // Does nothing unless targetId is non-empty and type is non-null. PRIVATE goes to
        // openPrivateChat and every other type goes to openGroupChat. Only the group path forwards
        // key, and only the private path forwards isRequestMode. A null requestMessage is stored
        // as an empty string. Example: type GROUP with key "abc" reaches startChatActivity with
        // type GROUP and the extra group_entry_key set to "abc".
        fun openChat(context: Context, familyId: String?, targetId: String?, type: Conversation.ConversationType?,
                     chatMode: Int = 1, requestMessage: String? = "", key: String = "", source: String? = "",
                     isRequestMode: Boolean = false, newTask: Boolean = true) {
            if (!targetId.isNullOrEmpty() && type != null) {
                val bean = ChatTargetProfileBean()
                bean.targetId = targetId
                bean.chatMode = chatMode
                bean.requestMessage = requestMessage ?: ""
                bean.familyId = familyId
                if (type == Conversation.ConversationType.PRIVATE) {
                    openPrivateChat(context, bean, source, isRequestMode, newTask)
                } else {
                    openGroupChat(context, bean, key, source, newTask)
                }
            }
        }

        fun openPrivateChat(context: Context, bean: ChatTargetProfileBean?, source: String?, isRequestMode: Boolean,
                            newTask: Boolean) {
            if (bean != null) {
                // Name and portrait are overwritten only when the cache holds this user; otherwise
                // the bean keeps whatever the caller put in it.
                val info = ChatInfoCache.getInstance().getUserInfo(bean.targetId)
                if (info != null) {
                    bean.stageName = info.name
                    bean.portrait = info.portraitUri?.toString()
                }
                startChatActivity(context, bean, Conversation.ConversationType.PRIVATE, source = source,
                        isRequestMode = isRequestMode, newTask = newTask)
            }
        }

        // The target id prefers imUserID, then userID, then an empty string. With an empty id,
        // startChatActivity starts nothing, although the user has already been written to
        // ChatInfoCache by then. chatMode is 1 when chat is enabled and 2 otherwise; request mode
        // later forces it back to 1.
        fun openUserChat(context: Context, user: UserModel?, source: String? = "", isRequestMode: Boolean = false,
                         newTask: Boolean = true) {
            if (user != null) {
                val bean = ChatTargetProfileBean()
                bean.targetId = user.imUserID ?: user.userID ?: ""
                bean.portrait = user.avatar
                bean.stageName = user.stageName
                if (user.isChatEnable) {
                    bean.chatMode = 1
                } else {
                    bean.chatMode = 2
                }
                ChatInfoCache.getInstance().cacheUser(ChatMessageHelper.toChatUser(user))
                startChatActivity(context, bean, Conversation.ConversationType.PRIVATE, source = source,
                        isRequestMode = isRequestMode, newTask = newTask)
            }
        }

        fun openGroupChat(context: Context, bean: ChatTargetProfileBean?, key: String, source: String?,
                          newTask: Boolean) {
            if (bean != null) {
                // Same cache fill as the private path, but read from the group cache, keyed by the
                // group's target id.
                val group = ChatInfoCache.getInstance().getGroupInfo(bean.targetId)
                if (group != null) {
                    bean.stageName = group.name
                    bean.portrait = group.portraitUri?.toString()
                }
                startChatActivity(context, bean, Conversation.ConversationType.GROUP, key, source, newTask = newTask)
            }
        }

        // Nothing starts when the bean is null or its targetId is empty. chatType is written as
        // the string form of ConversationConverter.toPushTypeCode(type). handleIntent and
        // showError compare that string with ConversationType.PRIVATE.value, so the two encodings
        // must match for a private chat to be treated as private.
        private fun startChatActivity(context: Context, bean: ChatTargetProfileBean?,
                                      type: Conversation.ConversationType, key: String = "", source: String? = "",
                                      isRequestMode: Boolean = false, newTask: Boolean = true) {
            if (bean != null && !TextUtils.isEmpty(bean.targetId)) {
                val intent = Intent(context, ChatActivity::class.java)
                // Request mode always opens with chatMode 1, whatever openUserChat or openChat
                // chose.
                if (isRequestMode) {
                    bean.chatMode = 1
                }
                intent.putExtra("CHAT_TARGET_PROFILE_BEAN", bean)
                intent.putExtra("targetId", bean.targetId)
                intent.putExtra("chatType", ConversationConverter.toPushTypeCode(type).toString())
                // The same source goes under two keys; mAdapter reads from_page_source when it is
                // first built.
                if (!source.isNullOrEmpty()) {
                    intent.putExtra("from_page_source", source)
                    intent.putExtra("KEY_SOURCENAME", source)
                }
                if (key.isNotEmpty()) {
                    intent.putExtra("group_entry_key", key)
                }
                intent.putExtra("chatRequestModel", isRequestMode)
                // With newTask, NEW_TASK lets a non-activity context start the page, and CLEAR_TOP
                // clears activities above an existing ChatActivity in that task. Without it, the
                // last created chat page is finished first, so only one stays open.
                if (newTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                } else {
                    // only one chat page is kept when no new task is requested
                    getActivityReference()?.get()?.finish()
                }
                context.startActivity(intent)
            }
        }
    }

    override fun createPresenter(): ChatFunctionContract.Presenter {
        // the chats on imsdk; RongCloud's presenters (ChatRouterPresenter), which have no server
        // here, are not in the build
        return ConversationRouter(this)
    }

    /**
     * A positive count shows the @ badge with the number. Zero or less hides it with INVISIBLE,
     * which keeps its space in the layout.
     */
    override fun showFunctionCount(count: Int) {
        if (count > 0) {
            ivChatAt.visibility = View.VISIBLE
            tvChatAtNum.visibility = View.VISIBLE
            tvChatAtNum.text = "$count"
        } else {
            ivChatAt.visibility = View.INVISIBLE
            tvChatAtNum.visibility = View.INVISIBLE
        }
    }

    override fun onText(inputText: String) {
        // Replaces the input, puts the cursor after the last character and opens the keyboard.
        mEditMessage.setText(inputText)
        mEditMessage.setSelection(inputText.length)
        KeyboardUtils.showKeyboard(mEditMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before anything else because it carries the value returned by
        // ImagePickUtils.takePhoto. sendProfile needs that value when request code 2 returns, even
        // if the activity was recreated while the camera was open.
        profileBeanJson = savedInstanceState?.getString("CHAT_TARGET_PROFILE_BEAN", "")
        setContentView(R.layout.chatlib_activity_chat)
        // Detached again in onDestroy.
        keyboardHelper = KeyboardUtils.createFullScreenHandler(this)
        initListeners()
        handleIntent(intent)
        // Set last, after the intent has been handled, so the companion's getActivityReference
        // sees a fully set up page.
        weakRef = WeakReference(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written under the same key that onCreate reads back.
        outState.putString("CHAT_TARGET_PROFILE_BEAN", profileBeanJson)
    }

    //region 初始化
    private val mSTProgress by lazy { STProgress(this) }
    private val mResendInteraction by lazy { ResendInteractionImpl() }
    /**
     * Empty anonymous implementations: only the interfaces' default members apply to text and
     * plain cells.
     */
    private val mTextCellInteraction by lazy { object : TextCellInteraction {} }
    private val mCellInteraction by lazy { object : CellInteraction {} }
    /**
     * Built lazily on first use, taking from_page_source from the intent current at that moment. A
     * later onNewIntent does not change the source it holds.
     */
    private val mAdapter by lazy {
        ChatMessageAdapter(this, mTextCellInteraction, mCellInteraction, mResendInteraction,
                intent?.getStringExtra("from_page_source"))
    }
    /**
     * targetId, familyId and targetProfile are refreshed by every handleIntent call.
     */
    private var targetId: String? = null
    private var familyId: String? = null
    private var targetProfile: ChatTargetProfileBean? = null
    /**
     * Holds the last value passed to setTextModeActive, which compares against it to skip repeated
     * calls.
     */
    private var voiceMode = false
    /**
     * True when the last visible item is the last adapter item. markRead recomputes it; hideAll
     * reads the stored value to decide whether to follow new items.
     */
    private var atBottom = false
    /**
     * Holds whatever ImagePickUtils.takePhoto returned. sendProfile passes it to sendImage, and it
     * survives recreation through the saved instance state.
     */
    private var profileBeanJson: String? = null
    private var keyboardHelper: KeyboardUtils.FullScreenKeyboardHandler? = null

    /**
     * Wires every listener and the media panel once per onCreate; onNewIntent does not call it
     * again.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initListeners() {
        mSwipeRefreshLayout.setColorSchemeColors(ResourceUtils.getColor(R.color.common_voicex_base_color))
        // Pulling down asks the presenter for older messages; the presenter switches the spinner
        // through setLoading.
        mSwipeRefreshLayout.setOnRefreshListener {
            (presenter() as ChatFunctionContract.Presenter).loadMore()
        }
        // A finished recording is sent as the file path with its duration.
        mRecordView.setChatVoiceRecorderCallback { voiceFilePath, duration ->
            (presenter() as ChatFunctionContract.Presenter).sendVoice(voiceFilePath, duration)
        }
        // Raw touches on the voice part of the send button go to the record view, and its return
        // value decides whether the touch is consumed.
        mAnimSendBtn.setVoiceOnTouchListener(View.OnTouchListener { v, event ->
            return@OnTouchListener mRecordView.dispatchTouch(v, event)
        })
        // The send button parses mention spans; only the guide popup sends without parsing.
        mAnimSendBtn.setMessageOnClickListener(View.OnClickListener {
            sendMessage(true)
        })
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        mIvInfo.setImageResource(R.drawable.more_menu_else)
        mIvInfo.setOnClickListener {
            (presenter() as ChatFunctionContract.Presenter).openProfile(this@ChatActivity)
        }
        // The task entry is logged as shown once per listener setup, even when handleIntent later
        // hides it.
        EventLogger.get().recordShow(getChatTag(), "task", "", null)
        mLayoutTask.setOnClickListener {
            // The red dot is hidden on tap, before the family page opens.
            mIvTaskDot.visibility = View.GONE
            EventLogger.get().record(getChatTag(), "task", "", null)
            FamilyService.openFamily(this)
        }
        mMoreButton.setOnClickListener { setTextModeActive(false) }
        mPostButton.setOnClickListener {
            // Request code 1110 is answered by handleTweet.
            AppRouter.launchRecordSelector(this, 1110, 1)
            toggleMediaPanel(false)
        }
        // Caps input at 500 characters. showError may add the @ filter later, and the
        // cancelled-mention branch of onActivityResult saves and restores the whole filter list.
        mEditMessage.addInputFilter(InputFilter.LengthFilter(500))
        // Any edit first switches the layout to text mode. After the change, the send button shows
        // voice mode while the text is blank (only spaces and newlines) and message mode
        // otherwise. Example: typing a single space keeps voice mode on.
        mEditMessage.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                setTextModeActive(true)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (isBlankText(s)) {
                    setVoiceModeActive(true)
                } else {
                    setVoiceModeActive(false)
                }
            }
        })
        mEditMessage.isFocusable = true
        mEditMessage.isFocusableInTouchMode = true
        // When the keyboard appears, the unread count is clamped before jumping to the last item,
        // then the media panel closes, text mode turns on and the presenter drops its tip models.
        // Hiding the keyboard only turns text mode off. The returned listener is kept so onDestroy
        // can detach it.
        globalLayoutListener = KeyboardUtils.attachKeyboardListener(this, object : KeyboardUtils.KeyboardHeightListener {
            override fun onKeyboardShown(height: Int) {
                keyboardShown = true
                clampUnreadPlaceholder()
                scrollToBottom(false)
                toggleMediaPanel(false)
                setTextModeActive(true)
                (presenter() as ChatFunctionContract.Presenter).removeTipModels()
            }

            override fun onKeyboardHidden(height: Int) {
                keyboardShown = false
                setTextModeActive(false)
            }
        })
        // The panel's own visibility decides the direction, so this toggles between open and
        // closed.
        mMoreFunctionButton.setOnClickListener {
            if (mFunctionContainer.visibility == View.VISIBLE) {
                toggleMediaPanel(false)
            } else {
                toggleMediaPanel(true)
            }
        }

        // getLastVisiblePosition works only with a LinearLayoutManager, and scrollToPosition casts
        // to one, so this manager type must be kept.
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRvChat.layoutManager = linearLayoutManager
        mRvChat.adapter = mAdapter
        mRvChat.itemAnimator = com.quavarex.lego.util.b_2()
        // A last visible position of 0 is skipped. Any other position is passed with the adapter
        // data to markFamilyMessageRead.
        ivChatAt.setOnClickListener {
            var pos = getLastVisiblePosition()
            if (pos == 0) {
                // do nothing when on the top
            } else {
                (presenter() as ChatFunctionContract.Presenter).markFamilyMessageRead(mAdapter.data, pos)
            }
        }

        // Jumps smoothly to the newest item, hides this button at once and tells the presenter to
        // drop its tip models.
        ivChatNew.setOnClickListener {
            scrollToBottom(true)
            ivChatNew.visibility = View.INVISIBLE
            (presenter() as ChatFunctionContract.Presenter).removeTipModels()
        }
        // An upward scroll (dy < 0) with the keyboard up hides the keyboard. Each scroll cancels a
        // pending read check and does nothing more within 200 ms of a batch stamped by showCount
        // or hideAll. Otherwise, while the state is idle the check is debounced 300 ms; during a
        // drag or fling markRead runs at once. Example: a batch at t=1000 with scrolls at 1150
        // does nothing; an idle scroll at 1250 posts the check for about 1550.
        mRvChat.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Last state seen by onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
            private var scrollState = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0 && keyboardShown) {
                    KeyboardUtils.clearFocusAndHideKeyboard(mEditMessage)
                }
                handler.removeCallbacks(scrollCheckRunnable)
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastScrollTime < 200) {
                    return
                }
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) handler.postDelayed(scrollCheckRunnable, 300)
                else markRead()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
            }

        })
        initFunctionContainer()
    }

    /**
     * atBottom is computed first because updateScrollButton reads it. updateAtBadge clamps
     * unreadCount to the items below the last visible one before showing it.
     */
    private fun markRead() {
        atBottom = getLastVisiblePosition() == mAdapter.itemCount - 1
        reportReadPosition()
        updateAtBadge()
        updateScrollButton()
    }

    private fun reportReadPosition() {
        // Only position 0 is skipped. Any other value, including -1 from getLastVisiblePosition,
        // goes to restoreMessages with the adapter data.
        val lastVisiblePosition = getLastVisiblePosition()
        if (lastVisiblePosition != 0) {
            (presenter() as ChatFunctionContract.Presenter).restoreMessages(mAdapter.data, lastVisiblePosition)
        }
    }

    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so
     * scrollCheckRunnable runs on the UI thread.
     */
    val handler = Handler()
    /**
     * Repeats the 200 ms guard, because a new batch may have been stamped during the 300 ms delay.
     * It also skips a page that is no longer alive before touching views.
     */
    val scrollCheckRunnable = Runnable {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastScrollTime < 200) {
            return@Runnable
        }
        if (!ActivityHelper.isActivityAlive(this@ChatActivity)) {
            return@Runnable
        }
        markRead()
    }

    /**
     * The number of new messages waiting below the visible area. showCount sets it, hideAll raises
     * it through scrollByUnread, and clampUnreadPlaceholder caps it.
     */
    private var unreadCount = 0
    /**
     * Time of the last batch update. Scroll-driven read checks within 200 ms of it are ignored.
     */
    private var lastScrollTime = 0L
    /**
     * Set by the keyboard listener; the scroll listener hides the keyboard on upward scrolls only
     * while this is true.
     */
    private var keyboardShown = false

    private fun updateScrollButton() {
        // Reads the atBottom value from the last markRead: the new-message button shows whenever
        // the list is not at its end.
        if (!this.atBottom) {
            ivChatNew.visibility = View.VISIBLE
        } else {
            ivChatNew.visibility = View.INVISIBLE
        }
    }

    //endregion
    //region 刷新界面
    override fun showItems(models: List<Any>) {
        // The presenter may call from any thread, so adapter changes are posted to the UI thread.
        runOnUiThread {
            mAdapter.b(models)
        }
    }

    override fun showItem(model: Any?) {
        // A null model is ignored. Otherwise the whole list is redrawn; the model itself is not
        // read.
        if (model == null) return
        runOnUiThread {
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun setLoading(loading: Boolean) {
        // Posted like the other callbacks, since the presenter may report loading from a
        // background thread.
        runOnUiThread {
            mSwipeRefreshLayout.isRefreshing = loading
        }
    }

    override fun showTitle(title: String?) {
        runOnUiThread { mToolbar.title = title }
    }

    /**
     * Refills the input with the decoded text when data is non-empty, cursor at the end. For
     * non-private chats it also adds an input filter. Inserting exactly "@" in a cached group
     * launches member selection with request 1113 and drops the character by returning an empty
     * string. Otherwise the filter returns null, which keeps the input as typed.
     */
    override fun showError(data: String?) {
        runOnUiThread {
            if (!data.isNullOrEmpty()) {
                mEditMessage.setText(HashTagUtils.decodeText(data))
                mEditMessage.setSelection(mEditMessage.length())
            }
            val chatTupe = intent.getStringExtra("chatType")
            // Uses the same chatType string comparison as handleIntent; the intent is read at call
            // time, so a chat switched by onNewIntent is covered.
            val isPrivate = chatTupe == Conversation.ConversationType.PRIVATE.value.toString()

            if (!isPrivate) {
                mEditMessage.addInputFilter(InputFilter { source, start, end, dest, dstart, dend ->
                    return@InputFilter if ("@" == source.toString()) {
                        val group = ChatInfoCache.getInstance().getCachedGroup(intent.getStringExtra("targetId"))
                        if (group != null) {
                            SelectGroupMemberActivity.launch(this@ChatActivity, group, 1113)
                            ""
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                })
            }
        }
    }

    override fun scrollToBottom(smooth: Boolean) {
        // Posted so it runs after pending layout. An empty adapter gives index -1 and returns. In
        // smooth mode, more than 20 items between the last visible item and the end jump
        // instantly. Example: last visible 10 and end 40 is a gap of 30, so it jumps; last visible
        // 25 is a gap of 15, so it scrolls smoothly.
        mRvChat.post {
            val i = mAdapter.itemCount - 1
            if (i <= -1) return@post
            if (smooth) {
                if (i - getLastVisiblePosition() > 20) {
                    mRvChat.scrollToPosition(i)
                } else {
                    mRvChat.smoothScrollToPosition(i)
                }
            } else {
                mRvChat.scrollToPosition(i)
            }
        }
    }

    /**
     * Places the item 100dp below the top of the list after pending layout. The cast requires the
     * LinearLayoutManager set in initListeners.
     */
    fun scrollToPosition(position: Int, smooth: Boolean) {
        mRvChat.post {
            (mRvChat.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, ResourceUtils.dp2px(100))
        }
    }

    /**
     * Stores the count and stamps lastScrollTime, so scroll events for the next 200 ms are
     * ignored. markRead then runs after 210 ms, just past that window, and clamps and shows the
     * count against the settled layout.
     */
    override fun showCount(count: Int) {
        //记录批量添加数据前后的时间
        unreadCount = count
        val currentTime = System.currentTimeMillis()
        lastScrollTime = currentTime
        mRvChat.postDelayed({
            markRead()
        }, 210)
    }

    /**
     * 未读数量显示器
     */
    private fun updateAtBadge() {
        // Clamped first, so the badge never shows more than the number of items below the visible
        // ones. A count of zero hides it with GONE.
        clampUnreadPlaceholder()
        if (unreadCount > 0) {
            tvChatNewNum.visibility = View.VISIBLE
            tvChatNewNum.text = "${unreadCount}"
        } else {
            tvChatNewNum.visibility = View.GONE
        }
    }

    private fun clampUnreadPlaceholder() {
        // Caps the count at the number of items after the last visible one. Example: 50 items with
        // last visible 44 allows at most 5, so 8 becomes 5. A last visible position of -1 leaves
        // the cap at itemCount.
        unreadCount = Math.min(unreadCount, mAdapter.itemCount - (getLastVisiblePosition() + 1))
    }

    private fun scrollByUnread(it: Int) {
        // Adds it to the current count and reruns showCount, which stamps the time again and
        // schedules another markRead 210 ms later.
        showCount(unreadCount + it)
    }

    override fun showItemState(model: Any?, smooth: Boolean) {
        // indexOf gives -1 when the model is not in the adapter data; that value is passed on
        // unchanged.
        scrollToPosition(mAdapter.data.indexOf(model), smooth)
    }

    /**
     * Stamps the batch time, then after 210 ms adds one to the unread count and rereads positions.
     * Right away, it follows to the end only if the last markRead found the list at the bottom;
     * atBottom is not recomputed here.
     */
    override fun hideAll() {
        val currentTime = System.currentTimeMillis()
        lastScrollTime = currentTime
        mRvChat.postDelayed({
            scrollByUnread(1)
            markRead()
        }, 210)
        if (atBottom) {
            scrollToBottom(true)
        }

    }

    private fun getLastVisiblePosition(): Int {
        // Returns -1 for any other layout manager or none at all. findLastVisibleItemPosition also
        // gives NO_POSITION (-1) when nothing is visible.
        val layoutManager = mRvChat.layoutManager
        if (layoutManager != null && layoutManager is LinearLayoutManager) {
            return layoutManager.findLastVisibleItemPosition()
        }
        return -1
    }

    override fun onLoadingStart() {
        // While loading, the keyboard and media panel are closed and the info button is hidden
        // until onLoadingEnd shows it again.
        super.onLoadingStart()
        KeyboardUtils.clearFocusAndHideKeyboard(mEditMessage)
        toggleMediaPanel(false)
        mIvInfo.visibility = View.GONE
    }

    override fun onLoadingEnd() {
        super.onLoadingEnd()
        mIvInfo.visibility = View.VISIBLE
    }

    //endregion
    override fun refresh() {
        // Refreshing this page closes it.
        finish()
    }

    /**
     * Null until the first send in this page, then true. finish consumes it once and sets it to
     * false.
     */
    private var firstInput: Boolean? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    override fun finish() {
        // The recorder is always released before closing. After a first send, the real finish is
        // handed to ChatFinishEvent.send as a runnable and firstInput becomes false, so a second
        // finish call goes straight through.
        mRecordView.release()
        if (firstInput == true) {
            firstInput = false
            ChatFinishEvent.send(Runnable {
                super.finish()
            }, 0)
        } else {
            super.finish()
        }
    }

    override fun onDestroy() {
        // Resets the once-per-page show flags, detaches both keyboard helpers and hides the
        // keyboard before the base teardown.
        familyButtonClicked = false
        homeButtonClicked = false
        liveButtonClicked = false
        keyboardHelper?.detach()
        globalLayoutListener?.let {
            KeyboardUtils.detachKeyboardListener(this, it)
        }
        KeyboardUtils.hideKeyboard(this)
        if (weakRef?.get() === this) weakRef = null
        super.onDestroy()
    }

    /**
     * Status View2.first shows the normal input. Any other status hides it and wires the stranger
     * layout: the right button passes this status to onFunctionSelected, and the left button calls
     * onDetached. The stranger layout's send button type is set for every status.
     */
    override fun showStatus(status: Int) {
        if (status == ChatFunctionContract.View2.first) {
            mSendMessageContainer.visibility = View.VISIBLE
        } else {
            mSendMessageContainer.visibility = View.GONE
            // 设置右侧按钮点击事件
            mStrangerSendContainer.setRightClickListener(View.OnClickListener {
                (presenter() as ChatFunctionContract.Presenter).onFunctionSelected(status)
            })
            mStrangerSendContainer.setLeftClickListener(View.OnClickListener {
                (presenter() as ChatFunctionContract.Presenter).onDetached()
            })
        }
        mStrangerSendContainer.setSendButtonType(status)
    }

    /**
     * These flags make trackButtonClick log each button type's show event at most once per page
     * instance; onDestroy resets them.
     */
    private var homeButtonClicked = false
    private var familyButtonClicked = false
    private var liveButtonClicked = false
    /**
     * Kept so the guide popup's send button can send it through sendMessage(false).
     */
    private var guideText: String? = null

    /**
     * Reused for every text measurement in adjustButtonWidths; its text size is set before each
     * measurement.
     */
    private val paint = Paint()

    private val homeButtonKey = "home_btn"
    private val partyButtonKey = "party_btn"
    private val liveButtonKey = "live_btn"
    private val numKey = "num"

    /**
     * Logs a show event through recordShow only while the type's flag is false, then sets the
     * flag. Party and live events carry position under num. Types other than the three keys log
     * nothing. fillButtons also calls this as each button is inflated.
     */
    private fun trackButtonClick(buttonType: String, position: Int = 0) {
        if (buttonType == homeButtonKey && !homeButtonClicked) {
            EventLogger.get().recordShow(getChatTag(), buttonType, null, null)
            homeButtonClicked = true
        } else if (buttonType == partyButtonKey && !familyButtonClicked) {
            val paramsMap = HashMap<String, Any>()
            paramsMap[numKey] = position
            EventLogger.get().recordShow(getChatTag(), buttonType, null, paramsMap)
            familyButtonClicked = true
        } else if (buttonType == liveButtonKey && !liveButtonClicked) {
            val paramsMap = HashMap<String, Any>()
            paramsMap[numKey] = position
            EventLogger.get().recordShow(getChatTag(), buttonType, null, paramsMap)
            liveButtonClicked = true
        }
    }

    /**
     * Logs a plain record on every call, with no once-only check. Party and live events carry
     * position under num; unknown types log nothing.
     */
    private fun trackButtonExpose(buttonType: String, position: Int = 0) {
        if (buttonType == homeButtonKey) {
            EventLogger.get().record(getChatTag(), buttonType, null, null)
        } else if (buttonType == partyButtonKey) {
            val paramsMap = HashMap<String, Any>()
            paramsMap[numKey] = position
            EventLogger.get().record(getChatTag(), buttonType, null, paramsMap)
        } else if (buttonType == liveButtonKey) {
            val paramsMap = HashMap<String, Any>()
            paramsMap[numKey] = position
            EventLogger.get().record(getChatTag(), buttonType, null, paramsMap)
        }
    }

    override fun showGuideText(model: FamilyChatTextBean, familyId: String) {
        // A null guide text shows nothing and leaves the previous guideText in place.
        val text = model.guideText
        if (text != null) {
            guideText = text
            showGuide(text, familyId)
        }
    }

    private fun showGuide(text: String, familyId: String) {
        // Skips a destroyed activity before touching preferences or showing the popup.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        // The family is marked in preferences before the popup appears.
        UserPreferences.instance.hideChatPop(familyId)
        EventLogger.get().recordShow(getChatTag(), "talk_button", null, null)
        val (contentView, popupWindow) = createGuidePopup(mSendMessageContainer, text)
        // Dismissed automatically after 10 seconds. The timer is observed on the main thread
        // because dismiss touches views, and it is registered through addDisposable.
        addDisposable(Observable.timer(10L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { popupWindow.dismiss() })
    }

    private fun createGuidePopup(anchor: LinearLayout, text: String): Pair<View, PopupWindow> {
        // Width is the screen width minus 24dp. The last constructor argument makes the popup
        // focusable.
        val contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_chat_guide, null)
        val btnSend = contentView.findViewById<Button>(R.id.btn_send)
        val tvText = contentView.findViewById<TextView>(R.id.tv_text)
        tvText.text = text
        val popupWindow = PopupWindow(contentView, ScreenUtils.getScreenWidth() - ResourceUtils.dp2px(24),
                ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // The popup's button sends the stored guide text, without parsing mentions, and then
        // closes the popup.
        btnSend.setOnClickListener {
            EventLogger.get().record(getChatTag(), "talk_button", null, null)
            sendMessage(false)
            popupWindow.dismiss()
        }
        popupWindow.isTouchable = true
        // A transparent background drawable set on the popup window.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        val offset = calculatePopupOffset(anchor, contentView)
        // The negative y offset lifts the popup above the anchor instead of dropping it below.
        popupWindow.showAsDropDown(anchor, offset[0], -offset[1])
        popupWindow.setOnDismissListener { }
        return Pair(contentView, popupWindow)
    }

    /**
     * measure(0, 0) asks for the natural size while the view is still unattached. y is content
     * height plus anchor height plus 15dp, which leaves the popup's bottom 15dp above the anchor's
     * top. Example at 3x density: content 120px and anchor 150px give 120 + 150 + 45 = 315px. x is
     * 12dp, matching half the 24dp cut from the width.
     */
    private fun calculatePopupOffset(anchor: View, contentView: View): IntArray {
        val offset = IntArray(2)
        anchor.getLocationOnScreen(IntArray(2))
        contentView.measure(0, 0)
        val contentHeight = contentView.measuredHeight
        offset[0] = ResourceUtils.dp2px(12)
        offset[1] = contentHeight + anchor.height + ResourceUtils.dp2px(15)
        return offset
    }

    /**
     * A null model hides the ktv, live and item containers. Otherwise widths are fixed first, then
     * the items and both custom buttons are filled.
     */
    override fun showGroupChatButton(model: GroupChatButtonBean?, enableGift: Boolean) {
        if (model == null) {
            mChatKtvButtonLayout.visibility = View.GONE
            mChatLiveButtonLayout.visibility = View.GONE
            mChatButtonContainer.visibility = View.GONE
        } else {
            adjustButtonWidths(model)
            fillButtons(model)
            bindLiveButton(model, enableGift)
            bindKtvButton(model, enableGift)
        }
    }

    /**
     * Measures each labelled item, and the ktv and live buttons, at the text_size_13 dimension
     * plus 42dp of padding. A ktv or live button that has both imgs and an icon counts as a fixed
     * 80dp. The widest entry wins, and the root and both custom buttons get that width plus 7dp.
     * Example at 3x density: a 150px label plus 126px padding is 276px, set as 297px. With nothing
     * to measure, the widths stay as they are.
     */
    private fun adjustButtonWidths(model: GroupChatButtonBean) {
        val widths = ArrayList<Float>()
        val textPadding = DensityUtils.dip2px(42f)
        paint.textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
        model.items?.forEach {
            if (it.text != null) {
                widths.add(paint.measureText(it.text) + textPadding)
            }
        }
        model.ktvButton?.let {
            if (!it.imgs.isNullOrEmpty()) {
                if (!it.icon.isNullOrEmpty()) {
                    widths.add(DensityUtils.dip2px(80f).toFloat())
                } else {
                    paint.textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
                    widths.add(paint.measureText(it.text) + textPadding)
                }
            } else {
                paint.textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
                widths.add(paint.measureText(it.text) + textPadding)
            }
        }
        model.liveButton?.let {
            if (!it.imgs.isNullOrEmpty()) {
                if (!it.icon.isNullOrEmpty()) {
                    widths.add(DensityUtils.dip2px(80f).toFloat())
                } else {
                    paint.textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
                    widths.add(paint.measureText(it.text) + textPadding)
                }
            } else {
                paint.textSize = ResourceUtils.getDimension(R.dimen.text_size_13)
                widths.add(paint.measureText(it.text) + textPadding)
            }
        }
        var maxWidth = 0f
        widths.forEach {
            if (it > maxWidth) {
                maxWidth = it
            }
        }
        if (maxWidth != 0f) {
            val width = maxWidth.toInt()
            mButtonsRootView.setWidth(DensityUtils.dip2px(1f) + width + DensityUtils.dip2px(6f))
            mChatKtvButtonLayout.setWidth(DensityUtils.dip2px(1f) + width + DensityUtils.dip2px(6f))
            mChatLiveButtonLayout.setWidth(width + DensityUtils.dip2px(1f) + DensityUtils.dip2px(6f))
        }
    }

    private fun fillButtons(model: GroupChatButtonBean) {
        // Rebuilt from scratch on every call. Each button's tag holds its deeplink. A tap logs the
        // expose event and opens the deeplink through UrlRouter.
        mChatButtonContainer.removeAllViews()
        if (model.items.isNullOrEmpty()) {
            mChatButtonContainer.visibility = View.GONE
        } else {
            mChatButtonContainer.visibility = View.VISIBLE
            model.items!!.forEach { buttonItem ->
                val buttonLayout = LayoutInflater.from(applicationContext).inflate(R.layout.view_group_chat_button, mChatButtonContainer, false)
                buttonLayout.tag = buttonItem.deeplink
                val icon = buttonLayout.findViewById<ImageView>(R.id.iv_button)
                val dot = buttonLayout.findViewById<ImageView>(R.id.item_dot)
                val text = buttonLayout.findViewById<TextView>(R.id.tv_button)
                ImageLoader2.with(this).load(buttonItem.icon).dontAnimate().centerCrop().placeholder(R.drawable.family_place_holder).into(icon)
                text.text = buttonItem.text
                buttonLayout.setOnClickListener {
                    buttonItem.type?.let { type ->
                        trackButtonExpose(type)
                    }
                    UrlRouter.openUrl(this, buttonItem.deeplink)
                }
                // Logged at inflate time; trackButtonClick's flags keep this to once per type per
                // page.
                buttonItem.type?.let {
                    trackButtonClick(it)
                }
                mChatButtonContainer.addView(buttonLayout)
            }
        }
    }

    private fun bindKtvButton(model: GroupChatButtonBean, enableGift: Boolean) {
        // A missing ktv button is hidden; a present one is bound with this activity as its click
        // listener.
        if (model.ktvButton == null) {
            mChatKtvButtonLayout.visibility = View.GONE
        } else {
            mChatKtvButtonLayout.bind(model.ktvButton!!, this, enableGift)
        }
    }

    private fun bindLiveButton(model: GroupChatButtonBean, enableGift: Boolean) {
        // A missing live button is hidden; a present one is bound with this activity as its click
        // listener.
        if (model.liveButton == null) {
            mChatLiveButtonLayout.visibility = View.GONE
        } else {
            mChatLiveButtonLayout.bind(model.liveButton!!, this, enableGift)
        }
    }

    /**
     * Logs an expose event when a type is given, then asks the presenter to reload the buttons for
     * the cached group, passing false. Party opens the family dialog for that group id. Live opens
     * the live dialog with the intent's familyId, or else the profile's familyId.
     */
    override fun showButtonState(type: String?, position: Int) {
        if (type != null) {
            trackButtonExpose(type, position)
        }
        val groupDetailBean = ChatInfoCache.getInstance().getGroupInfo(targetId)
        if (groupDetailBean != null && groupDetailBean.id != null) {
            (presenter() as ChatFunctionContract.Presenter).requestGroupChatButtons2(groupDetailBean.id!!, false)
        }
        if (type == partyButtonKey) {
            val groupDetailBean = ChatInfoCache.getInstance().getGroupInfo(targetId)
            if (groupDetailBean != null && groupDetailBean.id != null) {
                FamilyService.showFamilyDialog(supportFragmentManager, groupDetailBean.id!!)
            }
        } else if (type == liveButtonKey) {
            if (familyId != null) {
                ChatGroupLiveDialog.show(supportFragmentManager, familyId!!)
            } else if (!targetProfile?.familyId.isNullOrEmpty()) {
                ChatGroupLiveDialog.show(supportFragmentManager, targetProfile?.familyId!!)
            }
        }
    }

    override fun onButtonClicked(buttonType: String, position: Int) {
        // Clicks reported by a ChatCustomButtonView go through the once-only show logging.
        trackButtonClick(buttonType, position)
    }

    //region 媒体库
    private fun initFunctionContainer() {
        // Builds the media panel. The click listener maps type 1 to the gallery and type 2 to the
        // camera, keeping takePhoto's return value in profileBeanJson for sendProfile. Type 3
        // starts the camera with request 1112 and type 4 the record selector with request 1111;
        // both close the panel.
        val legoAdapter = com.quavarex.lego.c_2()
        val functionClickListener = object : ChatFunctionComponent.OnFunctionClickListener {
            override fun onItemClick(type: Int) {
                when (type) {
                    1 -> ImagePickUtils.pickImageFromGallery(this@ChatActivity)
                    2 -> profileBeanJson = ImagePickUtils.takePhoto(this@ChatActivity)
                    3 -> {
                        KtvFragmentProvider.startCamera(this@ChatActivity, 1112)
                        toggleMediaPanel(false)
                    }
                    4 -> {
                        AppRouter.launchRecordSelector(this@ChatActivity, 1111, 2)
                        toggleMediaPanel(false)
                    }
                }
            }
        }
        legoAdapter.a(ChatFunctionComponent(functionClickListener))
        mFunctionContainer.adapter = legoAdapter
        // Four items per row.
        mFunctionContainer.layoutManager = GridLayoutManager(this, 4)
        val models = ArrayList<Any>()
        models.add(ChatFunctionComponent.Model(1,
                FileUriUtils.getResourceUri(this, R.drawable.chatlib_ic_send_photo).toString(),
                ResourceUtils.getString(R.string.chatlib_text_send_photo)))
        models.add(ChatFunctionComponent.Model(2,
                FileUriUtils.getResourceUri(this, R.drawable.chatlib_ic_take_photo).toString(),
                ResourceUtils.getString(R.string.chatlib_text_take_photo)))
        legoAdapter.b(models)
    }

    //endregion
    //region 生命周期
    override fun onPause() {
        // Any recording in progress is stopped. The input is encoded and saved as a draft, and the
        // keyboard is hidden, before the base pause runs.
        mRecordView.stopRecording(false)
        (presenter() as ChatFunctionContract.Presenter).saveDraft(HashTagUtils.encodeText(mEditMessage.editableText))
        KeyboardUtils.clearFocusAndHideKeyboard(mEditMessage)
        super.onPause()
    }

    /**
     * A data refresh only reloads the chat user through the presenter.
     */
    override fun onRefreshData() {
        (presenter() as ChatFunctionContract.Presenter).refreshChatUser()
    }

    /**
     * setIntent makes later intent reads in showError see the new chat. The input is cleared
     * before handling, so the previous chat's text does not carry over.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        mEditMessage.setText("")
        handleIntent(intent)
    }

    /**
     * A null intent closes the page. Private chats hide the buttons and task entry, and so do
     * groups without any familyId. Other groups show both, with the red dot when the last task
     * page visit is not today. With no targetId but a familyId, this page joins the family chat
     * instead of opening one; otherwise the presenter receives the intent.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
        } else {
            targetId = intent.getStringExtra("targetId")
            familyId = intent.getStringExtra("familyId")
            targetProfile = intent.getParcelableExtra("CHAT_TARGET_PROFILE_BEAN")
            val chatTupe = intent.getStringExtra("chatType")
            val isPrivate = chatTupe == Conversation.ConversationType.PRIVATE.value.toString()
            if (isPrivate) {
                mButtonsRootView.visibility = View.GONE
                mLayoutTask.visibility = View.GONE
            } else {
                if (targetProfile?.familyId.isNullOrEmpty() && familyId.isNullOrEmpty()) {
                    mButtonsRootView.visibility = View.GONE
                    mLayoutTask.visibility = View.GONE
                } else {
                    mButtonsRootView.visibility = View.VISIBLE
                    mLayoutTask.visibility = View.VISIBLE
                    if (!TimeUtils.isSameDay(System.currentTimeMillis(), UserPreferences.lastTaskPageVisitTime)
                            && !TimeUtils.isSameDay(System.currentTimeMillis(), UserPreferences.lastTaskPageVisitTime)) {
                        // 不是当天，显示小红点
                        mIvTaskDot.visibility = View.VISIBLE
                    } else {
                        mIvTaskDot.visibility = View.GONE
                    }
                }
            }
            // The family id goes to the join request as an Int. Example: familyId "42" with no
            // targetId sends FamilyChatJoin(42).
            if (targetId.isNullOrEmpty() && !familyId.isNullOrEmpty()) {
                mSTProgress.show()
                ChatApiHolder.API
                        .requestJoinFamilyChat(FamilyChatJoin(familyId?.toInt()))
                        .compose(RxUtils.applySchedulers())
                        .subscribe(object : ApiSubscriber<FamilyChatGroup>() {
                            override fun showError(errorCode: Int, error: String?) {
                            }

                            // On success, onJoinSuccess opens the joined chat by deep link.
                            override fun onSuccess(model: FamilyChatGroup) {
                                model.let {
                                    onJoinSuccess(it)
                                }
                            }

                            // Dismisses the progress and closes this page. The joined chat is
                            // reached only through the deep link opened in onSuccess.
                            override fun onFinish() {
                                mSTProgress.dismiss()
                                finish()
                            }

                            override fun onNetworkError() {
                            }
                        })
            } else {
                (presenter() as ChatFunctionContract.Presenter).setIntent(intent)
            }
        }
    }

    private fun onJoinSuccess(it: FamilyChatGroup) {
        // Both the group id and familyId are needed to build the deep link. The app context opens
        // the link, since this page finishes in onFinish.
        if (it.groupId != null && familyId != null) {
            UrlRouter.openUrl(App.INSTANCE, DeepLinks.getFamilyChatUrl(2, it.groupId!!, familyId!!))
        }
    }

    /**
     * With RESULT_OK: 1 sends a picked image, 2 the photo taken, 1110 a shared post or recording,
     * 1111 a recording, 1112 a share, and 1113 inserts the chosen mention. For a cancelled 1113,
     * the "@" that showError's filter dropped is put back, and the keyboard reopens after 200ms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> handleUri(data)
                2 -> sendProfile()
                1110 -> handleTweet(data)
                1111 -> handleRecording(data)
                1112 -> handleShare(data)
                1113 -> {
                    RichTextUtils.insertMention(mEditMessage, data?.getStringExtra("name"), data?.getStringExtra("id") ?: "")
                    mEditMessage.postDelayed({ KeyboardUtils.showKeyboard(mEditMessage) }, 200)
                }
            }
        } else if (requestCode == 1113) {
            mEditMessage.run {
                // Filters are cleared while inserting, so the @ filter does not launch member
                // selection again, and are restored afterwards. A missing selection (-1) is
                // clamped to position 0.
                val filters = filters
                setFilters(arrayOf())
                text?.insert(selectionStart.coerceAtLeast(0), "@")
                setFilters(filters)
                postDelayed({
                    if (!ActivityHelper.isActivityAlive(this@ChatActivity)) {
                        return@postDelayed
                    }
                    KeyboardUtils.showKeyboard(mEditMessage)
                }, 200)
            }
        }
    }

    private fun sendProfile() {
        (presenter() as ChatFunctionContract.Presenter).sendImage(profileBeanJson)
    }

    /**
     * Google Photos URIs are copied to a file asynchronously behind the progress dialog, and the
     * copy's path is sent. Other URIs are resolved to a path at once, and an empty path sends
     * nothing. A missing URI does nothing.
     */
    private fun handleUri(data: Intent?) {
        if (data != null && data.data != null) {
            val uri = data.data
            if (ImagePickUtils.isGooglePhotosUri(uri)) {
                val observable = ImagePickUtils.copyUriToFileAsync(uri!!)
                val disposable = object : DisposableObserver<String>() {
                    override fun onComplete() {
                        mSTProgress.dismiss()
                    }

                    override fun onError(e: Throwable) {
                        mSTProgress.dismiss()
                    }

                    override fun onNext(t: String) {
                        (presenter() as ChatFunctionContract.Presenter).sendImage(t)
                    }
                }
                mSTProgress.show()
                observable.compose(RxUtils.applySchedulers()).subscribe(disposable)
                addDisposable(disposable)
            } else {
                val filePath = ImagePickUtils.getPathFromUri(uri)
                if (!filePath.isNullOrEmpty()) {
                    (presenter() as ChatFunctionContract.Presenter).sendImage(filePath!!)
                }
            }
        }
    }

    private fun handleTweet(data: Intent?) {
        if (data != null) {
            val tweetBean: ChatShareBean? = data.getParcelableExtra("extra_message_type_tweet")
            val recordingBean: ChatRecordingBean? = data.getParcelableExtra("extra_message_type_recording")
            // When both extras are present, the shared post wins and the recording is ignored.
            if (tweetBean != null) {
                (presenter() as ChatFunctionContract.Presenter).sendSharePost(tweetBean)
            } else if (recordingBean != null) {
                (presenter() as ChatFunctionContract.Presenter).sendRecording(recordingBean)
            }
        }
    }

    private fun handleRecording(data: Intent?) {
        if (data != null) {
            val extra = data.getParcelableExtra<Parcelable>("extra_message_type_recording")
            if (extra is ChatRecordingBean) {
                // Recordings from request 1111 are marked with type 2 before sending; any extra
                // that is not a ChatRecordingBean is ignored.
                extra.recordingType = 2
                (presenter() as ChatFunctionContract.Presenter).sendRecording(extra)
            }
        }
    }

    private fun handleShare(data: Intent?) {
        if (data != null) {
            val extra = data.getParcelableExtra<Parcelable>("key_chat_share_bean")
            // Any extra that is not a ChatShareBean is ignored.
            if (extra is ChatShareBean) {
                (presenter() as ChatFunctionContract.Presenter).sendCustomShare(extra)
            }
        }
    }

    //endregion
    //region 输入框、媒体库
    private fun isBlankText(text: CharSequence?): Boolean {
        // Only spaces and newlines are stripped, so a tab counts as content. Example: " \n " is
        // blank, and "\t" is not.
        return (TextUtils.isEmpty(text) || text!!.toString().replace(" ", "").replace("\n", "").isEmpty())
    }

    /**
     * Does nothing when the panel is already in the requested state. Opening hides the keyboard
     * and turns the more button from 0 to 45 degrees; closing turns it back. fillAfter keeps the
     * final angle.
     */
    private fun toggleMediaPanel(show: Boolean) {
        if (show) {
            if (mFunctionContainer.visibility != View.VISIBLE) {
                mFunctionContainer.visibility = View.VISIBLE
                KeyboardUtils.hideKeyboard(this)
                val rotateAnimation = RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                rotateAnimation.duration = 300
                rotateAnimation.fillAfter = true
                mMoreFunctionButton.startAnimation(rotateAnimation)
            }
        } else {
            if (mFunctionContainer.visibility == View.VISIBLE) {
                mFunctionContainer.visibility = View.GONE
                val rotateAnimation = RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
                rotateAnimation.duration = 300
                rotateAnimation.fillAfter = true
                mMoreFunctionButton.startAnimation(rotateAnimation)
            }
        }
    }

    private fun setVoiceModeActive(voiceMode: Boolean) {
        mAnimSendBtn.setVoiceModeActive(voiceMode)
    }

    private fun setTextModeActive(textMode: Boolean) {
        // Returns early when the mode is unchanged. The post button is hidden in both modes. Text
        // mode shows the more button and hides the function button; the other mode does the
        // reverse. clearAnimation drops the 45-degree angle kept by toggleMediaPanel.
        if (voiceMode == textMode) return
        voiceMode = textMode
        if (voiceMode) {
            mPostButton.visibility = View.GONE
            mMoreFunctionButton.clearAnimation()
            mMoreFunctionButton.visibility = View.GONE
            mMoreButton.visibility = View.VISIBLE
        } else {
            mPostButton.visibility = View.GONE
            mMoreFunctionButton.clearAnimation()
            mMoreFunctionButton.visibility = View.VISIBLE
            mMoreButton.visibility = View.GONE
        }
    }

    /**
     * With shouldParse, the input is encoded as the suffix, mention spans become AtTags, the raw
     * text is the content, and the input is cleared. Without it, the guide text is sent with no
     * suffix or mentions, and the input is left untouched.
     */
    private fun sendMessage(shouldParse: Boolean) {
        val ats = ArrayList<AtTag>()
        val suffix: String? = if (shouldParse) HashTagUtils.encodeText(mEditMessage.editableText) else null
        val content: String
        if (shouldParse) {
            val spans = mEditMessage.text?.getSpans(0, mEditMessage.length(), RichTextUtils.MentionSpan::class.java).orEmpty()
            for (span in spans) ats.add(AtTag(span.name, span.userId))
            content = mEditMessage.text.toString()
            mEditMessage.setText("")
        } else {
            content = guideText ?: ""
        }
        // Only the first send sets this, so finish can run its one-time deferred path.
        if (firstInput == null) firstInput = true
        (presenter() as ChatFunctionContract.Presenter).sendText(content, ats, suffix)
    }

    //endregion
    fun getChatTag(): String {
        // The same tag is passed to every EventLogger call in this activity.
        return "chat_conversation"
    }
}
