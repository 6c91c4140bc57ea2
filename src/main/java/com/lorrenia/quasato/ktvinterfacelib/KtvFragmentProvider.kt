package com.lorrenia.quasato.ktvinterfacelib

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.lorrenia.zeldaplugin.provider.PluginManager

/**
 * The KTV (party room) feature as the app uses it: every call goes through PluginManager.navigate
 * with [MODULE] and one of the routes below, which the KTV plugin answers. Without the plugin the
 * queries answer "no" (null, false, "").
 */
object KtvFragmentProvider {
    const val MODULE = "ktvlib"

    const val ROUTER_GET_PARTY_ACTIVITY_CLASS_NAME = "/getPartyActivityClassName"
    const val ROUTER_IS_LOGIN_PARTY_ROOM = "/isLoginPartyRoom"
    const val ROUTER_RESUME_PARTY_ROOM = "/resumePartyRoom"
    const val ROUTER_GET_ALL_ROOM_TAB_FRAGMENT = "/getAllRoomTabFragment"
    const val ROUTER_SEARCH_PARTY_ROOM = "/searchPartyRoom"
    const val ROUTER_LAUNCH_PARTY_HISTORY_FOR_SHARE = "/launchPartyHistoryForShareToChat"

    /** The class name of the party room page, "" without the plugin. */
    @JvmStatic
    fun getKtvActivityName(): String {
        return PluginManager.navigate(MODULE, ROUTER_GET_PARTY_ACTIVITY_CLASS_NAME) as? String ?: ""
    }

    /** Whether the user is in a party room now. */
    @JvmStatic
    fun isRunning(): Boolean {
        return PluginManager.navigate(MODULE, ROUTER_IS_LOGIN_PARTY_ROOM) as? Boolean ?: false
    }

    /** Goes back into the party room that the user is in. */
    @JvmStatic
    fun openKtvRoom(context: Context) {
        PluginManager.navigate(MODULE, ROUTER_RESUME_PARTY_ROOM, context)
    }

    /** The tab that lists all rooms, null without the plugin. */
    @JvmStatic
    fun createFragment(): Fragment? {
        return PluginManager.navigate(MODULE, ROUTER_GET_ALL_ROOM_TAB_FRAGMENT) as? Fragment
    }

    /** Opens the party room search page. */
    @JvmStatic
    fun openSearchPage() {
        PluginManager.navigate(MODULE, ROUTER_SEARCH_PARTY_ROOM)
    }

    /** Opens the party rooms that the user was in, for one to be shared into a chat; the page answers requestCode. */
    @JvmStatic
    fun startCamera(activity: Activity, requestCode: Int) {
        PluginManager.navigate(MODULE, ROUTER_LAUNCH_PARTY_HISTORY_FOR_SHARE, activity, requestCode)
    }
}
