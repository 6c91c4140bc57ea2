/*
 * Screen for picking users to start a conversation. The search box, the create button and
 * scrolling near the list end all forward to the presenter, which is cast to GroupEditPresenter.
 * The presenter reports back through showAvatars, showSearchResults, addAvatar, setActionEnabled
 * and the text setters. onCreate sets the layout and wires the views before passing the intent to
 * the presenter and starting it, so the views and the disabled button exist before any callback.
 */
package com.lorrenia.chatlib.create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.LegoAdapter
import com.quavarex.lego.util.b_2
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.base.BaseChatActivity
import com.lorrenia.chatlib.group.edit.GroupEditContract.GroupEditPresenter
import com.lorrenia.chatlib.group.edit.GroupEditContract.GroupEditView
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.common.view.STProgress
import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ThreadUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.keyboard.KeyboardUtils
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean

class CreateConversationActivity : BaseChatActivity(), CreateConversationView, GroupEditView {

    /**
     * Left empty; all setup happens in onCreate.
     */
    override fun onPrepare() {
        // do nothing
    }

    private val mToolbar by bindView<Toolbar>(R.id.toolbar)
    private val mContentContainer by bindView<ContentContainer>(R.id.content_container)
    private val mAvatarContainer by bindView<RecyclerView>(R.id.avatar_container)
    private val mList by bindView<RecyclerView>(R.id.contentcontainer_content)
    private val mSearchIcon by bindView<ImageView>(R.id.search_icon)
    private val mSearchEdit by bindView<EditText>(R.id.edit_search)
    private val mActionBtn by bindView<TextView>(R.id.btn_create)
    /**
     * Adapter for the horizontal strip of picked users' avatars; mAdapter fills the vertical
     * search-result list.
     */
    private val mAvatarAdapter by lazy { CreateConversationAdapter(this) }
    private val mAdapter: LegoAdapter by lazy { ChatUserListAdapter() }
    private val mProgressBarUtil by lazy { STProgress(this) }

    /**
     * Returns the instance from newPresenter, whose declared type is GroupEditPresenter, so the
     * casts to GroupEditPresenter elsewhere in this class hold.
     */
    override fun createPresenter(): BasePresenter<*> {
        return newPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chatlib_activity_create_conversation)
        // Must run after setContentView so the bound views can be found, and before start so the
        // presenter calls back into ready views.
        initViews()
        (presenter() as GroupEditPresenter).apply {
            setIntent(intent)
            start()
        }
    }

    private fun initViews() {
        mToolbar.setNavigationOnClickListener { onBackPressed() }
        mContentContainer.setEmptyViewMsg(ResourceUtils.getString(R.string.chatlib_no_search_result))
        mActionBtn.setOnClickListener { (presenter() as GroupEditPresenter).createConversation() }

        mList.apply {
            layoutManager = LinearLayoutManager(this@CreateConversationActivity, RecyclerView.VERTICAL, false)
            adapter = mAdapter
            itemAnimator = b_2()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Runs on every scroll callback, in either direction. With 20 items and last
                // visible position 17, 20 <= 17 + 3, so loadMore is requested; each further scroll
                // event in that zone requests it again.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    (mList.layoutManager as LinearLayoutManager).let { manager ->
                        // load more when the last visible item is within three of the end
                        if (manager.itemCount <= manager.findLastVisibleItemPosition() + 3) {
                            (presenter() as GroupEditPresenter).loadMore()
                        }
                    }
                }
            })
        }

        mAvatarContainer.apply {
            layoutManager = LinearLayoutManager(this@CreateConversationActivity, RecyclerView.HORIZONTAL, false)
            adapter = mAvatarAdapter
            itemAnimator = b_2()
        }

        mSearchEdit.addTextChangedListener(object : TextWatcher {
            // Every edit goes to the presenter, including the reset to empty text done by
            // clearSearchText.
            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                (presenter() as GroupEditPresenter).onSearchTextChanged(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // On the keyboard's search action, empty text returns false, so the event is not consumed.
        // Otherwise the query is submitted, the keyboard is hidden and true marks the action as
        // handled.
        mSearchEdit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mSearchEdit.text.isNullOrEmpty()) {
                    return@setOnEditorActionListener false
                }

                (presenter() as GroupEditPresenter).onSearchSubmitted(mSearchEdit.text.toString())

                KeyboardUtils.hideKeyboard(this)
                true
            } else false
        }

        // The create button starts disabled, at half opacity, until the presenter enables it.
        setActionEnabled(false)
    }

    /**
     * A null query is ignored and never reaches the presenter.
     */
    override fun searchFor(query: String?) {
        if (query != null)
            (presenter() as GroupEditPresenter).search(query)
    }

    fun newPresenter(): GroupEditPresenter {
        return CreateConversationPresenter()
    }

    /**
     * Runs on the UI thread. The search icon shows only while no avatar is picked. For a non-empty
     * list, the strip scrolls to the last model, so the newest pick is in view.
     */
    override fun showAvatars(models: List<Any>) {
        runOnUiThread {
            if (models.isEmpty()) {
                mSearchIcon.visibility = View.VISIBLE
            } else {
                mSearchIcon.visibility = View.GONE
            }
            mAvatarAdapter.b(models)
            if (models.isNotEmpty()) {
                mAvatarContainer.scrollToPosition(models.size - 1)
            }
        }
    }

    /**
     * The list update is posted to the UI thread. The switch between the empty view (message set
     * in initViews) and the content view runs 200 ms later through ThreadUtils.
     */
    override fun showSearchResults(models: List<Any>) {
        runOnUiThread { mAdapter.b(models) }
        ThreadUtils.postDelayed(object : Runnable {
            override fun run() {
                if (models.isEmpty()) {
                    mContentContainer.showEmpty()
                } else {
                    mContentContainer.showContent()
                }
            }
        }, 200)
    }

    /**
     * A null avatar is ignored.
     */
    override fun addAvatar(avatar: Any?) {
        if (avatar != null)
            mAvatarAdapter.a(avatar)
    }

    // region implements
    override fun asContext(): Context = this

    override fun setProgressVisible(visible: Boolean) {
        if (visible) {
            mProgressBarUtil.show()
        } else {
            mProgressBarUtil.hide()
        }
    }

    override fun setActionEnabled(enabled: Boolean) {
        mActionBtn.isEnabled = enabled
        if (enabled) {
            mActionBtn.alpha = 1f
        } else {
            mActionBtn.alpha = 0.5f
        }
    }

    /**
     * The reset happens only when text is present, because setText triggers the text watcher and
     * would otherwise send a needless empty search to the presenter.
     */
    override fun clearSearchText() {
        if (mSearchEdit.editableText?.isNotEmpty() == true) {
            mSearchEdit.setText("")
        }
    }

    override fun setActionText(text: String) {
        mActionBtn.text = text
    }

    override fun setTitleText(text: String) {
        mToolbar.title = text
    }
    // endregion

    companion object ConversationLauncher {
        /**
         * Opens the screen with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, CreateConversationActivity::class.java).apply {
            }
            context.startActivity(intent)
        }

        /**
         * Puts the group under CREATE_CONVERSATION_GROUP_BEAN. The presenter gets this intent
         * through setIntent in onCreate. The cast throws ClassCastException unless the bean is
         * Parcelable.
         */
        fun startWithGroup(context: Context, group: GroupDetailBean) {
            val intent = Intent(context, CreateConversationActivity::class.java).apply {
                putExtra("CREATE_CONVERSATION_GROUP_BEAN", group as Parcelable)
            }
            context.startActivity(intent)
        }
    }
}
