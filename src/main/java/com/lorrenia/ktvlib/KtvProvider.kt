/*
 * Serves other modules' requests for party-room state, screens and navigation by mapping URI paths
 * to actions inside dispatch, and registers this module's router rules when initialize runs.
 * Dispatch lowercases the incoming path and each key before comparing, then either returns a value
 * from PartyStatusUtils or RoomManager, returns a new fragment, or starts a screen. The two jump
 * paths first pass through a login check, and a private Consumer class reads the caller's
 * positional params once the check reports success. Route rules map URL patterns either to an
 * activity class or to another app path.
 */
package com.lorrenia.ktvlib

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.quavarex.plugin.annotation.ProviderEntry
import com.quavarex.router.RouteRule
import com.lorrenia.framework.App
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.ktvlib.fragment.MultiguestFeedRoomFragment
import com.lorrenia.ktvlib.fragment.PartyRankingFragment
import com.lorrenia.ktvlib.fragment.QuickSoloGuideFragment
import com.lorrenia.ktvlib.helper.PartyStatusUtils
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.general.bean.SMMediaBean
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.voicex.PartyTransitActivity
import com.lorrenia.voicex.VoicexRankActivity
import com.lorrenia.voicex.fragment.AllRoomFragment
import com.lorrenia.zeldaplugin.provider.PluginProvider
import io.reactivex.functions.Consumer

/**
 * K歌Provider.
 */
@ProviderEntry
class KtvProvider : PluginProvider() {
    /**
     * Expects params in order Context, SMMediaBean, LogRecordBean; a different type at any of
     * these positions throws ClassCastException when the check passes.
     */
    private class SingStartObserver(private val params: Array<out Any?>) : Consumer<Boolean> {
        override fun accept(it: Boolean) {
            onResult(it)
        }

        private fun onResult(it: Boolean) {
            // A false result from the login check ends here without starting any screen.
            if (it) {
                val context = params[0] as Context
                val bean = params[1] as SMMediaBean
                val log = params[2] as LogRecordBean
                ActivityJumpUtil.startPartyTransitWithSong(context, bean, log)
            }
        }

    }

    /**
     * Expects params in order Context, then the room id as a String.
     */
    private class RoomJoinObserver(private val params: Array<out Any?>) : Consumer<Boolean> {
        override fun accept(it: Boolean) {
            onResult(it)
        }

        private fun onResult(it: Boolean) {
            if (it) {
                val context = params[0] as Context
                val roomId = params[1] as String
                ActivityJumpUtil.startPartyTransitWithRoomId(context, roomId)
            }
        }

    }

    override fun dispatch(uri: Uri, vararg params: Any?): Any? {
        // Both sides of each comparison are lowercased, so matching ignores case:
        // "/ISLOGINPARTYROOM" and "/isloginpartyroom" both reach the "/isLoginPartyRoom" branch.
        val path = uri.path.lowercase()
        return when (path) {
            "init_ktv".lowercase() -> {
            }
            "/isLoginPartyRoom".lowercase() -> {
                return PartyStatusUtils.isActive()
            }
            "/getRoomId".lowercase() -> {
                return PartyStatusUtils.getRoomId()
            }
            "/getRoomPeopleCount".lowercase() -> {
                return PartyStatusUtils.getPartyState()
            }
            "/isRoomChorusEnable".lowercase() -> {
                return PartyStatusUtils.isPartyFlagSet()
            }
            "/getRoomName".lowercase() -> {
                return PartyStatusUtils.getRoomName()
            }
            "/getRoomCoverImage".lowercase() -> {
                return PartyStatusUtils.getCoverImage()
            }
            "/getPartyFeedSoloFragment".lowercase() -> {
                return QuickSoloGuideFragment()
            }
            "/getPartyFeedMultiVoiceFragment".lowercase() -> {
                return MultiguestFeedRoomFragment()
            }
            "/resumePartyRoom".lowercase() -> {
                ActivityJumpUtil.startParty()
            }
            "/startLobbyRoom".lowercase() -> {
                ActivityJumpUtil.startLobby(App.INSTANCE)
            }
            "/jump2PartyRoomSing".lowercase() -> {
                // The Context is read here to build the login helper, and the same params array is
                // handed to the observer, which reads the Context again along with the song and
                // log beans.
                val context = params[0] as Context
                // Returns what subscribe gives back; the jump itself happens later, inside
                // SingStartObserver, and only if the login result is true.
                return LoginStatusHelper(context)
                    .requireLogin(false, null)
                    .subscribe(SingStartObserver(params))
            }
            "/jump2PartyRoomByRoomId".lowercase() -> {
                val context = params[0] as Context
                // Same flow as the sing jump, but RoomJoinObserver opens the room by its id
                // instead of a song.
                return LoginStatusHelper(context)
                    .requireLogin(false, null)
                    .subscribe(RoomJoinObserver(params))
            }
            "/launchPartyHistoryForShareToChat".lowercase() -> {
                // The first param must be an Activity and the second an Int, or the casts throw.
                HistoryActivity.launch(params[0] as Activity, params[1] as Int)
            }
            "/searchPartyRoom".lowercase() -> {
                ActivityJumpUtil.startSearchRoom(App.INSTANCE)
            }
            "/getKtvRoomRankFragment".lowercase() -> {
                return PartyRankingFragment.newInstance()
            }
            "/ktvGatewayErrorReport".lowercase() -> {
                val param = params[0]
                // Only a Map argument is reported; a null or any other type is silently skipped,
                // and the branch yields Unit either way.
                if (param != null && param is Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    SMGatewayRequester.getInstance().reportError(param as Map<String, Any>)
                }
                Unit
            }
            "/getPartyActivityClassName".lowercase() ->
                return PartyActivity::class.java.name
            "/getPartyChatHistory".lowercase() -> {
                // The safe cast means a null or non-Context first argument opens nothing, though
                // an empty params array still throws.
                val context = params[0] as? Context
                context?.let {
                    ActivityJumpUtil.startPartyChatHistory(it)
                }
            }
            "/isSingingInKtv".lowercase() -> {
                return RoomManager.isSinging()
            }
            "/getAllRoomTabFragment".lowercase() -> {
                return AllRoomFragment()
            }
            "/isKtvMicBusy".lowercase() -> {
                return RoomManager.isMicBusy()
            }
            else -> null
        }
    }

    /**
     * Route registration happens here, so the rules below exist only after the plugin is
     * initialized.
     */
    override fun initialize() {
        registerRoutes()
    }

    /**
     * Each rule pairs a pattern with a target, either an activity class or a path string.
     * Different patterns can share a target: history and frequent both open HistoryActivity, and
     * create and roominfo both open BuildActivity.
     */
    private fun registerRoutes() {
        AppRouter.registerRoute(RouteRule("^/parties/myroom/?", RoomsActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/parties/create/?", BuildActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/parties/history/?", HistoryActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/parties/frequent/?", HistoryActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/parties/roominfo/?", BuildActivity::class.java), true)
        // Redirects to a discovery path instead of an activity; for example "/parties/ranking/"
        // matches "/?" and becomes "/index/discovery?index=3".
        AppRouter.registerRoute(RouteRule("^/parties/ranking/?", "/index/discovery?index=3"), false)
        // The question mark is escaped so "?page=multivoice" matches literally rather than making
        // the preceding character optional; the solo rule below uses the same escape to send
        // "?page=solo" to index=0.
        AppRouter.registerRoute(RouteRule("^/parties/multivoice\\?page=multivoice", "/index/discovery?index=2"), false)
        AppRouter.registerRoute(RouteRule("^/parties/multivoice\\?page=solo", "/index/discovery?index=0"), false)
        AppRouter.registerRoute(RouteRule("^/party_room/?", PartyTransitActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/party_online_sing/?", PartyOnlineSingActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/parties/giftchallenge/?", GiftChallengeManagerActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/ranking/?", VoicexRankActivity::class.java), true)
    }

    override fun setup() {
    }
}
