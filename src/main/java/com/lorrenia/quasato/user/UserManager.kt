package com.lorrenia.quasato.user

import android.content.Context
import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.FollowEvent
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.LoginEvent
import com.lorrenia.quasato.user.model.LoginResultModel
import com.lorrenia.quasato.user.model.LogoutEvent
import com.lorrenia.quasato.user.model.RechargeVIPSuccessEvent
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The signed-in account of this device: who it is (kept in [UserPreferences]), whether it is a real
 * account or an anonymous (tourist) one, and the login, logout and follow events around it.
 */
object UserManager {

    /** The same object, under the names that Java callers reach it by. */
    @JvmField
    val instance: UserManager = this

    @JvmField
    val Companion: UserManager = this

    @JvmField
    val UserManager: UserManager = this

    private val loginSubject = PublishSubject.create<LoginEvent>()
    private val logoutSubject = PublishSubject.create<LogoutEvent>()

    @JvmStatic
    fun getContext(): Context = App.INSTANCE

    // ---- the current account ----

    @JvmStatic
    fun getCurrentUser(): UserModel? = UserPreferences.userModel

    @JvmStatic
    fun getUserModel(): UserModel? = getCurrentUser()

    fun getUser(): UserModel? = getCurrentUser()

    @JvmStatic
    fun currentUser(): UserModel? = getCurrentUser()

    @JvmStatic
    fun getCurrentUserId(): String? = UserPreferences.currentUserId ?: getCurrentUser()?.userID

    @JvmStatic
    fun currentUserId(): String? = getCurrentUserId()

    @JvmStatic
    fun getUserId(): String? = getCurrentUserId()

    @JvmStatic
    fun getUserID(): String? = getCurrentUserId()

    @JvmStatic
    fun userId(): String? = getCurrentUserId()

    @JvmStatic
    fun getUserName(): String = getCurrentUser()?.stageName ?: ""

    @JvmStatic
    fun getStageName(): String = getUserName()

    @JvmStatic
    fun getCurrentUserName(): String = getUserName()

    @JvmStatic
    fun getToken(): String = UserPreferences.oauthToken

    @JvmStatic
    fun getUserToken(): String = getToken()

    /** Tells one session from another: the account and its token. */
    @JvmStatic
    fun getKey(): String = "${getCurrentUserId() ?: ""}:${getToken()}"

    @JvmStatic
    fun isLoggedIn(): Boolean = !getCurrentUserId().isNullOrEmpty() && getToken().isNotEmpty()

    @JvmStatic
    fun isLogin(): Boolean = isLoggedIn()

    @JvmStatic
    fun isUserLogin(): Boolean = isLoggedIn()

    /** A session that the device opened by itself, without an account. */
    @JvmStatic
    fun isAnonymousUser(): Boolean = getCurrentUser()?.anonymous ?: true

    @JvmStatic
    fun isTourist(): Boolean = !isLoggedIn() || isAnonymousUser()

    @JvmStatic
    fun isGuest(): Boolean = isTourist()

    @JvmStatic
    fun isVisitor(): Boolean = isTourist()

    /** A real account (logged in and not anonymous). */
    @JvmStatic
    fun isPrimaryLoginType(): Boolean = isLoggedIn() && !isAnonymousUser()

    @JvmStatic
    fun isCurrentUser(userId: String?): Boolean = !userId.isNullOrEmpty() && userId == getCurrentUserId()

    @JvmStatic
    fun isMe(userId: String?): Boolean = isCurrentUser(userId)

    @JvmStatic
    fun isSelf(userId: String?): Boolean = isCurrentUser(userId)

    @JvmStatic
    fun isSelfId(userId: String?): Boolean = isCurrentUser(userId)

    /** The app serves every region from the same servers, so no user is served as an oversea one. */
    fun isOversea(): Boolean = false

    /** A guest buys nothing: rooms offer them no recharge. */
    fun isRechargeDisabled(): Boolean = isTourist()

    /** The user comes into party rooms without a join line (UserPreferences.isJoinMessageHidden). */
    fun isJoinMessageHidden(): Boolean = UserPreferences.isJoinMessageHidden

    @JvmStatic
    fun isVip(): Boolean = getCurrentUser()?.isVip == true

    @JvmStatic
    fun isUserVip(): Boolean = isVip()

    /** The current account is one of the app's administrators. */
    @JvmStatic
    fun isAdmin(): Boolean = getCurrentUser()?.isAdmin == true

    /** The current account is one of the app's operators. */
    @JvmStatic
    fun isOperator(): Boolean = getCurrentUser()?.isOperator == true

    // ---- storing the account ----

    @JvmStatic
    fun updateCurrentUser(user: UserModel) {
        if (!user.userID.isNullOrEmpty() && UserPreferences.currentUserId != user.userID) {
            UserPreferences.currentUserId = user.userID
        }
        UserPreferences.userModel = user
    }

    @JvmStatic
    fun updateUserInfo(user: UserModel) = updateCurrentUser(user)

    @JvmStatic
    fun saveUser(user: UserModel) = updateCurrentUser(user)

    /** The sign-ins that the app announces (LoginEvent on the RxBus), as they come. */
    @JvmStatic
    fun loginEventObservable(): Observable<LoginEvent> = RxBus.getInstance().toObservable(LoginEvent::class.java)

    /** Stores the current user again, after a caller changed its fields in place. */
    @JvmStatic
    fun saveUser(): Observable<Any> = Observable.fromCallable<Any> {
        getCurrentUser()?.let { UserPreferences.userModel = it }
        true
    }

    /** The level that the level-up dialog last showed. */
    @JvmStatic
    fun setShownLevel(level: Int) {
        UserPreferences.userShowLevelUpDialog = true
        UserPreferences.userLastShowLevelUpTime = System.currentTimeMillis()
        getCurrentUser()?.let {
            it.userLevel = level
            UserPreferences.userModel = it
        }
    }

    /** Fetches the current user again; the fetch stores it. */
    @JvmStatic
    fun getCurrentUserObservable(): Observable<UserModel> = UserApi.fetchBasicUserInfo(getCurrentUserId())

    @JvmStatic
    fun getUserObservable(): Observable<UserModel> = getCurrentUserObservable()

    @JvmStatic
    fun refreshUser(): Observable<UserModel> = getCurrentUserObservable()

    @JvmStatic
    fun refreshUserInfo(): Observable<UserModel> = getCurrentUserObservable()

    @JvmStatic
    fun syncUserInfo(): Observable<UserModel> = getCurrentUserObservable()

    @JvmStatic
    fun getFreeVip(): Observable<UserModel> = getCurrentUserObservable()

    /** Makes sure a session exists before a feed loads (see [tryLogin]); emits whether one does. */
    @JvmStatic
    fun loadUser(refresh: Boolean): Observable<Boolean> = tryLogin(refresh)

    /** Refreshes the current user; emits whether it is now a real account. */
    @JvmStatic
    fun fetchUserInfo(context: Context?): Observable<Boolean> =
        getCurrentUserObservable().map { !isTourist() }

    // ---- login and logout ----

    /** Emits true once a session exists, opening an anonymous one when there is none (or [force]). */
    @JvmStatic
    fun tryLogin(force: Boolean): Observable<Boolean> {
        if (isLoggedIn() && !force) {
            return Observable.just(true)
        }
        return UserApi.anonymousLogin().map { result ->
            val user = result.user
            if (user != null) {
                notifyLoginSuccess()
            }
            user != null
        }
    }

    @JvmStatic
    fun passThrough(force: Boolean): Observable<Boolean> = tryLogin(force)

    /** Asks a tourist to log in (the login dialog); emits whether a real account is in use after. */
    @JvmStatic
    fun login(context: Context): Observable<Boolean> {
        val host = StateManager.getInstance().currentActivity ?: context
        return LoginStatusHelper(host).requestLogin()
    }

    @JvmStatic
    fun requestLoginPrompt(context: Context): Observable<Boolean> = login(context)

    /** Asks a tourist to log in; emits the logged-in user. */
    @JvmStatic
    fun loginUser(): Observable<UserModel> = login(getContext()).flatMap { loggedIn ->
        val user = getCurrentUser()
        if (loggedIn && user != null) Observable.just(user) else Observable.empty()
    }

    @JvmStatic
    fun handleLoginResult(model: LoginResultModel, accountType: Int): Boolean =
        UserApi.saveLoginSession(model, accountType)

    @JvmStatic
    fun notifyLoginSuccess() {
        val event = LoginEvent(getCurrentUserId() ?: "")
        loginSubject.onNext(event)
        RxBus.getInstance().post(event)
    }

    @JvmStatic
    fun loginEvents(): Observable<LoginEvent> = loginSubject

    @JvmStatic
    fun getLoginEvents(): Observable<LoginEvent> = loginSubject

    @JvmStatic
    fun observeLoginEvents(): Observable<LoginEvent> = loginSubject

    @JvmStatic
    fun logoutEvents(): Observable<LogoutEvent> = logoutSubject

    /** Forgets the session on this device; [all] also forgets the per-user prompts it kept and lets the server drop the device. */
    @JvmStatic
    @JvmOverloads
    fun logout(all: Boolean = false) {
        val event = LogoutEvent(getCurrentUser(), UserPreferences.oauthToken, UserPreferences.oauthSecret,
                UserPreferences.accountType, !all)
        UserPreferences.oauthToken = ""
        UserPreferences.oauthSecret = ""
        UserPreferences.imToken = ""
        UserPreferences.accountType = 0
        if (all) {
            UserPreferences.userShowVipPromotionCount = 0
        }
        UserPreferences.userModel = null
        UserPreferences.currentUserId = null
        logoutSubject.onNext(event)
        RxBus.getInstance().post(event)
    }

    // ---- follow and block ----

    @JvmStatic
    fun follow(tag: String, userId: String): Observable<FollowResponseBean> = UserApi.followUser(tag, userId)

    @JvmStatic
    fun unfollow(tag: String, userId: String): Observable<EmptyResponse> = UserApi.unfollowUser(tag, userId)

    @JvmStatic
    fun followUser(tag: String, userId: String): Observable<FollowResponseBean> = follow(tag, userId)

    @JvmStatic
    fun unfollowUser(tag: String, userId: String): Observable<EmptyResponse> = unfollow(tag, userId)

    @JvmStatic
    fun blockUser(tag: String, userId: String?): Observable<EmptyResponse> = UserApi.blockUser(tag, userId)

    @JvmStatic
    fun unblockUser(tag: String, userId: String?): Observable<EmptyResponse> = UserApi.unblockUser(tag, userId)

    @JvmStatic
    fun followEvents(): Observable<FollowEvent> = RxBus.getInstance().toObservable(FollowEvent::class.java)

    @JvmStatic
    fun observeFollowEvents(): Observable<FollowEvent> = followEvents()

    @JvmStatic
    fun observeVipRecharge(): Observable<RechargeVIPSuccessEvent> =
        RxBus.getInstance().toObservable(RechargeVIPSuccessEvent::class.java)

    /** Turns the 18+ content switch of the current user on or off. */
    @JvmStatic
    fun updateEighteenPlusSwitch(on: Boolean): Observable<EmptyResponse> {
        val model = EditProfileModel()
        model.eighteenPlusSwitch = on
        return ApiServiceHolder.api.editProfile(model).doOnNext {
            getCurrentUser()?.let {
                it.nvType = if (on) 1 else 2
                UserPreferences.userModel = it
            }
        }
    }
}
