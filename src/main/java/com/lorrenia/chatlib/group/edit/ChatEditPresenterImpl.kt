/*
 * Saves a chat group's name or description: setIntent reads the group id, the mode and the current
 * text, sets the title and the length limit, and fills the field. saveContent then sends the
 * matching update and closes the page with the text once the server answers with data.
 */
package com.lorrenia.chatlib.group.edit

import android.content.Intent
import com.lorrenia.chatlib.R
import com.lorrenia.chatlib.bean.request.UpdateGroupInfoRequest
import com.lorrenia.chatlib.network.ChatApiHolder
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean

/**
 * Edits the group of the intent's "group_id": its name in the one-line mode (9961), its
 * description in the several-line mode (9962). The text is saved on the chat server; the page
 * closes with it once the server kept it, and stays open with the server's message when it refused.
 */
class ChatEditPresenterImpl : ChatEditContract.ChatEditPresenter() {

    /**
     * Taken from the intent as it is; a missing extra leaves it null in the request.
     */
    private var groupId: String? = null

    /**
     * Only MODE_NAME edits the name; 0 or any other value edits the description.
     */
    private var editMode = 0

    override fun setIntent(intent: Intent?) {
        super.setIntent(intent)
        // With no intent the fields stay unset and the mode stays 0, so a save updates the
        // description.
        intent ?: return
        groupId = intent.getStringExtra("group_id")
        editMode = intent.getIntExtra("edit_mode", 0)
        // The limits: 32 characters for a name, 200 for a description.
        if (editMode == MODE_NAME) {
            view.setTitle(ResourceUtils.getString(R.string.chatlib_group_name))
            view.setMaxLength(NAME_MAX_LENGTH)
        } else {
            view.setTitle(ResourceUtils.getString(R.string.chatlib_group_description))
            view.setMaxLength(DESCRIPTION_MAX_LENGTH)
        }
        // Without an existing text the field starts empty.
        view.setContent(intent.getStringExtra("edit_content") ?: "")
    }

    override fun saveContent(content: String) {
        // The name goes in the request's first argument and the description in its third; the
        // other arguments are null.
        val request = if (editMode == MODE_NAME) {
            UpdateGroupInfoRequest(content, null, null)
        } else {
            UpdateGroupInfoRequest(null, null, content)
        }
        view.setProgressVisible(true)
        val subscriber = object : ApiSubscriber<GroupDetailBean>() {
            override fun onData(model: GroupDetailBean?) {
                // The page returns the text that was typed, not the model from the server.
                view.finishWithResult(content)
            }

            override fun showError(errorCode: Int, error: String?) {
                showToast(error)
            }

            override fun onNetworkError() {
                showToast(ResourceUtils.getString(R.string.network_error))
            }

            override fun onFinish() {
                // The progress is hidden again in onFinish.
                view.setProgressVisible(false)
            }
        }
        ChatApiHolder.API.updateGroupDetail(groupId, request)
                .compose(RxCache.applyNetworkSchedulers())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    companion object {
        private const val MODE_NAME = 9961
        private const val NAME_MAX_LENGTH = 32
        private const val DESCRIPTION_MAX_LENGTH = 200
    }
}
