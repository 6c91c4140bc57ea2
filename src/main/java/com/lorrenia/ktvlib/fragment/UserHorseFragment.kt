/*
 * Plays user mount animations through a HorseAnimPresenter, which gets the UserHorseView on each
 * view creation and is released in onDestroy. Three host messages feed it. A user list (700101) is
 * passed through with the current user skipped. The current user's join-room response (700010) is
 * passed as it is. A guardian bean (700204) has its first angel looked up and queued.
 * showUserHorse broadcasts the current user's horse through the gateway, queues users already in
 * roomDataSource.users, and hands other users who have a horse straight to the presenter.
 */
package com.lorrenia.ktvlib.fragment

import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindOptionalView
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.general.bean.UserHorseBean
import com.lorrenia.quasato.ktv.bean.GuardianBean
import com.lorrenia.quasato.online.effects.HorseAnimPresenter
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler
import com.lorrenia.quasato.online.smgateway.request.SMGatewayRequester
import com.lorrenia.quasato.online.view.UserHorseView
import com.lorrenia.quasato.user.UserManager

/**
 * 房间用户坐骑
 */
class UserHorseFragment : PartyFragment2() {

    companion object {
        fun create(): UserHorseFragment {
            return UserHorseFragment()
        }
    }

    private val userHorseView: UserHorseView? by bindOptionalView(R.id.user_horse_layout)

    /**
     * Created with the fragment rather than the view, so it outlives view recreation and is
     * released only in onDestroy.
     */
    private val presenter = HorseAnimPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_multi_voice_horse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.setHorseView(userHorseView)
    }

    override fun onHostMessage(message: Message?) {
        super.onHostMessage(message)
        when (message?.what) {
            // 处理用户列表的坐骑数据
            700101 -> {
                // A safe cast, so a payload that is not a list is ignored, and items that are not
                // UserInfo are skipped.
                val users = message.obj as? List<*>
                if (users != null) {
                    for (user in users) {
                        if (user is UserInfo) {
                            // 过滤自己的坐骑
                            if (TextUtils.equals(user.uid.toString(), UserManager.getCurrentUserId()))
                                continue
                            showUserHorse(user)
                        }
                    }
                }
            }
            // 自己进入房间返回的坐骑信息
            700010 -> {
                val resp = message.obj as JoinRoomRes
                if (resp.userInfo != null) {
                    showUserHorse(resp.userInfo)
                }
            }
            // 守护信息
            700204 -> {
                val obj = message.obj
                if (obj is GuardianBean) {
                    if (obj.angels != null) {
                        val guar = obj.angels
                        if (guar != null && guar.isNotEmpty()) {
                            // Only the first angel is used. Its avatar is replaced by the local
                            // profile image built from a temporary UserInfo, whose uid is 0 when
                            // userID is not numeric.
                            val bean = guar[0]
                            bean.avatar = UserInfo.getUserProfileImageLocal(UserInfo().also { it.uid = bean.userID?.toLongOrNull() ?: 0L; it.profile_image = bean.avatar }, true)
                            //如果是发送者不展示马儿
                            if (UserManager.getCurrentUserId() != bean.userID) {
                                // Looked up by id and stage name and queued directly, without
                                // checking for horse data.
                                val user = SmGatewayManager.getInstance().getUserInfo(bean?.userID?.toLongOrNull() ?: 0L, bean?.stageName)
                                handleUserInfo(user)
                            }
                        }

                    }
                }
            }
        }
    }

    // 显示坐骑
    private fun showUserHorse(user: UserInfo) {
        // Any exception from the horse cast or the presenter calls is logged and swallowed, so one
        // bad user does not stop the rest of a list.
        try {
            var hasHorse = false
            if (user.extraBean?.horse != null) {
                //如果是自己
                val isSelf = UserManager.isCurrentUser(user.uid.toString())
                //坐骑数据
                val horse = user.extraBean?.horse as UserHorseBean.UserHorseData
                //是自己则广播坐骑数据
                if (isSelf) {
                    sendHorseData(horse)
                }
                //标记当前是骑马的
                hasHorse = true
            }
            // For example, a user found in the room list is queued with or without a horse. A user
            // missing from the list goes to onHorseData only when a horse is present, and is
            // otherwise dropped.
            if (roomDataSource.users?.any { it.uid == user.uid } == true
            ) {
                handleUserInfo(user)
            } else if (hasHorse) {//没有骑马不展示坐骑
                dispatchHorse(horse = user.extraBean.horse as UserHorseBean.UserHorseData, user = user)
            }
        } catch (e: Exception) {
            Logger2.e(e.toString())
        }
    }

    private fun dispatchHorse(horse: UserHorseBean.UserHorseData, user: UserInfo) {
        presenter.onHorseData(horse, user)
    }

    private fun handleUserInfo(user: UserInfo) {
        presenter.enqueue(user)
    }

    private fun sendHorseData(horseData: UserHorseBean.UserHorseData?) {
        // Null horse data sends nothing, and both the response and the failure are ignored.
        horseData?.let { data ->
            SMGatewayRequester.getInstance()
                .broadcastHorseData(data, object : TypedResponseHandler<SMGatewayResponse<*>>() {
                    override fun onResponse(result: SMGatewayResponse<*>) {
                    }

                    override fun onFailure(code: Int, msg: String) {
                    }

                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the base onDestroy.
        presenter.release()
    }
}
