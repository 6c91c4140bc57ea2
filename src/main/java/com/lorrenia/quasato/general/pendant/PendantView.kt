package com.lorrenia.quasato.general.pendant

import com.lorrenia.live.model.PendantInfoModel

/**
 * A view that shows one pendant (a promotion badge over a page).
 */
interface PendantView {
    fun loadPendant(pendantInfoModel: PendantInfoModel)
}
