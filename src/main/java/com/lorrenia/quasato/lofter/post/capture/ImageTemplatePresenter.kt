package com.lorrenia.quasato.lofter.post.capture

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter.StickerModel2
import com.lorrenia.quasato.lofter.post.contract.StickerContract
import com.lorrenia.quasato.lofter.post.model.ImageTemplateModel

/**
 * The picture backgrounds (sticker templates) of the composer: [stickers] when the page already
 * holds them, else the server's templates after a blank entry that clears the background. One
 * sticker is selected at a time.
 */
class ImageTemplatePresenter(private var stickers: List<StickerModel2>?) : StickerContract.StickerPresenter() {

    override fun getViewClass(): Class<*>? = StickerContract.StickerView::class.java

    override fun loadStickers() {
        stickers?.let {
            view?.showStickers(it)
            return
        }
        val subscriber = object : ApiSubscriber<List<ImageTemplateModel>>() {
            override fun onData(data: List<ImageTemplateModel>) {
                stickers = listOf(StickerModel2("empty_model_index", null, true)) + data.map { StickerModel2(it) }
                view?.showStickers(stickers)
            }

            override fun showError(code: Int, message: String?) {
            }

            override fun onNetworkError() {
            }

            override fun onFinish() {
            }
        }
        QuasaToApplication.getApplicationComponent().api().api().getPicassoImageTemplates()
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)
    }

    override fun selectSticker(sticker: StickerModel2) {
        stickers?.forEach { it.isSelect = it.index == sticker.index }
    }
}
