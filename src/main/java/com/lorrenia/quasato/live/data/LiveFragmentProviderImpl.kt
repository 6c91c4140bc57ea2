package com.lorrenia.quasato.live.data

import com.lorrenia.quasato.live.domain.repository.FragmentLiveRepository

/** The plaza's [FragmentLiveRepository]. */
class LiveFragmentProviderImpl : FragmentLiveRepository
