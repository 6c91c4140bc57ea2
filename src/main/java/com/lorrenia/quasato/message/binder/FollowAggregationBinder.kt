/*
 * Binds a follow-notification row with a button. bindData puts the first user's id on the row and
 * avatar tags, and puts the model on the button tag only while it is unfollowed, which gates
 * onButtonClick. A tap sends the type, the user id and a FollowCallback to actionHandler; the
 * callback marks the model followed and updates the holder only if it still shows that model.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ButtonMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.me.SingleFollowAggregationModel
import com.lorrenia.quasato.user.model.FollowResponseBean

class FollowAggregationBinder(listener: MessageListAdapter.MessageActionListener?) : ButtonMessageAdapter<MessageButtonHolder, SingleFollowAggregationModel>(listener) {

    override fun bindData(holder: MessageButtonHolder, model: SingleFollowAggregationModel) {
        super.bindData(holder, model)
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId

        // The button carries the model only while the user can still be followed
        if (model.isFollow) {
            holder.setState(MessageButtonHolder.ButtonState.FOLLOWING)
            holder.tvButton.tag = null
        } else {
            holder.setState(MessageButtonHolder.ButtonState.FOLLOW)
            holder.tvButton.tag = model
        }
    }

    override fun onItemClick(v: View) {
        super.onItemClick(v)
        (v.tag as? String)?.let { MessageRouter.openProfile(v.context, it) }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let { MessageRouter.openProfile(v.context, it) }
    }

    override fun onButtonClick(holder: MessageButtonHolder) {
        // A null tag means the bound model is already followed, so the tap does nothing.
        val model = holder.tvButton.tag ?: return
        if (model is SingleFollowAggregationModel) {
            val callback = FollowCallback(model, this, holder)
            // The holder is kept because a recycled holder may show another row by the time the
            // response arrives.
            actionHandler?.onFollowResult(model.type, model.userModels.getOrNullAt(0)?.userId, callback)
        }
    }

    class FollowCallback(private val model: SingleFollowAggregationModel, private val binder: FollowAggregationBinder, private val holder: MessageButtonHolder) : ApiSubscriber<FollowResponseBean>() {

        override fun onData(o: FollowResponseBean) {
            onFollowSuccess(o)
        }

        fun onFollowSuccess(response: FollowResponseBean) {
            // Set before the holder check, so a rebound model still binds as FOLLOWING later: if
            // A's holder now shows B, the tag is B, the check fails, and A's next bindData shows
            // the new state.
            model.isFollow = true
            // The holder is only updated while it still shows this model.
            if (holder.tvButton.tag !== model) return
            // The gate is cleared, so taps after a success send no further
            // request.
            holder.tvButton.tag = null
            holder.setState(MessageButtonHolder.ButtonState.FOLLOWING)
        }

        override fun showError(code: Int, message: String) {
            // The button state and tag stay unchanged on error, so the user can tap again.
            showToast(message)
        }

        override fun onNetworkError() {
            showToast(ResourceUtils.getString(R.string.network_error_toast))
        }

        override fun onFinish() {
        }
    }
}
