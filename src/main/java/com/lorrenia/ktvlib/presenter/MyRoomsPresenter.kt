/*
 * Loads the rooms the current user holds in four roles and keeps one room list and one paging
 * cursor per role. start sends a single combined request whose response fills all four lists at
 * once. showCreated refreshes either everything or one role, and showCreateError fetches the next
 * page of one role from its stored cursor. The combined request ends by calling setCount with a
 * code or by dispatching all lists. Per-role requests push the whole map through submitForm and
 * report through setDraft whether more pages remain. stop clears every pending subscription.
 */
package com.lorrenia.ktvlib.presenter

import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.ktvlib.contract.CreatableContract
import com.lorrenia.quasato.ktv.bean.MyRoomsBean
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.ktv.bean.RoomListBean
import com.lorrenia.quasato.ktv.network.KtvHttpClient
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads the rooms of the current user, grouped by role.
 */
class MyRoomsPresenter(private val view: CreatableContract.Presenter)
    : CreatableContract.View2 {

    /**
     * Makes start run its setup and first load only once.
     */
    private var started = false

    private val defaultState = 0
    private val stateNetError = 1
    private val stateApiError = 2

    private var state: Int = defaultState
    /**
     * Last API error code, passed to setCount when the combined request ends in an API error. It
     * stays -1 until one occurs.
     */
    private var errorCode = -1

    // 是否已加载过一次我主持的房间, 以检测接口是否降级
    private var loaded = true

    private val tag = this.javaClass.simpleName

    /**
     * Resolved on first use, which is the first request made.
     */
    private val httpClient: KtvHttpClient by lazy { KtvHttpClient.instance }
    private val disposables = CompositeDisposable()

    // 房间列表, key为房间类型, value为房间列表
    private val roomsByRole: Map<String, ArrayList<RoomBean>> = mapOf(
        "owner" to arrayListOf(),
        "co_owner" to arrayListOf(),
        "admin" to arrayListOf(),
        "lead_singer" to arrayListOf()
    )

    // 游标列表
    private val cursors: MutableMap<String, String?> = mutableMapOf(
        "owner" to null,
        "co_owner" to null,
        "admin" to null,
        "lead_singer" to null
    )

    override fun start() {
        if (!started) {
            started = true
            view.create()
            loadMyRooms(true)
        }
    }

    override fun stop() {
        disposables.clear()
    }

    /**
     * A null type reloads all four roles through the combined request. A role name refreshes only
     * that role's first page.
     */
    override fun showCreated(type: String?) {
        if (type == null) {
            // 更新第一次加载默认的四个tab
            loadMyRooms(true)
        } else {
            loadRoomsFor(true, type)
        }
    }

    /**
     * Loads the following page for the role, so its rooms are appended.
     */
    override fun showCreateError(type: String) {
        loadRoomsFor(false, type)
    }

    // 加载我主持的房间
    private fun loadMyRooms(refresh: Boolean) {
        val request: ApiSubscriber<MyRoomsBean> = object : ApiSubscriber<MyRoomsBean>() {
            override fun onData(model: MyRoomsBean) {
                view.showCreatable(model.creatable)

                // all four lists present means the API is not degraded
                loaded = model.admins != null && model.owners != null
                        && model.coOwners != null && model.broads != null

                // Pairs each role key with its field in the response, so one loop updates both
                // lists and cursors.
                val roles = mapOf(
                    "owner" to model.owners,
                    "co_owner" to model.coOwners,
                    "admin" to model.admins,
                    "lead_singer" to model.broads
                )
                // A null list clears that role's rooms without touching its cursor.
                roles.forEach { (role, roomList) ->
                    if (roomList == null) {
                        roomsByRole[role]?.clear()
                    } else {
                        cursors[role] = roomList.callback

                        // Every caller passes true, so each combined response replaces all
                        // non-null lists.
                        if (refresh) {
                            roomsByRole[role]?.clear()
                        }
                        roomsByRole[role]?.addAll(roomList.rooms.orEmpty())
                    }
                }

                state = defaultState
            }

            override fun onFinish() {
                if (mode) {
                    // -200 marks a response in which any of the four lists was missing. In the
                    // other branch, -100 is sent when neither error kind was recorded.
                    if (!loaded) {
                        view.setCount(-200)
                    } else {
                        dispatchRoomsToView()
                        view.cancel()
                    }
                } else {
                    when (state) {
                        stateApiError -> view.setCount(errorCode)
                        stateNetError -> view.loadConfig()
                        else -> view.setCount(-100)
                    }
                }
                Logger2.debug(tag, "onFinish")

                state = defaultState
            }

            override fun showError(code: Int, message: String) {
                Logger2.debug(tag, "onApiError $code, $message")
                errorCode = code
                state = stateApiError
            }

            override fun onNetworkError() {
                Logger2.debug(tag, "onNetError")
                state = stateNetError
            }
        }

        // The combined request takes no role or cursor and returns the first page of every role at
        // once.
        httpClient.api
            .ktvMyRoom
            .compose(RxCache.passThroughTransformer())
            .subscribe(request)

        disposables.add(request.disposable)
    }

    private fun loadRoomsFor(refresh: Boolean, role: String) {
        val request: ApiSubscriber<RoomListBean> = object : ApiSubscriber<RoomListBean>() {
            override fun onData(model: RoomListBean) {
                cursors[role] = model.callback
                if (refresh) {
                    roomsByRole[role]?.clear()
                }

                model.rooms?.let {
                    roomsByRole[role]?.addAll(it)
                }

                // submitForm receives the whole map, not just this role's list, together with the
                // role that changed.
                view.submitForm(role, roomsByRole)
            }

            override fun onFinish() {
                // A non-empty cursor means another page can be requested through showCreateError.
                val hasMore = !cursors[role].isNullOrEmpty()
                view.setDraft(role, hasMore)

                Logger2.debug(tag, "onFinish")
            }

            // Errors are only logged, and the lists, cursors and state keep their previous values.
            override fun showError(code: Int, message: String) {
                Logger2.debug(tag, "onApiError $code, $message")
            }

            override fun onNetworkError() {
                Logger2.debug(tag, "onNetError")
            }
        }

        // A refresh asks for the role's first page by role name. Otherwise the stored cursor alone
        // selects the next page.
        when (refresh) {
            true -> {
                val task = httpClient.api
                    .getKtvMyRoom(role)
                    .compose(RxCache.passThroughTransformer())
                    .subscribeWith(request)
                disposables.add(task.disposable)
            }
            false -> {
                val cursor = cursors[role]
                if (cursor.isNullOrEmpty()) {
                    // With no cursor, no request is made, so view is told directly that this role
                    // has no more pages.
                    view.setDraft(role, false)
                } else {
                    val task = httpClient.api
                        .getKtvMyRoomAffiliated(cursor)
                        .compose(RxCache.passThroughTransformer())
                        .subscribeWith(request)
                    disposables.add(task.disposable)
                }
            }
        }
    }

    private fun dispatchRoomsToView() {
        // mapOf keeps insertion order, so roles are sent as owner, co_owner, admin, then
        // lead_singer. Each call carries the full map.
        roomsByRole.forEach { entry ->
            view.submitForm(entry.key, roomsByRole)
            view.setDraft(entry.key, !cursors[entry.key].isNullOrEmpty())
        }
    }
}
