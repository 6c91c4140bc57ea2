/*
 * Runs the page that picks users for a new chat or for an existing group. start reads the group
 * from the intent, shows the mutual followers and listens on the bus for rows being checked.
 * Typing filters those followers locally, while a submitted search pages through the server with
 * loadMore. pick keeps the checked users in insertion order for the avatars and the action button,
 * and createConversation turns them into a private chat, a new group or an invitation, then closes
 * the page.
 */
package com.lorrenia.chatlib.create

import android.app.Activity
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.request.CreateGroupRequest
import com.lorrenia.chatlib.bean.request.InviteGroupRequest
import com.lorrenia.chatlib.event.CreateConversationCheckedEvent
import com.lorrenia.chatlib.group.edit.GroupEditContract
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.chatinterfacelib.ChatIdUtils
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.rong.imlib.model.Conversation

/**
 * Picks users for a new chat, or for the group that the page was opened with: the user's mutual
 * followers are offered, a search offers the people it finds, and the checked users' avatars are
 * shown. One user picked opens a private chat with that user; more make a new group, whose chat
 * opens. In a group, its members are shown checked and can't be unchecked, and the picked users are
 * added to it.
 */
class CreateConversationPresenter : GroupEditContract.GroupEditPresenter() {

    /**
     * Non-null means the page adds members to this group instead of creating a chat.
     */
    private var group: GroupDetailBean? = null
    /**
     * The full list of mutual followers, kept so that typing can filter it again without a new
     * request.
     */
    private var followers: List<CreateConversationComponent.Model> = emptyList()
    /**
     * What the view lists now; pick looks up ids here first, and loadMore appends to it.
     */
    private var shown: List<CreateConversationComponent.Model> = emptyList()
    /**
     * Keyed by user id, in the order users were picked, which is the order of the avatars. Its
     * models are the same objects as the rows, so toModel can reuse them.
     */
    private val picked = LinkedHashMap<String, CreateConversationComponent.Model>()
    /**
     * The last submitted search; null while followers are shown, which keeps loadMore from paging.
     */
    private var query: String? = null
    /**
     * The last search page loaded, starting at 0.
     */
    private var page = 0
    /**
     * Set by load and cleared in its onFinish, so loadMore does not start a second request while
     * one is running.
     */
    private var loading = false
    /**
     * True when the last search page returned any users.
     */
    private var hasMore = false

    override fun start() {
        group = intent2?.getParcelableExtra("CREATE_CONVERSATION_GROUP_BEAN")
        view?.setTitleText(ResourceUtils.getString(if (group == null) R.string.chatlib_new_chat else R.string.chatlib_add_members))
        view?.setActionText(ResourceUtils.getString(if (group == null) R.string.chatlib_create else R.string.chatlib_add))
        // Checks arrive on the main thread, so the map and the view are only changed there.
        addDisposable(RxBus.getInstance().toObservable(CreateConversationCheckedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pick(it.id, it.isChecked) })
        load(ChatApiHolder.API.getMutualFollowers()) {
            followers = it
            show(it)
        }
    }

    private fun load(request: Observable<List<ChatUserBean>>, shown: (List<CreateConversationComponent.Model>) -> Unit) {
        loading = true
        val subscriber = object : ApiSubscriber<List<ChatUserBean>>() {
            override fun onData(users: List<ChatUserBean>?) {
                // A null list is treated as empty.
                shown(users.orEmpty().map { toModel(it) })
            }

            override fun showError(errorCode: Int, error: String?) {
                showToast(error)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                loading = false
            }
        }
        request.compose(RxCache.applyNetworkSchedulers()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /** A user as a row: a picked one checked, a member of the group checked and fixed. */
    private fun toModel(user: ChatUserBean): CreateConversationComponent.Model {
        // Reusing the picked model keeps its check: if user "u1" was picked and then turns up in a
        // new search, the row shows checked.
        val model = picked[user.id] ?: CreateConversationComponent.Model.fromChatUser(user)
        // Group members are shown checked and fixed but are never added to picked, so they are not
        // sent again in the invitation.
        if (group?.members?.any { it.id == user.id } == true) {
            model.checked = true
            model.disabled = true
        }
        return model
    }

    private fun show(models: List<CreateConversationComponent.Model>) {
        shown = models
        view?.showSearchResults(models)
    }

    private fun pick(id: String, checked: Boolean) {
        // Falls back to picked so that a user who is no longer listed can still be unchecked; an
        // unknown id is ignored.
        val model = shown.find { it.id == id } ?: picked[id] ?: return
        model.checked = checked
        if (checked) picked[id] = model else picked.remove(id)
        view?.showAvatars(picked.values.toList())
        view?.setActionEnabled(picked.isNotEmpty())
        // A new list is passed, so the rows are drawn again with their changed checks.
        view?.showSearchResults(shown.toList())
    }

    override fun onSearchTextChanged(text: String) {
        // While typing the mutual followers are narrowed by name; an empty field offers them all again.
        query = null
        // Case-insensitive: "an" matches "Dana"; users with no stage name never match.
        show(if (text.isEmpty()) followers else followers.filter { it.stageName?.contains(text, true) == true })
    }

    override fun onSearchSubmitted(query: String) {
        search(query)
    }

    override fun search(query: String) {
        this.query = query
        // A new search starts from page 0 and replaces the list.
        page = 0
        load(ChatApiHolder.API.searchUser(query, page)) {
            hasMore = it.isNotEmpty()
            show(it)
        }
    }

    override fun loadMore() {
        val query = query ?: return
        // No paging while a load runs or once a page came back empty.
        if (loading || !hasMore) return
        load(ChatApiHolder.API.searchUser(query, page + 1)) {
            // Compared by reference: if another search or typing changed the query meanwhile, this
            // page is dropped.
            if (this.query !== query) return@load
            // The page number only advances when a page is accepted, so a dropped page is fetched
            // again later.
            page++
            hasMore = it.isNotEmpty()
            // Skips users already listed: shown [a, b] and page [b, c] give [a, b, c].
            show(shown + it.filter { model -> shown.none { model.id == it.id } })
        }
    }

    override fun createConversation() {
        val ids = picked.keys.toList()
        if (ids.isEmpty()) return
        // A local copy so it can be smart-cast in the when.
        val group = group
        when {
            // Adding to a group closes the page without opening a chat.
            group != null -> send(ChatApiHolder.API.inviteGroup(group.groupId, InviteGroupRequest(ids))) { close(null) }
            // One user needs no request: the private chat opens with the user's normalized id.
            ids.size == 1 -> close(DeepLinks.getChatUrl(Conversation.ConversationType.PRIVATE.value, ChatIdUtils.normalizeSmUserId(ids[0])))
            else -> send(ChatApiHolder.API.createGroup(CreateGroupRequest(ids))) {
                // Opens the new group's chat; a null groupId gives an empty target id.
                close(DeepLinks.getChatUrl(Conversation.ConversationType.GROUP.value, (it as GroupDetailBean).groupId.orEmpty()))
            }
        }
    }

    /**
     * The progress shows from the moment the request is sent until onFinish; done runs only when
     * data arrives, and errors are shown as toasts.
     */
    private fun <T> send(request: Observable<T>, done: (Any?) -> Unit) {
        view?.setProgressVisible(true)
        val subscriber = object : ApiSubscriber<T>() {
            override fun onData(data: T) {
                done(data)
            }

            override fun showError(errorCode: Int, error: String?) {
                showToast(error)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                view?.setProgressVisible(false)
            }
        }
        request.compose(RxCache.applyNetworkSchedulers()).subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /** Opens the chat at link (if any) and closes the page. */
    private fun close(link: String?) {
        // Without a view nothing happens; a context that is not an Activity still opens the link
        // but stays open.
        val context = view?.asContext() ?: return
        link?.let { UrlRouter.open(context, it) }
        (context as? Activity)?.finish()
    }
}
