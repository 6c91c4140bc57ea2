/*
 * Binds a recommended-user message row that has a follow button. bindData puts the first user's id
 * in the row and avatar tags, which the click handlers read back to open that profile. It puts the
 * model in the button tag only while the user is not followed. A button tap passes the model's
 * type, user id and a callback to the action handler. On success the callback marks the model
 * followed and clears the tag, so later taps send nothing.
 */
package com.lorrenia.quasato.message.binder

import android.view.View
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.framework.utils.ext.getOrNullAt
import com.lorrenia.quasato.R
import com.lorrenia.quasato.message.adapter.MessageListAdapter
import com.lorrenia.quasato.message.adapter2.ButtonMessageAdapter
import com.lorrenia.quasato.message.util.MessageRouter
import com.lorrenia.quasato.message.holder.MessageButtonHolder
import com.lorrenia.quasato.message.model.me.RecommendFacebookModel
import com.lorrenia.quasato.user.model.FollowResponseBean

class RecommendFacebookBinder(listener: MessageListAdapter.MessageActionListener?) : ButtonMessageAdapter<MessageButtonHolder, RecommendFacebookModel>(listener) {

    override fun bindData(holder: MessageButtonHolder, model: RecommendFacebookModel) {
        super.bindData(holder, model)
        holder.itemView.tag = model.userModels.getOrNullAt(0)?.userId
        holder.avatarImg.tag = model.userModels.getOrNullAt(0)?.userId

        // Both branches write the button tag, so a model from an earlier bind never stays on a
        // reused holder. A null tag is what makes onButtonClick skip a followed row.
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
        (v.tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }

    override fun onAvatarClick(v: View) {
        super.onAvatarClick(v)
        (v.tag as? String)?.let {
            MessageRouter.openUserProfile(v.context, it)
        }
    }

    override fun onButtonClick(holder: MessageButtonHolder) {
        // Without an actionHandler, no request goes out and the row is left unchanged.
        holder.tvButton.tag?.let {
            if(it is RecommendFacebookModel) {
                val callback = RecommendFacebookFollowCallback(it, holder)
                actionHandler?.onFollowResult(it.type, it.userModels.getOrNullAt(0)?.userId, callback)
            }
        }
    }

    class RecommendFacebookFollowCallback(private val recommendModel: RecommendFacebookModel, private val holder: MessageButtonHolder) : ApiSubscriber<FollowResponseBean>() {

        override fun onData(model: FollowResponseBean) {
            holder.tvButton.tag = null
            recommendModel.isFollow = true
            holder.setState(MessageButtonHolder.ButtonState.FOLLOWING)
        }

        /**
         * On either kind of error, only a toast is shown. The tag still holds the model, so the
         * button can be tapped to retry.
         */
        override fun showError(code: Int, message: String) {
            ToastUtils.showToast(message)
        }

        override fun onFinish() {
        }

        override fun onNetworkError() {
            ToastUtils.showToast(ResourceUtils.getString(R.string.network_error_toast))
        }
    }
}
