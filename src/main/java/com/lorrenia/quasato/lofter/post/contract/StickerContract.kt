package com.lorrenia.quasato.lofter.post.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.quasato.lofter.post.adapter2.StickerAdapter

/**
 * Both sides pass stickers as StickerAdapter.StickerModel2, so changes to that model affect this contract.
 */
interface StickerContract {

    interface StickerView : MvpView {
        fun showStickers(stickers: List<StickerAdapter.StickerModel2>?)
        fun showSticker(sticker: StickerAdapter.StickerModel2)
    }

    abstract class StickerPresenter : BasePresenter<StickerView>() {
        abstract fun loadStickers()
        abstract fun selectSticker(sticker: StickerAdapter.StickerModel2)
    }
}
