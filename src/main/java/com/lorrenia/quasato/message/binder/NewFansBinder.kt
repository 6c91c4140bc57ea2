/*
 * Binds a new-follower message with a follow button and drives the follow request. bindData puts
 * the first user's id on both the row and the avatar, so either tap opens that profile. It puts
 * the model on the button only while the user is not yet followed. onButtonClick reads that tag
 * back and asks actionHandler to perform the follow with a FollowCallback. On success the callback
 * marks the model followed, clears the button tag and switches the holder to FOLLOWING.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter.MessageActionListener
import com.lorrenia.quasato.message.adapter2.ButtonMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.me.NewFansModel
import com.lorrenia.quasato.user.model.FollowResponseBean

class NewFansBinder(listener: MessageActionListener?) : ButtonMessageAdapter<MessageButtonHolder, NewFansModel>(listener) {
    override fun bindData(holder: MessageButtonHolder, model: NewFansModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        // The button only carries the model while a follow is still possible
        if (model.isFollow) {
            holder.setState(MessageButtonHolder.ButtonState.FOLLOWING)
            // Clearing the tag makes onButtonClick ignore taps, because a recycled holder could
            // otherwise still carry an earlier model.
            holder.tvButton.tag = null
        } else {
            holder.setState(MessageButtonHolder.ButtonState.FOLLOW)
            holder.tvButton.tag = model
        }
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        val tag = v.tag
        (tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }

    override fun onButtonClick(holder: MessageButtonHolder) {
        val tag = holder.tvButton.tag
        if (tag is NewFansModel) {
            val callback = FollowCallback(tag, this, holder)
            // actionHandler is inherited, and when it is null no request is made and the button
            // stays in FOLLOW.
            actionHandler?.onFollowResult(tag.type, tag.userModels.getOrNullAt(0)?.userId, callback)
        }
    }

    private class FollowCallback(private val model: NewFansModel, private val binder: NewFansBinder, private val holder: MessageButtonHolder) : ApiSubscriber<FollowResponseBean>() {
        override fun onData(o: FollowResponseBean) {
            onFollowSuccess(o)
        }

        fun onFollowSuccess(model: FollowResponseBean) {
            holder.tvButton.tag = null
            // Setting isFollow on the model keeps the FOLLOWING state when this row is bound again
            // later.
            this.model.isFollow = true
            holder.setState(MessageButtonHolder.ButtonState.FOLLOWING)
        }

        /**
         * Errors only show a toast; the button keeps its FOLLOW state and model tag, so the user
         * can tap again.
         */
        override fun showError(i: Int, message: String) {
            showToast(message)
        }

        override fun onFinish() {

        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error_toast))
        }
    }
}
