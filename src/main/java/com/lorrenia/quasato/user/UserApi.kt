/*
 * Groups the account and social network calls, all reached through the companion object
 * UserActions. Login, registration and anonymous login send a request, switch to the main thread,
 * and then run two steps: saveUserAuth writes the user id and OAuth tokens to UserPreferences, and
 * downloadCurrentUser fetches the basic user info, which also updates UserManager. Their streams
 * emit a LoginResultModel built from that fetched user, not from the login response itself.
 * Follow, unfollow, block, unblock and nvType changes post RxBus events once the server replies.
 * Network streams are composed with RxCache.passThroughTransformer.
 */
package com.lorrenia.quasato.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.appsflyer.AppsFlyerLib
import com.lorrenia.framework.App
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.CollectionUtils
import com.lorrenia.framework.utils.DeviceInfo
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.ActivityUtils
import com.lorrenia.quasato.user.login.email.model.EmailStatusResult
import com.lorrenia.quasato.user.login.email.model.EmailVerifyResult
import com.lorrenia.quasato.user.model.AnonymousConfig
import com.lorrenia.quasato.user.model.BindFaceBookModel
import com.lorrenia.quasato.user.model.BindPasswordModel
import com.lorrenia.quasato.user.model.BlockEvent
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.NvTypeChangedEvent
import com.lorrenia.quasato.user.model.NvTypeRequestModel
import com.lorrenia.quasato.user.model.RegisterModel
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.vip.VipPromotionDialog
import com.lorrenia.quasato.user.vip.VipPromotionModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Declares no members of its own; callers reach everything through the companion, for example
 * UserApi.login(model).
 */
class UserApi {

    /**
     * 用户相关操作
     */
    companion object UserActions {

        /**
         * 账号 session 保存
         */
        fun saveLoginSession(model: LoginResultModel, accountType: Int): Boolean {
            // Returns false without touching any stored state when the response has no user or the
            // user's userID is null or empty.
            val user = model.user
            if (user == null || user.userID.isNullOrEmpty()) {
                return false
            }

            UserManager.updateCurrentUser(user)
            UserPreferences.accountType = accountType
            // The IM token is written only when it is non-null, so a null token leaves the
            // previously stored one in place.
            user.imToken?.apply {
                UserPreferences.imToken = this
            }

            // Runs after the user, account type and token are stored, so anything reacting to the
            // notification reads the new values.
            UserManager.notifyLoginSuccess();
            return true
        }


        /**
         * Unlike login, this also applies the anonymous config, and it sends no model. The emitted
         * value comes from the second request made by downloadCurrentUser.
         */
        fun anonymousLogin(): Observable<LoginResultModel> {
            return ApiServiceHolder.api.anonymousLogin().observeOn(AndroidSchedulers.mainThread())
                    .flatMap { loginRespResult ->
                        saveUserAuth(loginRespResult)
                        // A null config changes nothing, while a config whose isShowLangSelector
                        // is null sets the selector flag to false.
                        applyAnonymousConfig(loginRespResult.anonymousConfig)
                        downloadCurrentUser(loginRespResult)
                    }
                    .compose(RxCache.passThroughTransformer<LoginResultModel>())


        }


        /**
         * 登录
         */
        fun login(loginModel: LoginModel): Observable<LoginResultModel> {
            // Sets anonDeviceId on the caller's model only when the current session is logged in
            // and anonymous; otherwise the field keeps whatever the caller set.
            if (UserManager.isLoggedIn() && UserManager.isAnonymousUser()) {
                loginModel.anonDeviceId = DeviceInfo.getDeviceId()
            }
            return ApiServiceHolder.api.login(loginModel).observeOn(AndroidSchedulers.mainThread())
                .flatMap { loginRespResult ->
                    saveUserAuth(loginRespResult)
                    downloadCurrentUser(loginRespResult)
                }.compose(RxCache.passThroughTransformer<LoginResultModel>())
        }

        /**
         * Fills anonDeviceId the same way as login but stops after the request. It emits the raw
         * LoginRespResult, stores nothing, fetches no user and adds no observeOn, so the
         * subscriber runs on whatever thread the API emits on.
         */
        fun loginWithoutDeviceId(loginModel: LoginModel): Observable<LoginRespResult> {
            if (UserManager.isLoggedIn() && UserManager.isAnonymousUser()) {
                loginModel.anonDeviceId = DeviceInfo.getDeviceId()
            }
            return ApiServiceHolder.api.login(loginModel)
                    .compose(RxCache.passThroughTransformer<LoginRespResult>())
        }

        /** 注册
         * @param registerModel RegisterModel
         * @return Observable<LoginResultModel>
         */
        fun register(registerModel: RegisterModel): Observable<LoginResultModel> {
            // Same anonymous-session check as login, applied to the registration model.
            if (UserManager.isLoggedIn() && UserManager.isAnonymousUser()) {
                registerModel.anonDeviceId = DeviceInfo.getDeviceId()
            }
            return ApiServiceHolder.api.register(registerModel).observeOn(AndroidSchedulers.mainThread())
                    .flatMap { registerResultModel -> saveUserAuth(registerResultModel); downloadCurrentUser(registerResultModel) }.compose(RxCache.passThroughTransformer<LoginResultModel>())
        }

        /**
         * Registration counterpart of loginWithoutDeviceId: it emits the raw result with nothing
         * stored.
         */
        fun registerWithoutDeviceId(registerModel: RegisterModel): Observable<LoginRespResult> {
            if (UserManager.isLoggedIn() && UserManager.isAnonymousUser()) {
                registerModel.anonDeviceId = DeviceInfo.getDeviceId()
            }
            return ApiServiceHolder.api.register(registerModel)
                    .compose(RxCache.passThroughTransformer<LoginRespResult>())
        }



        /**
         * 保存用户认证信息
         *
         * @param result LoginRespResult
         */
        private fun saveUserAuth(result: LoginRespResult) {

            // userAuth and its fields are force-unwrapped. A response missing any of them throws
            // NullPointerException inside flatMap, which reaches the subscriber as an error, and
            // the user download is skipped.
            UserPreferences.currentUserId = result.userAuth?.userID!!.toString()
            UserPreferences.oauthToken = result.userAuth?.oauthToken!!
            UserPreferences.oauthSecret = result.userAuth?.oauthTokenSecret!!

        }

        /**
         * 应用匿名用户配置
         */
        private fun applyAnonymousConfig(config: AnonymousConfig?) {
            config?.apply {
                UserPreferences.isNeedShowLangSelector = isShowLangSelector ?: false
            }
        }

        /**
         * 绑定 facebook 账号
         * @param result LoginRespResult
         * @param token String?
         * @return Observable<LoginResultModel>
         */
        fun bindFaceBook(result: LoginRespResult, token: String?): Observable<LoginResultModel> {
            // The stored credentials come from result and are saved only after the bind request
            // emits. If binding fails, nothing is written and no user is fetched. The bind
            // response value itself is discarded.
            return ApiServiceHolder.api.bindFaceBook(BindFaceBookModel(result.userAuth, token))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { saveUserAuth(result); downloadCurrentUser(result) }
                    .compose(RxCache.passThroughTransformer<LoginResultModel>())
        }

        /**
         * Same sequence as bindFaceBook: the password bind must succeed before result's
         * credentials are saved and the user is fetched.
         */
        fun bindPassword(result: LoginRespResult, password: String): Observable<LoginResultModel> {
            return ApiServiceHolder.api.bindPassword(BindPasswordModel(result.userAuth, password))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { saveUserAuth(result); downloadCurrentUser(result) }
                    .compose(RxCache.passThroughTransformer<LoginResultModel>())
        }

        /**
         * Sends the password with a null userAuth and does not touch stored credentials or the
         * cached user.
         */
        fun setPassword(password: String): Observable<EmptyResponse> {
            return ApiServiceHolder.api.bindPassword(BindPasswordModel(null, password))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxCache.passThroughTransformer())
        }

        /**
         * The user id is taken from the login response, not from UserPreferences. A null id
         * becomes an error from fetchBasicUserInfo. The map step wraps the user in a fresh
         * LoginResultModel with only user set.
         */
        private fun downloadCurrentUser(result: LoginRespResult): Observable<LoginResultModel> {
            return UserApi.UserActions.fetchBasicUserInfo(result.userAuth?.userID?.toString())
                    .map { UserModel ->
                        val resultModel = LoginResultModel()
                        resultModel.user = UserModel
                        resultModel
                    }
        }

        /**
         * 获取用户基本信息
         */
        fun fetchBasicUserInfo(userId: String?): Observable<UserModel> {
            // A null or empty id returns an error stream immediately, with no request sent. That
            // stream is not composed with passThroughTransformer.
            if (userId.isNullOrEmpty()) {
                return Observable.error(NullPointerException())
            }
            // Each fetched user replaces the current user in UserManager before downstream
            // operators see it. The login flows rely on this, because they never call
            // saveLoginSession themselves.
            return ApiServiceHolder.api.getBasicUserInfo(userId)
                    .doOnNext { user: UserModel ->
                        UserManager.updateCurrentUser(user)
                    }
                    .compose(RxCache.passThroughTransformer<UserModel>())
        }

        /**
         * Acts only on invite intents and passes checkLimit = false, so invites opened this way
         * ignore the display cap.
         */
        fun handleVipInviteIntent(intent: Intent, context: Context?) {
            if (isVipInviteIntent(intent)) {
                showVipInvite(context, false, intent.getStringExtra("vip_invite_user_id"))
            }
        }

        private fun isVipInviteIntent(intent: Intent): Boolean {
            val value = intent.getStringExtra("from")
            // Comparing against the constant first makes a missing "from" extra (null) yield
            // false.
            if ("vip_invite" == value)
                return true
            return false;
        }

        private fun showVipInvite(context: Context?, checkLimit: Boolean, userId: String?) {
            val showCount = UserPreferences.userShowVipPromotionCount
            // check limit
            if (checkLimit && showCount >= 2) {
                return
            }
            // The subscription is not kept, and the empty callbacks mean errors and network
            // failures are silently ignored.
            fetchVipPromotion(userId).subscribe(object : ApiSubscriber<VipPromotionModel>() {
                override fun showError(code: Int, message: String?) {
                }

                override fun onNetworkError() {
                }

                override fun onFinish() {

                }

                override fun onData(model: VipPromotionModel) {
                    // The promotion is used only when context is an Activity that is still alive.
                    // Otherwise the data is dropped, nothing is logged and the count is unchanged.
                    if (context is Activity && !ActivityUtils.isActivityFinishedOrDestroyed(context)) {
                        // A null shouldOpenDirectly counts as false, so the dialog is shown.
                        if (model.shouldOpenDirectly ?: false) {
                            UrlRouter.openUrlForResult(context, model.actionUrl)
                        } else {
                            VipPromotionDialog(context, model).show()
                        }
                        EventLogger.getInstance().log(
                                "library",
                                "show",
                                "vip_share",
                                StateManager.getInstance().getCurrentPage(),
                                CollectionUtils.newMap(
                                        "action_url", model.actionUrl))
                        // Only capped calls count a display. The value written is the count read
                        // before the request, plus one; for example, 1 becomes 2.
                        if (checkLimit) {
                            UserPreferences.userShowVipPromotionCount = showCount + 1
                        }
                    }
                }
            })
        }

        private fun fetchVipPromotion(userId: String?): Observable<VipPromotionModel> {
            return ApiServiceHolder.api.getVipPromotion(userId)
                    .compose(RxCache.passThroughTransformer())
        }

        /**
         * post follow event to [RxBus]
         *
         */
        fun postFollowEvent(tag: String, targetID: String, isFollow: Boolean) {
            // Posts locally with no network call, and no friend flag is passed.
            RxBus.getInstance().post(FollowEvent(targetID, isFollow, tag))
        }

        /**
         * follow user
         *
         */
        fun followUser(tag: String, targetID: String): Observable<FollowResponseBean> {
            // The event uses the server's isFollow and isFriend values rather than assuming true.
            // The event and the AppsFlyer "user_follow_succ" event fire on each emitted response.
            return ApiServiceHolder.api.followUser(targetID)
                    .doOnNext {
                        RxBus.getInstance().post(FollowEvent(targetID, it.isFollow(), tag, it.isFriend()))
                        AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "user_follow_succ", null)
                    }
                    .compose(RxCache.passThroughTransformer())
        }


        /**
         * unfollow user
         *
         */
        fun unfollowUser(tag: String, targetID: String): Observable<EmptyResponse> {
            // Posts isFollow = false only after the unfollow request emits; on failure no event is
            // sent.
            return ApiServiceHolder.api.unFollowUser(targetID)
                    .doOnNext { RxBus.getInstance().post(FollowEvent(targetID, false, tag)) }
                    .compose(RxCache.passThroughTransformer())
        }

        fun isUserBlocked(targetID: String): Observable<Boolean> {
            // A null isBlock maps to false.
            return ApiServiceHolder.api.isUserBlocked(targetID)
                    .map { it.isBlock == true }
                    .compose(RxCache.passThroughTransformer())
        }

        /**
         * block user
         *
         */

        fun blockUser(tag: String, targetID: String?): Observable<EmptyResponse> {
            // A null targetID produces an error with no request and no BlockEvent.
            return if (targetID == null) {
                Observable.error(NullPointerException())
            } else {
                ApiServiceHolder.api.blockUser(targetID)
                        .doOnNext { RxBus.getInstance().post(BlockEvent(targetID, true, tag)) }
                        .compose(RxCache.passThroughTransformer())
            }
        }


        /**
         * Mirrors blockUser, posting BlockEvent with false once the server replies.
         */
        fun unblockUser(tag: String, targetID: String?): Observable<EmptyResponse> {
            return if (targetID == null) {
                Observable.error(NullPointerException())
            } else {
                ApiServiceHolder.api.unBlockUser(targetID)
                        .doOnNext { RxBus.getInstance().post(BlockEvent(targetID, false, tag)) }
                        .compose(RxCache.passThroughTransformer())
            }
        }

        /**
         * 更新用户 nvType
         * @param isNv true 对应 nvType 1, false 对应 nvType 2
         */
        fun updateNvType(isNv: Boolean): Observable<EmptyResponse> {
            // true maps to nvType 1 and false to nvType 2.
            val nvType = if (isNv) 1 else 2
            return ApiServiceHolder.api.updateNvType(NvTypeRequestModel(nvType))
                    .compose(RxCache.passThroughTransformer())
                    .doOnNext {
                        // Reads, modifies and writes back the stored user so that nvType persists.
                        // With no stored user, only isNvUser and the event are updated.
                        val userModel = UserPreferences.userModel
                        if (userModel != null) {
                            userModel.nvType = nvType
                            UserPreferences.userModel = userModel
                        }
                        UserPreferences.isNvUser = isNv
                        // Posted last, so listeners that read UserPreferences already see the new
                        // nvType and flag.
                        RxBus.getInstance().post(NvTypeChangedEvent(nvType));
                    }
        }

        fun sendEmail(email: String): Observable<EmptyResponse> {
            // This and the two email checks below are plain requests with no local side effects.
            return ApiServiceHolder.api.sendEmail(email)
                    .compose(RxCache.passThroughTransformer())
        }

        fun checkEmailVerified(email: String): Observable<EmailVerifyResult> {
            return ApiServiceHolder.api.checkEmailVerified(email)
                    .compose(RxCache.passThroughTransformer())
        }

        fun checkEmailRegistered(email: String): Observable<EmailStatusResult> {
            return ApiServiceHolder.api.checkEmailRegisted(email)
                    .compose(RxCache.passThroughTransformer())
        }

    }

}
