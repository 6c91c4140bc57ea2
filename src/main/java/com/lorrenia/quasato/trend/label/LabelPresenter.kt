/*
 * Binds any LabelModel subtype to a LabelViewHolder. It loads the icon, fills in the title, info
 * and avatars, and starts the background animation. Both the sing button and the whole item open
 * the model's actionUrl and report a card event. While bound it is registered with the payload's
 * ViewListenerHub, so visibility and enabled changes start or stop the animation. unbind stops the
 * animation and removes it from the hub.
 */
package com.lorrenia.quasato.trend.label

import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.trend.TrendLogger
import com.lorrenia.quasato.view.presenter.ItemBinder
import com.lorrenia.quasato.view.presenter.ViewListenerHub

class LabelPresenter<M : LabelModel>(viewer: LabelViewHolder, extra: Any?) :
    ItemBinder<M, LabelViewHolder>(viewer, extra), ViewListenerHub.ViewListener {

    override fun bindModel(model: M) {
        super.bindModel(model)

        (payload as? ViewListenerHub)?.addListener(this)


        ImageLoader2.with(context)
            .load(model.iconUrl)
            .into(requireView().ivIcon)
        requireView().title.text = model.title
        requireView().info.text = model.infoText
        requireView().avatarViewGroup.setAvatarUrls(model.userIcons)

        requireView().animationBackground.start()

        // Both listeners capture this model and are replaced on the next bind, so a reused view
        // always opens the most recently bound model's URL.
        requireView().singBtn.setOnClickListener { openAction(model) }
        requireView().rootView.setOnClickListener { openAction(model) }

        // This runs on every bind, so binding the same model again reports it again; clicks report
        // separately through openAction.
        TrendLogger.reportCardAsync(model)
    }

    private fun openAction(model: M) {
        UrlRouter.openUrl(context, model.actionUrl)
        TrendLogger.reportCard(model, "card")
    }

    override fun unbind() {

        requireView().animationBackground.stop()

        (payload as? ViewListenerHub)?.removeListener(this)

        super.unbind()
    }

    override fun onShow() {
        if (isBound) {
            requireView().animationBackground.start()
        }
    }

    override fun onHide() {
        // There is no isBound check here, so a hide after unbind still stops the animation.
        requireView().animationBackground.stop()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (isBound) {
            if (enabled) {
                requireView().animationBackground.start()
            } else {
                requireView().animationBackground.stop()
            }
        }
    }
}
