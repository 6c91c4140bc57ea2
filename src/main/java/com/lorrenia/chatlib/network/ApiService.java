/*
 * Declares the chat library's HTTP endpoints as a Retrofit interface. Each method maps one call to
 * a relative path, fills {…} segments from @Path arguments, query strings from @Query and the
 * request body from @Body, and returns an RxJava Observable that the caller subscribes to for the
 * parsed result. Calls that only need to confirm success return EmptyResponse. The live list and
 * the family invite list are paged: a fixed first-page method is followed by an @Url method that
 * takes the full address of the next page, so the caller keeps the paging state.
 */
package com.lorrenia.chatlib.network;

import com.lorrenia.chatlib.bean.FamilyInviteInfoBean;
import com.lorrenia.chatlib.bean.GroupLiveModel;
import com.lorrenia.chatlib.bean.GroupMemberList;
import com.lorrenia.chatlib.bean.invite.ChatRequestMessageList;
import com.lorrenia.chatlib.bean.request.ChatApprove;
import com.lorrenia.chatlib.bean.request.ChatRequest;
import com.lorrenia.chatlib.bean.request.CreateGroupRequest;
import com.lorrenia.chatlib.bean.request.FamilyChatGroup;
import com.lorrenia.chatlib.bean.request.FamilyChatJoin;
import com.lorrenia.quasato.familylib.bean.FamilyCreateBean;
import com.lorrenia.chatlib.bean.request.FamilyMemberRole;
import com.lorrenia.chatlib.bean.request.GroupAvatarUploadUrlResponseBean;
import com.lorrenia.chatlib.bean.request.ImTokenBean;
import com.lorrenia.chatlib.bean.request.InviteGroupRequest;
import com.lorrenia.chatlib.bean.request.RefreshConversationInfoResponseModel;
import com.lorrenia.chatlib.bean.request.UpdateGroupInfoRequest;
import com.lorrenia.chatlib.inbox.FamilyInviteInfo;
import com.lorrenia.chatlib.inbox.InboxText;
import com.lorrenia.chatlib.route.ChatGroupRouteBean;
import com.lorrenia.chatlib.route.TargetedChatMessage;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.quasato.chatinterfacelib.bean.ChatUserBean;
import com.lorrenia.quasato.chatinterfacelib.bean.CouldChatBean;
import com.lorrenia.quasato.chatinterfacelib.bean.FamilyChatTextBean;
import com.lorrenia.quasato.chatinterfacelib.bean.GroupChatButtonBean;
import com.lorrenia.quasato.chatinterfacelib.bean.GroupDetailBean;
import com.lorrenia.quasato.familyinterface.bean.FamilyBoardBean;
import com.lorrenia.quasato.general.list.PageResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * chat APi service
 */
public interface ApiService {

    /**
     * 生成群聊
     */
    @POST("/chat/group")
    Observable<GroupDetailBean> createGroup(@Body CreateGroupRequest request);

    /**
     * groupId fills the {group_id} segment, and the InviteGroupRequest is sent as the body.
     */
    @POST("/chat/group/{group_id}/invite")
    Observable<EmptyResponse> inviteGroup(@Path("group_id") String groupId, @Body InviteGroupRequest request);

    /**
     * This call and the POST below share one path: the GET reads the group and the POST updates
     * it, and both return GroupDetailBean.
     */
    @GET("/chat/group/{group_id}")
    Observable<GroupDetailBean> getGroupDetail(@Path("group_id") String groupId);

    @POST("/chat/group/{group_id}")
    Observable<GroupDetailBean> updateGroupDetail(@Path("group_id") String groupId, @Body UpdateGroupInfoRequest request);

    /**
     * The members of a chat group are read from a family path, with the group ID passed as a query
     * parameter rather than a path segment.
     */
    @GET("/family/members/mini")
    Observable<GroupMemberList> getGroupMembers(@Query("group_id") String groupId);

    @GET("/live-go-service-v1/live/get-family-member-live-list")
    Observable<GroupLiveModel> getChatGroupLiveList(@Query("family_id") String familyId);

    @GET
    Observable<GroupLiveModel> getChatGroupLiveListNext(@Url String url);

    @GET("/users/mutual-followers")
    Observable<List<ChatUserBean>> getMutualFollowers();

    /**
     * The body is the list of numeric user IDs to look up.
     */
    @POST("/app/user-info")
    Observable<List<ChatUserBean>> getUserInfoList(@Body List<Long> longList);

    /**
     * The same path serves three calls: the POST sends a chat request, the GET below lists pending
     * requests, and /chat/approve answers one.
     */
    @POST("/chat/messages")
    Observable<EmptyResponse> requestChatMessage(@Body ChatRequest request);

    @GET("/users/{user_id}/im-token")
    Observable<ImTokenBean> refreshToken(@Path("user_id") String currentId);

    @GET("/chat/messages")
    Observable<ChatRequestMessageList> requestChatRequestMessage();

    @POST("/chat/approve")
    Observable<EmptyResponse> approveChatMessage(@Body ChatApprove chatApprove);

    @GET("/chat/check/{user_id}")
    Observable<CouldChatBean> checkCouldChat(@Path("user_id") String userId);

    @GET("/family/info")
    Observable<FamilyBoardBean> getFamilyInfo(@Query("family_id") String familyId, @Query("from_group") Boolean fromGroup);

    @POST("/family/info/change")
    Observable<EmptyResponse> modifyFamily(@Body FamilyCreateBean familyCreate);

    /**
     * 踢出群成员
     */
    @POST("/chat/group/{group_id}/leave")
    Observable<List<String>> leaveGroup(@Path("group_id") String groupId, @Body Map<String, List<String>> ids);


    /**
     * 成员修改
     */
    @POST("/family/change-member")
    Observable<EmptyResponse> changeMembersRole(@Body FamilyMemberRole role);

    @POST("/chat/rec-group")
    Observable<EmptyResponse> routeGroupChat(@Body ChatGroupRouteBean bean);

    @POST("/chat/rec-single")
    Observable<EmptyResponse> routeSingleChat(@Body TargetedChatMessage message);


    /**
     * Elements of the List<Object> body are serialized by whatever converter is configured, so
     * mixed element types are passed through as given.
     */
    @POST("/chat/conversations")
    Observable<List<RefreshConversationInfoResponseModel>> getConversationInfo(@Body List<Object> intList);

    @POST("/chat/old-way")
    Observable<EmptyResponse> chatUseRong();

    @POST("/chat/report")
    Observable<EmptyResponse> reportChatUser(@Body Map<String, String> map);

    @GET("/chat/user/refresh")
    Observable<ChatUserBean> groupMemberUserInfo(@Query("refresh_user") String userId);

    /**
     * This call and disbandFamily are GETs with no arguments, so the request names no family.
     */
    @GET("/family/exit")
    Observable<EmptyResponse> exitFamily();

    @GET("/family/disband")
    Observable<EmptyResponse> disbandFamily();

    @POST("/chat/group/{group_id}/join")
    Observable<EmptyResponse> approveJoinGroupChat(@Path("group_id") String groupId, @Body Map<String, String> approveMap);

    @POST("/chat/report-group")
    Observable<EmptyResponse> reportGroup(@Body Map<String, String> reportMap);

    @GET("/family/chat/text")
    Observable<FamilyChatTextBean> getFamilyChatText(@Query("group_id") String groupId);

    /**
     * page is a primitive int, so it is always sent, even when it is 0.
     */
    @GET("/search/people")
    Observable<List<ChatUserBean>> searchUser(@Query("keyword") String keyward, @Query("page") int page);

    @GET("/family/chat/buttons")
    Observable<GroupChatButtonBean> requestGroupChatButtons(@Query("group_id") String groupId);

    @POST("/family/chat/join")
    Observable<FamilyChatGroup> requestJoinFamilyChat(@Body FamilyChatJoin join);

    /**
     * Silencing a user is set with POST and cleared with DELETE on the same path. The group pair
     * below follows the same pattern.
     */
    @POST("/chat/silent/user/{user_id}")
    Observable<EmptyResponse> setSilentUser(@Path("user_id") String userId);

    @DELETE("/chat/silent/user/{user_id}")
    Observable<EmptyResponse> delSilentUser(@Path("user_id") String userId);
    @POST("/chat/silent/group/{group_id}")
    Observable<EmptyResponse> setSilentGroup(@Path("group_id") String groupId);

    @DELETE("/chat/silent/group/{group_id}")
    Observable<EmptyResponse> delSilentGroup(@Path("group_id") String groupId);


    /**
     * Loads the first page of family invites with the given page size. Later pages go through
     * getInviteListPage with a full URL.
     */
    @GET("/family/invite")
    Observable<PageResponse<FamilyInviteInfoBean>> getInviteListFirst(@Query("page_size") int pageSize);
    @GET
    Observable<PageResponse<FamilyInviteInfoBean>> getInviteListPage(@Url String url);

    /**
     * Ignoring, reading and chatting on family invites all take the same HashMap<String, Object>
     * body shape.
     */
    @POST("/family/invite/ignore")
    Observable<EmptyResponse> ignoreFamilyInvite(@Body HashMap<String, Object> families);

    @GET("/chat/group/{group_id}/upload-url")
    Observable<GroupAvatarUploadUrlResponseBean> getGroupAvatarUploadUrl(@Path("group_id") String groupId);

    @POST("/family/invite/read")
    Observable<EmptyResponse> markFamilyInviteRead(@Body HashMap<String, Object> families);

    @POST("/family/invite/chat")
    Observable<InboxText> chatFamilyInvite(@Body HashMap<String, Object> families);


    @GET("/chat/family/invite")
    Observable<FamilyInviteInfo> requestFamilyInvite();

}
