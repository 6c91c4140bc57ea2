/*
 * Drives a group member editing screen. It turns the member list from the launching intent into
 * checkable models, tracks which are checked, and sends the checked ids either to leave the group
 * or to change their role. setIntent loads the models and attachView subscribes to check events
 * from the RxBus, so both must run before selection works. Each check event updates mSelectedIds
 * and the model's flag, then enables or disables the done button. Every request subscription is
 * handed to addDisposable, and a success posts a MemberRemovedEvent for other screens.
 */
package com.lorrenia.chatlib.group.edit

import android.content.Intent
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.request.FamilyMemberRole
import com.lorrenia.chatlib.create.ChatUserIntroWithCheckComponent
import com.lorrenia.chatlib.event.ChatMemberCheckedEvent
import com.lorrenia.chatlib.event.MemberRemovedEvent
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.framework.utils.showToastResId
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class GroupEditPresenter : RemoveMemberContract.RemoveMemberPresenter() {
    /**
     * Set from the "group_id" extra in loadMembers. It stays empty if the intent lacks that extra,
     * and it is sent as is with both requests.
     */
    private var groupId = ""
    /**
     * Ids of the currently checked members, in the order they were checked. Both requests do
     * nothing while it is empty.
     */
    private val mSelectedIds: ArrayList<String> by lazy { arrayListOf<String>() }
    /**
     * All members built from the intent. Check events whose id is not in here are ignored.
     */
    private val mModels: ArrayList<ChatUserIntroWithCheckComponent.Model> by lazy { arrayListOf<ChatUserIntroWithCheckComponent.Model>() }

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        intent?.let { loadMembers(it) }
    }

    override fun attachView(v: RemoveMemberContract.RemoveMemberView?) {
        super.attachView(v)
        subscribeEvents()
    }

    private fun subscribeEvents() {
        // Events are observed on the main thread because they change models and the view. The
        // disposable is added so the subscription ends with the presenter.
        RxBus.getInstance()
            .toObservable(ChatMemberCheckedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateSelection(it.id, it.isChecked)
            }.apply(this::addDisposable)
    }

    private fun updateSelection(id: String, checked: Boolean) {
        mModels.find { it.id == id }?.let {
            if (checked) mSelectedIds.add(id) else mSelectedIds.remove(id)
            it.checked = checked
            dispatchModel(it)
        }
        // Runs even when the id matched no model, so the done button always follows the current
        // selection.
        view?.setDoneEnabled(mSelectedIds.isNotEmpty())
    }

    private fun dispatchModel(model: ChatUserIntroWithCheckComponent.Model) {
        // Models without an id are not sent back to the view.
        if (model.id.isNullOrEmpty()) {
            return
        }
        view?.addMember(model)
    }

    private fun loadMembers(intent: Intent) {
        groupId = intent.getStringExtra("group_id") ?: ""
        val subscriber = object : ApiSubscriber<List<ChatUserIntroWithCheckComponent.Model>>() {
            override fun showError(msg: Int, message: String?) {
            }

            override fun onData(model: List<ChatUserIntroWithCheckComponent.Model>) {
                // Replaces the list rather than appending to it, so a repeated load keeps one copy
                // of each member.
                mModels.clear()
                mModels.addAll(model)
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
                if (mModels.isEmpty()) {
                    view?.showEmpty()
                } else {
                    view?.showContent()
                }
                // The list is passed even when it is empty, after the empty or content state has
                // been chosen.
                view?.showMembers(mModels)
            }
        }
        // Built through the network schedulers. If the "group_member_list" extra is absent, the
        // callable returns null, which RxJava 2 signals as an error instead of an item. mapNotNull
        // drops members that fromChatUser turns into null.
        Observable.fromCallable<List<ChatUserIntroWithCheckComponent.Model>> {
            intent.getParcelableArrayListExtra<ChatUserBean>(
                "group_member_list"
            )?.mapNotNull {
                ChatUserIntroWithCheckComponent.Model.fromChatUser(
                    it
                )
            }
        }.compose(RxCache.applyNetworkSchedulers())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    /**
     * Only switches back to the content state; the members are not loaded again.
     */
    override fun refresh() {
        view?.showContent()
    }

    override fun removeMembers() {
        if (mSelectedIds.isEmpty()) return
        view?.showLoading()
        val subscriber = object : ApiSubscriber<List<String>>() {
            override fun onData(model: List<String>) {
                showToastResId(R.string.chatlib_remove_member_success)
                // Posts the ids the server returned, not mSelectedIds.
                RxBus.getInstance().post(MemberRemovedEvent(groupId, model))
            }

            override fun onNetworkError() {
                showToastResId(R.string.network_error)
            }

            override fun onFinish() {
                view?.hideLoading()
                // The page closes only when getMode() is true; otherwise it stays open after the
                // request finishes.
                if (getMode()) view?.closePage()
            }

            override fun showError(msg: Int, message: String?) {
                showToastResId(R.string.chatlib_remove_member_failed)
            }
        }
        // The checked ids go to CollectionUtils.wrap under the "members" key, together with the
        // group id.
        ChatApiHolder.API.leaveGroup(groupId, CollectionUtils.wrap("members", mSelectedIds))
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun changeRole() {
        if (mSelectedIds.isEmpty()) return
        val roleRequest = FamilyMemberRole().apply {
            userIds = mSelectedIds
        }

        view?.showLoading()
        val subscriber = object : ApiSubscriber<EmptyResponse>() {
            override fun onData(data: EmptyResponse?) {
                showToastResId(R.string.chatlib_remove_member_success)
                // Unlike removeMembers, this posts the local selection, because the response
                // carries no ids.
                RxBus.getInstance().post(MemberRemovedEvent(groupId, mSelectedIds))
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                view?.hideLoading()
                if (getMode()) view?.closePage()
            }

            override fun showError(msg: Int, message: String?) {
                showToastResId(R.string.chatlib_remove_member_failed)
            }
        }
        ChatApiHolder.API.changeMembersRole(roleRequest)
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun getViewClass(): Class<*> = GroupEditPresenter::class.java
}
