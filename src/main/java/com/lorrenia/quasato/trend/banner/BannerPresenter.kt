/*
 * Connects one BannerModel to its BannerViewHolder and forwards BannerView clicks, selections and
 * a one-time show event to the delegate's BannerListener, tagged with the model's sourceTag and
 * uniqueKey. bindModel registers this presenter as the view's banner listener, and also with the
 * payload when that is a ViewListenerHub. unbind undoes both and stops scrolling. Auto-scroll
 * starts on onShow or when enabled while bound, and stops on hide, disable or unbind.
 */
package com.lorrenia.quasato.trend.banner

import com.lorrenia.quasato.general.bean.BannerBean
import com.lorrenia.quasato.general.view.banner.BannerView
import com.lorrenia.quasato.trend.banner.BannerDelegate.BannerModel
import com.lorrenia.quasato.view.presenter.ItemBinder
import com.lorrenia.quasato.view.presenter.ViewListenerHub

class BannerPresenter(
    viewer: BannerViewHolder,
    extra: Any?,
    private var listener: BannerDelegate.BannerListener?
) : ItemBinder<BannerModel, BannerViewHolder>(viewer, extra),
    BannerView.BannerListener, ViewListenerHub.ViewListener {

    /**
     * A click that arrives while unbound is dropped, because no model exists to supply the tag and
     * key.
     */
    override fun onBannerClick(model: BannerBean) {
        (if (isBound) getModel() else null)?.let { listener?.onBannerClick(it.sourceTag, it.uniqueKey, model) }
    }

    override fun onBannerSelected(model: BannerBean) {
        (if (isBound) getModel() else null)?.let {
            listener?.onBannerAction(it.sourceTag, it.uniqueKey, model)
        }
    }

    override fun bindModel(model: BannerModel) {
        super.bindModel(model)
        requireView().setBannerListener(this)
        // The flag lives on the model rather than the presenter, so rebinding the same model to
        // any presenter does not report a second show.
        if (!model.notified) {
            model.notified = true
            (if (isBound) getModel() else null)?.let { listener?.onBannerShow(it.sourceTag, it.uniqueKey) }
        }

        (payload as? ViewListenerHub)?.addListener(this)
        requireView().bind(model)
    }

    override fun unbind() {
        super.unbind()
        requireView().setBannerListener(null)
        requireView().stopBanner()
        (payload as? ViewListenerHub)?.removeListener(this)
    }

    override fun onShow() {
        if (isBound) {
            requireView().startBanner()
        }
    }

    override fun onHide() {
        // There is no isBound check here, so a hide after unbind still stops the scroll.
        requireView().stopBanner()
    }

    override fun onEnabledChanged(enabled: Boolean) {
        if (isBound) {
            if (enabled) {
                requireView().startBanner()
            } else {
                requireView().stopBanner()
            }
        }
    }
}
