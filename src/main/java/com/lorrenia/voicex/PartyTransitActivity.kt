/*
 * Decides how to open a party room before handing off to PartyActivity. onCreate reads the room
 * id. When the room-lock check is bypassed, it forwards the original intent at once. Otherwise it
 * listens for gateway token events and, depending on the gateway state, either requests the join
 * immediately or shows a loading page with a 5-second timeout. The presenter answers through
 * onRoomManageDone, which enters the room, or onRoomManageResult, which may open a password dialog
 * whose confirmation retries the request.
 */
package com.lorrenia.voicex

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrenia.log.AppLogger
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.ActivityHelper
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.framework.utils.ext.toLongOrZero
import com.lorrenia.framework.utils.showCenterToast
import com.lorrenia.ktvlib.PartyActivity
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.helper.SongEditNavigator
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.ktv.bean.RoomBean
import com.lorrenia.quasato.online.smgateway.GlobalGatewayManager
import com.lorrenia.quasato.online.smgateway.server.ConnectionState
import com.lorrenia.quasato.online.smgateway.server.GatewayServer
import com.lorrenia.quasato.online.smgateway.event.TokenChangedEvent
import com.lorrenia.voicex.callback.RoomManageContract
import com.lorrenia.voicex.fragment.PartyRoomLockDialog
import com.lorrenia.voicex.presenter.PartyTransitPresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class PartyTransitActivity : BaseMvpActivity<RoomManageContract.RoomManagePresenter, RoomManageContract.RoomManageView>(), RoomManageContract.RoomManageView {

    /**
     * Guards layout inflation in showTransitPage, which can run several times during one visit.
     */
    private var contentInflated = false

    private var pwdFragment: PartyRoomLockDialog? = null

    private var loadingView: STLoadingView? = null

    private var roomId: Long = 0L

    private val logTag = "party_transit"

    override fun createPresenter(): RoomManageContract.RoomManagePresenter {
        return PartyTransitPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //先设置房间容器的主题
        if (StateManager.getInstance().state == 1) {
            val topActivity = StateManager.getInstance().topActivity
            val topClassName = topActivity?.javaClass?.simpleName
            if (topClassName.equals(SongEditNavigator.getWhiteThemeActivityName(), true)) {
                setTheme(R.style.RoomTransitWhite)
            }
        }
        super.onCreate(savedInstanceState)
        val bean: RoomBean? = intent.getParcelableExtra<RoomBean>("ktv_room_bean")
        // The parcelable RoomBean takes precedence. Only when it is absent is the "roomId" string
        // extra converted with toLongOrZero.
        roomId = bean?.id ?: intent.getStringExtra("roomId").toLongOrZero()

        //-------------判断是否需要在本页面做Gateway连接和收到Token以后拉接口的相关动作
        //多房判断
        var ignoreRoomLock = AppPreferences.ignoreRoomLock
        // The preference forces the bypass. Otherwise the bypass applies only when RoomManager
        // reports joined and its current room has the same id. For example, already being in room
        // 42 and reopening 42 skips the gateway and password steps.
        if (!ignoreRoomLock) {
            if (!RoomManager.joined) {
                ignoreRoomLock = false
            } else {
                val room = RoomManager.getRoom()
                if (room == null || room.id != roomId) {
                    ignoreRoomLock = false
                } else {
                    ignoreRoomLock = true
                }
            }
        }
        if (!ignoreRoomLock) {
            // The token listener is registered before handleTransit, so a connection that
            // completes during the state check still triggers the join request.
            subscribeGatewayLogin()
            handleTransit()
        } else {
            AppLogger.log(logTag, "ignoreRoomLock")
            enterPartyRoom()
            finish()
        }
    }

    /**
     * 开启房间操作如下
     * 1. 接入gateway并处理gateway的连接状态
     * 2. 监听gateway实际连接成功的事件，然后调用拉房间接口
     * 3. 处理拉房间接口的成功和失败状况（密码输入）
     * 4. 成功后关闭当前的页面
     */

    private fun subscribeGatewayLogin() {
        addDisposable(RxBus.getInstance().toObservable<TokenChangedEvent>(TokenChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<TokenChangedEvent> {
                    // Each token event retries the join with no password, so repeated events issue
                    // repeated requests.
                    override fun accept(event: TokenChangedEvent) {
                        AppLogger.log(logTag, "GatewayLoginSuccessEvent to preJoinRoom")
                        hideLoadingView()
                        requestJoinRoom(null)
                    }
                }))
    }

    private fun handleTransit() {
        AppLogger.log(logTag, "handleTransit")

        val connectState = GatewayServer.getConnectionState()
        // NOT_CONNECT also asks GlobalGatewayManager to reload gateway info. Both unconnected
        // states wait on the token event subscribed earlier, while CONNECTED requests the room at
        // once.
        when (connectState) {
            ConnectionState.NOT_CONNECT -> {
                if (AppConfig.isDebugMode()) {
                    showCenterToast("gateway not connect")
                }
                AppLogger.log(logTag, "gateway not connect")
                GlobalGatewayManager.loadGatewayInfo()
                showTransitPage()
            }
            ConnectionState.CONNECTING -> {
                if (AppConfig.isDebugMode()) {
                    showCenterToast("gateway connecting")
                }
                AppLogger.log(logTag, "gateway connecting")
                showTransitPage()
            }
            ConnectionState.CONNECTED -> {
                //直接拉房间
                requestJoinRoom(null)
            }
        }
    }

    private fun showTransitPage() {
        // The layout is inflated at most once, but each call schedules another 5-second check.
        if (!contentInflated) {
            contentInflated = true
            setContentView(R.layout.activity_party_transit)
            loadingView = findViewById<STLoadingView>(R.id.st_loading_view)
        }
        //设置超时检查
        addDisposable(AndroidSchedulers.mainThread()
                .scheduleDirect({
                    // After 5 seconds the page closes only if the gateway is still not connected.
                    // Once connected, the join result or the password dialog decides the outcome.
                    if (GatewayServer.getConnectionState() != ConnectionState.CONNECTED) {
                        if (ActivityHelper.isActivityAlive(this)) {
                            AppLogger.log(logTag, "check time out")
                            AppLogger.logStackTrace()
                            finish()
                        }
                    }
                }, 5, TimeUnit.SECONDS))
    }

    //---------以下为完成拉房间相关的逻辑

    override fun onRoomManageDone() {
        AppLogger.log(logTag, "preJoinRoom success roomId: $roomId")
        // A password dialog left open from a retry is dismissed before leaving.
        pwdFragment?.let {
            if (it.isAdded) {
                it.dismiss()
            }
        }
        enterPartyRoom()
        finish()
    }

    override fun onRoomManageResult(requestCode: Int) {
        AppLogger.log(logTag, "preJoinRoom fail code: $requestCode")
        //单独处理拉房间失败的异常
        when (requestCode) {
            // Codes 102020 and 102005 both hide the loader and ask for a password, and 102005 also
            // shows the multi-room password error toast. Any other code, for example 500, reloads
            // gateway info, shows the network error text followed by " code: 500" and closes the
            // page.
            102020 -> {
                hideLoadingView()
                showPasswordDialog()
            }
            102005 -> {
                hideLoadingView()
                showPasswordDialog()
                val msg = ResourceUtils.getString(R.string.ktvlib_multi_room_pwd_error)
                showCenterToast(msg)
            }
            else -> {
                GlobalGatewayManager.loadGatewayInfo()
                showCenterToast(ResourceUtils.getString(R.string.network_error) + " code: $requestCode")
                AppLogger.logStackTrace()
                finish()
            }
        }
    }

    private fun hideLoadingView() {
        loadingView?.visibility = View.GONE
    }

    private fun requestJoinRoom(pwd: String?) {
        AppLogger.log(logTag, "preJoinRoom: $roomId")
        // pwd is null on the first attempt and holds the typed text on retries from the password
        // dialog.
        presenter.updateRoomManage(roomId, pwd)
        //超时后若密码框未显示则显示过渡页
        addDisposable(AndroidSchedulers.mainThread()
                .scheduleDirect({
                    // If neither a result nor a password prompt has closed things within a second,
                    // the loading page appears. The isActivityAlive check keeps an already
                    // finished activity from being touched.
                    if (ActivityHelper.isActivityAlive(this)) {
                        if (pwdFragment?.isAdded != true) {
                            showTransitPage()
                        }
                    }
                }, 1, TimeUnit.SECONDS))
    }

    private fun showPasswordDialog() {
        // Returning while a dialog is already shown keeps repeated failures from stacking dialogs.
        if (pwdFragment?.isAdded == true) {
            return
        }
        pwdFragment = PartyRoomLockDialog.newInstance(0)
        pwdFragment?.passwordListener = object : PartyRoomLockDialog.OnPasswordListener {
            // Confirming retries the join with the typed password; cancelling abandons the
            // transition and closes the page.
            override fun onPasswordConfirmed(pwd: String) {
                requestJoinRoom(pwd)
            }

            override fun onPasswordCancelled() {
                finish()
            }
        }
        pwdFragment?.let {
            it.showAllowingStateLoss(supportFragmentManager, PartyRoomLockDialog::class.java.simpleName)
        }
    }

    private fun enterPartyRoom() {
        val intent = Intent(this, PartyActivity::class.java)
        // Copies the incoming action, flags and all extras, including "ktv_room_bean" or "roomId",
        // so PartyActivity receives the same room data.
        intent.action = this@PartyTransitActivity.intent.action
        intent.flags = this@PartyTransitActivity.intent.flags
        intent.putExtras(this@PartyTransitActivity.intent)
        this@PartyTransitActivity.startActivity(intent)
    }

    override fun getPageName(): String {
        return sourceName
    }

    /**
     * Back is swallowed, so the page leaves only by entering the room, a failed request, the
     * gateway timeout or a cancelled password.
     */
    override fun onBackPressed() {
        //do nothing
    }

}
