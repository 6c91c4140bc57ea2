package com.lorrenia.quasato.general.pendant

import com.lorrenia.live.model.PendantInfoModel

/**
 * A view that shows one pendant (a promotion badge over a page), told when its page shows it,
 * hides it and lets it go.
 */
interface PendantView {
    fun loadPendant(pendantInfoModel: PendantInfoModel)

    fun onAttach()

    fun onDetach()

    fun onRelease()
}
