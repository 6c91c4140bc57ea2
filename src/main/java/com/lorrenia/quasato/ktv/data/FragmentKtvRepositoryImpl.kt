package com.lorrenia.quasato.ktv.data

import androidx.fragment.app.Fragment
import com.lorrenia.quasato.ktvinterfacelib.KtvFragmentProvider
import com.lorrenia.zeldaplugin.provider.PluginManager

/** The party rooms' pages that the app shows, as the party rooms' plug-in answers them. */
class FragmentKtvRepositoryImpl {

    /** The top rooms' ranking. */
    fun getRankingFragment(): Fragment =
        PluginManager.navigate(KtvFragmentProvider.MODULE, "/getKtvRoomRankFragment") as Fragment
}
