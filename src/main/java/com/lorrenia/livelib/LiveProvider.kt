/*
 * Exposes the live module to the plugin host through two routes. The first is initialize, which
 * registers a support class with LegoRegistry and then the module's URL routes. The second is
 * dispatch, which answers string-keyed queries from other modules. Each query is a URI path, and
 * its arguments arrive as untyped vararg params that each branch casts to the type it needs, so a
 * wrong type or too few params throws. Branches return Booleans, objects, stream type data or
 * Unit, and null for unknown paths or refused operations.
 */
package com.lorrenia.livelib

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.quavarex.lego.LegoRegistry
import com.quavarex.lego.factory.ReflectiveEqualsHashSupport
import com.quavarex.plugin.annotation.ProviderEntry
import com.quavarex.router.RouteRule
import com.lorrenia.framework.App
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.NetworkUtil
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.livelib.cache.LiveCache
import com.lorrenia.livelib.event.LiveEmptyEvent
import com.lorrenia.livelib.fragment.LiveHallHomeFragment
import com.lorrenia.livelib.level.BroadcasterLevelActivity
import com.lorrenia.livelib.level.BroadcasterLevelTaskActivity
import com.lorrenia.livelib.room.LiveRoomActivity
import com.lorrenia.livelib.room.sdk.StreamLoader
import com.lorrenia.livelib.room.sdk.StreamTypeHelper
import com.lorrenia.livelib.room.server.CallSignalManager
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.online.callback.NoOpCallback
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import com.lorrenia.zeldaplugin.provider.PluginProvider
import io.reactivex.functions.Consumer

@ProviderEntry
class LiveProvider : PluginProvider() {

    override fun initialize() {
        Logger2.log("LiveProvider", "initialize")
        LegoRegistry.register(ReflectiveEqualsHashSupport::class.java)
        initRoutes()
    }

    /**
     * Only logs; every registration is done in initialize.
     */
    override fun setup() {
        Logger2.log("LiveProvider", "lazyInitialize")
    }

    override fun dispatch(uri: Uri, vararg params: Any?): Any? {
        // Lowercasing both the path and every literal makes matching case-insensitive, e.g.
        // /ISLOGINLIVEROOM and /isLoginLiveRoom reach the same branch.
        val query = uri.path.lowercase()
        Logger2.log("LiveProvider", "query:" + query)
        return when {

            query == "/isLoginLiveRoom".lowercase() -> {
                // True only when the manager reports being in a room and the room token is
                // non-empty.
                LiveManager.isInLiveRoom() && !TextUtils.isEmpty(LiveManager.getRoomToken())
            }

            query == "/getLiveHallFragment".lowercase() -> {
                LiveHallHomeFragment()
            }

            query == "/resumeLiveRoom".lowercase() -> {
                LiveNavigator.resumeLiveRoom()
            }

            query == "/streamPreloaderInit".lowercase() -> {
                StreamLoader.initialize(App.INSTANCE, null)
            }

            query == "/jump2BroadcasterLevelActivity".lowercase() -> {
                // params[0] must be a Context and params[1] a numeric String, e.g. "42" becomes
                // 42L; navigation runs only when the login check emits true, so a declined login
                // does nothing.
                LoginStatusHelper(params[0] as Context)
                    .requireLogin(true, UserLoginConfig.defaultTip)
                    .subscribe(Consumer<Boolean> {
                        if (it) {
                            LiveNavigator.jumpToBroadcasterLevel(params[0] as Context, (params[1] as String).toLong())
                        }
                    })
            }

            query == "/jump2BroadcasterLevelTaskActivity".lowercase() -> {
                LoginStatusHelper(params[0] as Context)
                    .requireLogin(true, UserLoginConfig.defaultTip)
                    .subscribe(Consumer<Boolean> {
                        if (it) {
                            LiveNavigator.jumpToBroadcasterLevelTask(params[0] as Context, (params[1] as String).toLong())
                        }
                    })
            }

            query == "/liveGatewayErrorReport".lowercase() -> {
                (params[0] as? Map<*, *>)?.let {
                    // This return leaves dispatch itself, so the caller gets null when no sender
                    // exists and Unit otherwise, including when params[0] is not a Map.
                    val ref = CallSignalManager.getMessageSender() ?: return null
                    // Keys are turned into Strings with toString, e.g. an Int key 7 becomes "7";
                    // values pass through unchanged.
                    ref.reportError(it.mapKeys { entry -> entry.key.toString() })
                }
                Unit
            }

            query == "/jump2StartLiveActivity".lowercase() -> {
                LoginStatusHelper(params[0] as Context)
                    .requireLogin(true, UserLoginConfig.defaultTip)
                    .subscribe(Consumer<Boolean> {
                        if (it) {
                            LiveNavigator.startLive(params[0] as Context)
                        }
                    })
                // The logging sits outside the login callback, so the event is recorded on every
                // call whatever the login outcome, and the branch returns what logEvent returns.
                val bundle: java.util.HashMap<String, Any> = java.util.HashMap<String, Any>()
                val network = NetworkUtil.getNetworkType(App.INSTANCE)
                bundle.put("network", network)
                EventLogger.getInstance().logEvent("popular_live", "livemusic", "", bundle)
            }

            query == "/streamTypeSupportAll".lowercase() -> {
                StreamTypeHelper.streamTypes
            }

            query == "/isValidStreamType".lowercase() -> {
                StreamTypeHelper.containsStreamType(params[0] as String)
            }

            query == "/setStreamTypeSupport".lowercase() -> {
                // params[0] must be the stream type String and params[1] a Boolean.
                StreamTypeHelper.setStreamTypeEnabled(params[0] as String, params[1] as Boolean)
            }

            query == "/setZegoSDKContext".lowercase() -> {
                // Ignores params and only calls the no-op callback.
                NoOpCallback.onEmpty()
            }

            query == "/isStreamPushing".lowercase() -> {
                LiveManager.isPublishing()
            }

            query == "/forceFinishLive".lowercase() -> {
                // Returns null unless the manager is both living and publishing; only then is the
                // empty event posted on the bus.
                if (!LiveManager.isLiving() || !LiveManager.isPublishing()) {
                    return null
                }
                RxBus.getInstance().post(LiveEmptyEvent())
            }

            query == "/isLiveEnd".lowercase() -> {
                val liveId = params[0]
                if (null != liveId) {
                    // params[0] must be a boxed Long; a null visitTimes map gives false, as does a
                    // missing entry.
                    LiveCache.visitTimes?.get(params[0] as Long) != null
                } else {
                    false
                }
            }

            query == "/liveActivityName".lowercase() -> {
                LiveRoomActivity::class.java.name
            }

            else -> {
                // Unknown paths return null, the same as the refused cases above, so callers can't
                // tell them apart by result.
                null
            }
        }
    }

    private fun initRoutes() {
        Logger2.log("LiveProvider", "initRoute")
        // Both live room patterns open the same activity; the trailing /? lets /playlive and
        // /playlive/ both match, and the second argument is false only for this rule.
        AppRouter.registerRoute(RouteRule("^/playlive/?", LiveRoomActivity::class.java), false)
        AppRouter.registerRoute(RouteRule("^/preparelive/?", LiveRoomActivity::class.java), true)

        AppRouter.registerRoute(RouteRule("^/broadcasterleveltask/?", BroadcasterLevelTaskActivity::class.java), true)
        AppRouter.registerRoute(RouteRule("^/broadcasterlevel/?", BroadcasterLevelActivity::class.java), true)
    }
}
