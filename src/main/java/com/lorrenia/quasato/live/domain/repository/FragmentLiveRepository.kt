package com.lorrenia.quasato.live.domain.repository

/** The live part's pages as the plaza (fragment/EntertainmentFragment) holds them; the plaza calls no member of it. */
interface FragmentLiveRepository
