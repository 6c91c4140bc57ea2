/*
 * Declares the Retrofit endpoints for accounts, login, email and phone checks, follows and friend
 * lists, blocking, levels, rewards, check-in and onboarding steps. Every method returns an RxJava
 * Observable, and with Retrofit's RxJava adapter the HTTP call runs when that Observable is
 * subscribed. Each request is built only from its annotations: fixed paths, path segments, query
 * parameters, headers and bodies that the configured converter serializes. Paged lists have two
 * methods. The first page comes from a fixed path, and later pages come from a caller-supplied URL
 * passed through @Url. This file holds no state, and ApiServiceHolder creates the instance.
 */
package com.lorrenia.quasato.user.network

import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.converter.RawBody
import com.lorrenia.quasato.user.connect.bean.InsideDataModel
import com.lorrenia.quasato.user.guide.NuxLanguageData
import com.lorrenia.quasato.user.level.LevelUpInfoModel
import com.lorrenia.quasato.user.level.LevelUpLogModel
import com.lorrenia.quasato.user.level.UserLevelInfo
import com.lorrenia.quasato.user.level.reward.ActivateDecorationRequestBean
import com.lorrenia.quasato.user.level.reward.RewardResponseBean
import com.lorrenia.quasato.user.login.email.model.EmailStatusResult
import com.lorrenia.quasato.user.login.email.model.EmailVerifyResult
import com.lorrenia.quasato.user.model.AvatarModel
import com.lorrenia.quasato.user.model.BindFaceBookModel
import com.lorrenia.quasato.user.model.BindPasswordModel
import com.lorrenia.quasato.user.model.BlockUserModel
import com.lorrenia.quasato.user.model.BlockedStatus
import com.lorrenia.quasato.user.model.CheckEmailModel
import com.lorrenia.quasato.user.model.CheckInPageModel
import com.lorrenia.quasato.user.model.CheckInResultModel
import com.lorrenia.quasato.user.model.ChildProtectBuyStatusModel
import com.lorrenia.quasato.user.model.DeepLink
import com.lorrenia.quasato.user.model.DeviceRequest
import com.lorrenia.quasato.user.model.EditProfileModel
import com.lorrenia.quasato.user.model.EighteenPlusSettingConfigModel
import com.lorrenia.quasato.user.model.EmailModel
import com.lorrenia.quasato.user.model.FollowListModel
import com.lorrenia.quasato.user.model.FollowModel
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.GuestContactsModel
import com.lorrenia.quasato.user.model.LoginModel
import com.lorrenia.quasato.user.model.LoginPanelBean
import com.lorrenia.quasato.user.model.LoginRespResult
import com.lorrenia.quasato.user.model.NuxRegisterUserModel
import com.lorrenia.quasato.user.model.NuxStep
import com.lorrenia.quasato.user.model.NvTypeRequestModel
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.user.model.PhoneStatusCheckModel
import com.lorrenia.quasato.user.model.RecommendFriendModel
import com.lorrenia.quasato.user.model.RegisterModel
import com.lorrenia.quasato.user.model.SuggestStageNameModel
import com.lorrenia.quasato.user.model.UpdateContentLanguageReq
import com.lorrenia.quasato.user.model.UserModel
import com.lorrenia.quasato.user.vip.ShowPurchaseVipModel
import com.lorrenia.quasato.user.vip.VipPromotionModel
import com.lorrenia.voicex.user.bean.LevelDataBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Retrofit generates the implementation at runtime, so the annotation values make up the whole
 * contract with the server. Renaming a Kotlin parameter changes nothing on the wire, but editing a
 * path, query name or verb does.
 */
interface ApiService {

    /**
     * 是否展现购买VIP的弹窗
     */
    @GET("/purchases/show")
    fun isShowPurchaseVipDialog(): Observable<ShowPurchaseVipModel>

    /**
     * Reads level-up data, and logLevelPopup below posts a LevelUpLogModel back to the server.
     */
    @GET("/users/level-up-info")
    fun getLevelUpInfo(): Observable<LevelUpInfoModel>

    @POST("/user/level/popup")
    fun logLevelPopup(@Body body: LevelUpLogModel): Observable<EmptyResponse>

    /**
     * 获取用户信息
     */
    @Headers("OpApiName:user_profile")
    @GET
    fun getUserInfo(@Url userInfoUrl: String): Observable<UserModel>

    /**
     * Unlike getUserInfo, which takes a whole URL, this takes the id as a query parameter, so
     * userId "42" requests /users/info?user_id=42.
     */
    @GET("/users/info")
    fun getBasicUserInfo(@Query("user_id") userId: String): Observable<UserModel>

    @GET("/passport/login-panel")
    fun getLoginPanel(): Observable<LoginPanelBean>

    /**
     * Both values are sent as query parameters, which Retrofit URL-encodes because encoded is left
     * at false.
     */
    @GET("/checkEmail")
    fun checkEmail(@Query("email") email: String, @Query("email_token") token: String): Observable<CheckEmailModel>

    /**
     * 查询邮箱是否已经被注册
     */
    @GET("/account/email/status")
    fun checkEmailRegisted(@Query("email") email: String): Observable<EmailStatusResult>

    /**
     * 查询邮箱是否已验证
     */
    @GET("/account/email/verified")
    fun checkEmailVerified(@Query("email") email: String): Observable<EmailVerifyResult>

    /**
     * 发送邮箱以获取登陆OTP
     */
    @GET("/passport/login/otp/email")
    fun sendEmail(@Query("email") email: String): Observable<EmptyResponse>

    /**
     * 登录
     */
    @POST("/passport/login")
    fun login(@Body body: LoginModel): Observable<LoginRespResult>

    /**
     * Takes no parameters and no body, and returns LoginRespResult like login and register, so
     * callers can handle all three results the same way.
     */
    @POST("/sm/anonymous")
    fun anonymousLogin(): Observable<LoginRespResult>

    /**
     * 注册
     */
    @POST("/passport/register")
    fun register(@Body body: RegisterModel): Observable<LoginRespResult>

    @POST("/passport/pwd/set")
    fun bindPassword(@Body body: BindPasswordModel): Observable<EmptyResponse>

    @POST("/passport/bind/facebook")
    fun bindFaceBook(@Body body: BindFaceBookModel): Observable<EmptyResponse>

    /**
     * Uses EmailModel, the same body type as uploadEmailAddress, but posts it to a different path.
     */
    @POST("/password/lost")
    fun forgetPassword(@Body body: EmailModel): Observable<EmptyResponse>

    @POST("/users/profile/edit")
    fun editProfile(@Body body: EditProfileModel): Observable<EmptyResponse>

    /**
     * Sends the AvatarModel as the body of a PUT rather than a POST.
     */
    @PUT(" /users/images")
    fun uploadAvatar(@Body body: AvatarModel): Observable<EmptyResponse>

    /**
     * 上传邮箱
     */
    @POST("/child/email/submit")
    fun uploadEmailAddress(@Body body: EmailModel): Observable<EmptyResponse>

    /**
     * 检测手机号是否已经被注册
     */
    @GET("/passport/account/phone/status")
    fun getPhoneStatus(@Query("phone") phone: String): Observable<PhoneStatusCheckModel>

    /**
     * 发送短信验证码
     */
    @GET("/passport/otp/message")
    fun sendVerifyCode(@Query("phone") phone: String): Observable<EmptyResponse>

    /**
     * 上报联系人信息
     */
    @POST("/contacts")
    fun uploadContacts(@Body body: RawBody): Observable<EmptyResponse>

    /**
     * 获取设备可邀请的通讯录列表
     */
    @GET("/friending/invitable")
    fun getGuestContacts(): Observable<GuestContactsModel>

    /**
     * 推荐好友列表
     * @param source 数据来源
     * @param page 页码
     */
    @GET("/friends/recommend")
    fun getPYMKList(@Query("source") source: String, @Query("page") page: Int, @Query("is_nv") isNv: Boolean, @Query("content_language") contentLanguage: String, @Query("show_family") showFamily: Boolean): Observable<RecommendFriendModel>

    /**
     * 关注用户
     */
    @POST("/social/follow/{user_id}")
    fun followUser(@Path("user_id") userId: String): Observable<FollowResponseBean>

    /**
     * 取关用户
     */
    @DELETE("/social/follow/{user_id}")
    fun unFollowUser(@Path("user_id") userId: String): Observable<EmptyResponse>

    /**
     * An overload of followUser that posts a FollowModel body to a caller-supplied URL instead of
     * putting the id in the path. Both overloads parse a FollowResponseBean.
     */
    @POST
    fun followUser(@Url url: String, @Body body: FollowModel): Observable<FollowResponseBean>

    /**
     * 获取粉丝列表
     */
    @GET("/social/followers/{user_id}")
    fun getFollowers(@Path("user_id") userId: String): Observable<FollowListModel>

    /**
     * 获取粉丝列表更多
     */
    @GET
    fun getMoreFollowers(@Url url: String): Observable<FollowListModel>

    /**
     * 获取关注列表
     */
    @GET("/social/followees/{user_id}")
    fun getFollowees(@Path("user_id") userId: String): Observable<FollowListModel>

    /**
     * 获取关注列表更多
     */
    @GET
    fun getMoreFollowees(@Url url: String): Observable<FollowListModel>

    /**
     * 获取好友列表
     */
    @GET("/social/friends")
    fun getFriends(): Observable<FollowListModel>

    /**
     * 获取好友列表更多
     */
    @GET
    fun getMoreFriends(@Url url: String): Observable<FollowListModel>

    /**
     * The type value is URL-encoded into the path, so a "/" inside it is escaped and does not add
     * a path segment.
     */
    @GET("/friending/{type}")
    fun getInsideFriendList(@Path("type") type: String): Observable<InsideDataModel>

    /**
     * Fetches the next page from the given URL, which replaces the annotation path, just as the
     * other getMore methods do.
     */
    @GET
    fun getMoreInsideFriendList(@Url url: String): Observable<InsideDataModel>

    /**
     * Uses the same type path segment as getInsideFriendList, with POST, and sends no body.
     */
    @POST("/friending/follow_all/{type}")
    fun followAllInsideFriend(@Path("type") type: String): Observable<EmptyResponse>

    /**
     * 获取推荐的艺名列表
     */
    @GET("/passport/stagename/suggest")
    fun getSuggestStageName(@Query("stagename") stageName: String): Observable<SuggestStageNameModel>

    /**
     * The response is a JSON array parsed straight into a list, not an object wrapping one.
     */
    @GET("/users/reward_list")
    fun getRewardInfo(): Observable<List<RewardResponseBean>>

    @POST("/users/decoration")
    fun activeDecoration(@Body body: ActivateDecorationRequestBean): Observable<EmptyResponse>

    /**
     * 获取用户等级
     */
    @GET("/users/level")
    fun getUserLevelInfo(): Observable<UserLevelInfo>

    @GET("/check-in/page")
    fun getCheckInPageData(): Observable<CheckInPageModel>

    /**
     * A POST with no body; the result comes back as CheckInResultModel, separate from the page
     * data above.
     */
    @POST("/check-in/check-in")
    fun checkIn(): Observable<CheckInResultModel>

    /**
     * Retrofit leaves out a query parameter whose value is null. So pixel_ratio and GPS may be
     * missing from the URL, while the other four are always sent.
     */
    @GET("/deep-link")
    fun getDeepLink(@Query("resolution") resolution: String, @Query("pixel_ratio") size: Float?, @Query("GPS") gps: String?, @Query("ip") ip: String, @Query("os") os: String, @Query("os_version") osVersion: String): Observable<DeepLink>


    /**
     * The two tokens travel as request headers and the DeviceRequest as the body. Both headers are
     * non-null Strings, so they are always sent.
     */
    @POST("/quick-login")
    fun quickLogin(@Header("accessToken") accessToken: String, @Header("oauthTokenSecret") oauthTokenSecret: String, @Body body: DeviceRequest): Observable<EmptyResponse>

    @GET("/app/setting/config")
    fun getEighteenPlusSetting(): Observable<EighteenPlusSettingConfigModel>

    @POST("/app/user-info")
    fun getBatchUserInfo(@Body uids: List<@JvmSuppressWildcards Long>): Observable<List<UserModel>>

    /**
     * Posts the supported steps and receives the next NuxStep to show.
     */
    @POST("/nux")
    fun postNextStepRequest(@Body body: NuxStep.SupportSteps): Observable<NuxStep>

    @GET("/passport/user/third")
    fun getRegisterUserInfo(): Observable<NuxRegisterUserModel>

    /**
     * The user id fills the path while the target ids form a string-list body, with wildcards
     * suppressed for the same reason as in getBatchUserInfo.
     */
    @POST("/users/{user_id}/followees/user_ids")
    fun multiFollow(@Path("user_id") userId: String, @Body userIds: List<@JvmSuppressWildcards String>): Observable<EmptyResponse>

    /**
     * 更新用户NV类型
     */
    @POST("/user/nv/edit")
    fun updateNvType(@Body body: NvTypeRequestModel): Observable<EmptyResponse>

    /**
     * The two blockUser overloads hit different paths. This one posts a BlockUserModel to
     * /users/{id}/block, and the next posts no body to /users/block/{id}.
     */
    @POST("/users/{user_id}/block")
    fun blockUser(@Path("user_id") userId: String, @Body body: BlockUserModel): Observable<EmptyResponse>

    @POST("/users/block/{user_id}")
    fun blockUser(@Path("user_id") userId: String): Observable<EmptyResponse>

    /**
     * Uses the same path as the body-less blockUser, with DELETE instead of POST.
     */
    @DELETE("/users/block/{user_id}")
    fun unBlockUser(@Path("user_id") userId: String): Observable<EmptyResponse>

    /**
     * Block status is read from a chat path, apart from the users block endpoints.
     */
    @GET("/chat/block/{user_id}")
    fun isUserBlocked(@Path("user_id") userId: String): Observable<BlockedStatus>

    /**
     * 获取VIP邀请页信息
     */
    @GET("/vip/invited-page")
    fun getVipPromotion(@Query("vip_invite_user_id") inviteUserId: String?): Observable<VipPromotionModel>

    /**
     * 提交儿童保护购买状态
     */
    @POST("/child/buy/status")
    fun buyStatus(@Body type: ChildProtectBuyStatusModel): Observable<EmptyResponse>

    /**
     * 获取内容流语言
     */
    @GET("/users/multi-languages")
    fun getContentLanguage(@Query("type") type: String): Observable<NuxLanguageData>

    /**
     * 上传内容语言
     */
    @POST("/users/language/update")
    fun updateContentLanguage(@Body body: UpdateContentLanguageReq): Observable<EmptyResponse>

    /**
     * Calls the same GET /users/level as getUserLevelInfo but parses the response into
     * LevelDataBean instead of UserLevelInfo.
     */
    @GET("/users/level")
    fun getLevelData(): Observable<LevelDataBean>

    /**
     * The request body type comes from the family interface package, not the user model package.
     */
    @POST("/family/joins")
    fun patchJoinFamily(@Body body: PatchJoinFamilyRequest): Observable<EmptyResponse>
}
