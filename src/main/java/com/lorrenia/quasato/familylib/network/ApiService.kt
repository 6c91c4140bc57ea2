/*
 * Declares the Retrofit endpoints for family features: home, info and members, search and join,
 * albums and photos, ranks, square tabs, tasks and check-in, titles and announcements, and user
 * bank data. Each method only builds an RxJava Observable; the HTTP request is sent when that
 * Observable is subscribed, and the body is converted to the declared bean or to EmptyResponse.
 * Lists are paged in two steps: a first call on a fixed path with query parameters, then a call
 * whose @Url argument carries the full next-page address. Paths start with a slash, so they
 * resolve against the host root of the base URL the service is built with.
 */
package com.lorrenia.quasato.familylib.network

import com.lorrenia.quasato.familyinterface.bean.CreateFamilyInfo
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean
import com.lorrenia.quasato.familyinterface.bean.FamilyInfoBean
import com.lorrenia.quasato.familyinterface.bean.PatchJoinFamilyRequest
import com.lorrenia.quasato.familylib.bean.FamilyAlbumCreateBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumCreateResponse
import com.lorrenia.quasato.familylib.bean.FamilyAlbumDetailBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumEditBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumInfo
import com.lorrenia.quasato.familylib.bean.FamilyAlbumPhotoBean
import com.lorrenia.quasato.familylib.bean.FamilyAlbumPreviewInfo
import com.lorrenia.quasato.familylib.bean.FamilyCloseGuideRequest
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean
import com.lorrenia.quasato.familylib.bean.FamilyHomeBean
import com.lorrenia.quasato.familylib.bean.FamilyMemberRole
import com.lorrenia.quasato.familylib.bean.FamilyMembersModel
import com.lorrenia.quasato.familylib.bean.FamilyPrivilegeBean
import com.lorrenia.quasato.familylib.bean.FamilyRankBean
import com.lorrenia.quasato.familylib.bean.FamilySquareBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCardDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskCheckInDialogBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskGetPresentBean
import com.lorrenia.quasato.familylib.bean.FamilyTaskPageDataBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleAnnouncementBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleButtonBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleEditBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleGuideBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleInfoBean
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetRequest
import com.lorrenia.quasato.familylib.bean.FamilyTitleSetResponse
import com.lorrenia.quasato.familylib.bean.FamilyTitlesBean
import com.lorrenia.quasato.familylib.bean.FamilyUploadPhotosBean
import com.lorrenia.quasato.familylib.bean.FamilyUserBankResponseBean
import com.lorrenia.quasato.familylib.bean.GroupChatPartyRoomBean
import com.lorrenia.quasato.general.list.PageResponse
import com.lorrenia.framework.network.converter.EmptyResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    /**
     * 获取家族首页
     * @param familyId 家族id
     */
    @GET("/family/home")
    fun getFamilyHome(@Query("family_id") familyId: String?): Observable<FamilyHomeBean>


    /**
     * 获取家族信息
     * @param familyId 家族id
     */
    @GET("/family/info")
    fun getFamilyInfo(@Query("family_id") familyId: String): Observable<FamilyBoardBean>


    /**
     * 获取家族全部成员
     * @param familyId 家族id
     */
    @GET("/family/members")
    fun getFamilyMembers(
            @Query("family_id") familyId: String,
            @Query("sort_by") sortBy: Int?
    ): Observable<FamilyMembersModel>


    /**
     * 获取更多家族成员
     * @param url 下一页地址
     */
    @GET
    fun getFamilyMembersNext(@Url url: String): Observable<FamilyMembersModel>

    /**
     * 修改家族信息
     */
    @POST("/family/info/change")
    fun modifyFamily(@Body body: FamilyCreateBean): Observable<EmptyResponse>

    /**
     * 修改用户角色
     */
    @POST("/family/change-member")
    fun changeMembersRole(@Body member: FamilyMemberRole): Observable<FamilyInfoBean>

    /**
     * 搜索家族
     */
    @GET("/family/search")
    fun searchFamily(@Query("text") searchKey: String?): Observable<PageResponse<FamilyInfoBean>>


    /**
     * 搜索家族下一页
     */
    @GET
    fun searchFamilyNext(@Url nextPageUrl: String?): Observable<PageResponse<FamilyInfoBean>>

    /**
     * 请求加入家族审批
     * @param id 家族id
     */
    @GET("/family/join")
    fun joinFamily(@Query("family_id") id: String?, @Query("invite_code") inviteCode: String?, @Query("return_iferr") returnIferr: Boolean?): Observable<EmptyResponse>

    /**
     * 批量处理家族加入关系
     */
    @POST("/family/joins")
    fun patchJoinFamily(@Body body: PatchJoinFamilyRequest): Observable<EmptyResponse>

    /**
     * 退出家族
     */
    @GET("/family/exit")
    fun exitFamily(): Observable<EmptyResponse>

    /**
     * 解散家族
     */
    @GET("/family/disband")
    fun disbandFamily(): Observable<EmptyResponse>

    /**
     * 相册列表
     * @param familyId 家族id
     */
    @GET("/family/album/preview")
    fun getFamilyAlbum(@Query("family_id") familyId: String?): Observable<FamilyAlbumPreviewInfo>

    /**
     * 相册下一页
     */
    @GET
    fun getFamilyAlbumsNext(@Url url: String): Observable<FamilyAlbumPreviewInfo>

    /**
     * 相册创建
     */
    @POST("/family/album/create")
    fun createFamilyAlbum(@Body body: FamilyAlbumCreateBean): Observable<FamilyAlbumCreateResponse>

    /**
     * 相册修改
     */
    @POST("/family/album/edit")
    fun editFamilyAlbum(@Body body: FamilyAlbumEditBean): Observable<FamilyAlbumInfo>

    /**
     * 相册删除
     */
    @GET("/family/album/delete")
    fun deleteFamilyAlbum(@Query("id") id: Long?): Observable<EmptyResponse>

    /**
     * 相册详情
     * @param albumId 相册id
     */
    @GET("/family/album/detail")
    fun getFamilyAlbumDetail(@Query("album_id") albumId: Long?): Observable<FamilyAlbumDetailBean>

    /**
     * 相册详情下一页
     */
    @GET
    fun getFamilyAlbumDetailNext(@Url nextPageUrl: String): Observable<FamilyAlbumDetailBean>

    /**
     * 图片上传
     */
    @POST("/family/album/photo/upload")
    fun uploadFamilyAlbumPhoto(@Body body: FamilyUploadPhotosBean): Observable<EmptyResponse>

    /**
     * 图片删除
     * @param id 图片id
     */
    @GET("/family/album/photo/delete")
    fun deleteFamilyAlbumPhoto(@Query("id") id: String): Observable<EmptyResponse>

    /**
     * 获取图片详情
     */
    @GET("/family/album/photo/detail")
    fun getFamilyAlbumPhoto(@Query("id") id: String): Observable<FamilyAlbumPhotoBean>

    /**
     * 家族排行榜
     */
    @GET("/family/rank/sender")
    fun getFamilyRankGifters(@Query("family_id") familyId: String): Observable<FamilyRankBean>

    /**
     * Receiver ranking. It shares the FamilyRankBean result type with the sender and contributor
     * rankings, so getFamilyRank can load any of these shapes from a full URL.
     */
    @GET("/family/rank/receiver")
    fun getFamilyRankStars(@Query("family_id") familyId: String): Observable<FamilyRankBean>

    /**
     * Contributor ranking, with the same query and result shape as the two above and only the path
     * different. Here family_id is a non-null String, so the parameter is always sent.
     */
    @GET("/family/rank/contributor")
    fun getFamilyRankContributor(@Query("family_id") familyId: String): Observable<FamilyRankBean>

    @GET
    fun getFamilyRank(@Url url: String?): Observable<FamilyRankBean>


    /**
     * 关闭家族首页引导
     */
    @POST("/family/close/home-guide")
    fun closeFamilyGuide(@Body request: FamilyCloseGuideRequest): Observable<EmptyResponse>

    /**
     * 获取聊天群入口有没有开派对信息
     */
    @GET("/family/chat/ktv")
    fun requestGroupChatPartyRoom(@Query("group_id") groupId: String): Observable<GroupChatPartyRoomBean>

    /**
     * 创建家族确认信息
     */
    @GET("/family/create/info")
    fun getCreateFamilyConfirmStr(): Observable<CreateFamilyInfo>

    /**
     * Takes the same FamilyCreateBean body as modifyFamily, but returns the created family as a
     * FamilyInfoBean, while modifyFamily returns only EmptyResponse.
     */
    @POST("/family/create")
    fun createFamily(@Body body: FamilyCreateBean): Observable<FamilyInfoBean>

    /**
     * Task endpoints use the /live-go-service-v1 prefix rather than /family. A null userId drops
     * user_id from the query, as it does in getFamilyTaskCard.
     */
    @GET("/live-go-service-v1/user/task-info")
    fun getFamilyTask(@Query("user_id") userId: String?): Observable<FamilyTaskPageDataBean>

    /**
     * 获取家族特权
     */
    @GET("/family/privileges")
    fun getFamilyPrivileges(): Observable<FamilyPrivilegeBean>

    /**
     * 大厅列表 tab 展示项
     */
    @GET("/family/square")
    fun getFamilySquareTabs(): Observable<FamilySquareBean>

    /**
     * 大厅列表 tab 展示项-经验排行
     */
    @GET("/family/exp-rank")
    fun getFamilySquareExpRank(): Observable<PageResponse<FamilyInfoBean>>

    /**
     * 大厅列表 tab 展示项-推荐家族
     */
    @GET("/family/recommend")
    fun getFamilySquareRecommend(): Observable<PageResponse<FamilyInfoBean>>

    /**
     * Shared next-page call for the square tabs. getFamilySquareExpRank and
     * getFamilySquareRecommend both return PageResponse<FamilyInfoBean>, as do searchFamily and
     * searchFamilyNext, so a next-page URL from any of them fits this signature. As with
     * getFamilyRank, a null URL fails the request instead of sending it.
     */
    @GET
    fun getFamilySquareTabNext(@Url nextPageUrl: String?): Observable<PageResponse<FamilyInfoBean>>

    /**
     * 用户任务详情卡片数据
     */
    @GET("/live-go-service-v1/user/top-task")
    fun getFamilyTaskCard(
        @Query("user_id") userId: String?,
        @Query("family_id") familyId: String?
    ): Observable<FamilyTaskCardDataBean>

    /**
     * 自动签到
     */
    @GET("/live-go-service-v1/user/check-in")
    fun autoCheckIn(): Observable<FamilyTaskCheckInDialogBean>

    /**
     * 签到领取奖励
     */
    @POST("/live-go-service-v1/user/receive-award")
    fun getPresent(@Body body: FamilyTaskGetPresentBean): Observable<FamilyTaskCheckInDialogBean>

    /**
     * 家族称号
     */
    @GET("/family/title/num")
    fun getFamilySetTitles(@Query("family_id") familyId: String, @Query("user_id") userId: String): Observable<FamilyTitlesBean>

    /**
     * 家族称号保存
     */
    @POST("/family/change-title")
    fun familyTitleChange(@Body body: FamilyTitleSetRequest): Observable<FamilyTitleSetResponse>

    /**
     * 获取家族称号信息
     */
    @GET("/family/title/info")
    fun getFamilyTitleInfo(@Query("family_id") familyId: String?): Observable<FamilyTitleInfoBean>

    /**
     * 获取家族称号审批规则弹窗
     */
    @GET("/family/title/button")
    fun getFamilyTitleButton(@Query("family_id") familyId: String?): Observable<FamilyTitleButtonBean>

    /**
     * 获取家族称号引导
     */
    @GET("/family/title-guide")
    fun familyTitleGuide(@Query("family_id") familyId: String?): Observable<FamilyTitleGuideBean>

    /**
     * 获取他人公告
     */
    @GET("/family/title/desc")
    fun getFamilyTitleAnnouncement(@Query("family_id") familyId: String?): Observable<FamilyTitleAnnouncementBean>

    /**
     * 编辑公告
     */
    @POST("/family/title/edit")
    fun modifyFamilyTitleAnnouncement(@Body body: FamilyTitleEditBean): Observable<EmptyResponse>

    /**
     * 获取用户银行数据
     */
    @POST("/live-go-service-v1/money/get-user-bank")
    fun getUserMoney(): Observable<FamilyUserBankResponseBean>
}
