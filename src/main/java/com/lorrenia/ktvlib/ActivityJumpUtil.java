/*
 * Static entry points that open the app's KTV and party screens: each builds an explicit Intent,
 * attaches Parcelable or primitive extras under string keys, and starts it. Several go through
 * startActivitySafely, which ignores null input, adds NEW_TASK for non-Activity contexts and
 * catches a missing activity. Others call startActivity directly, many after
 * ActivityHelper.isContextValid. A few hand off instead to UrlRouter, ProfileNavigator, a
 * companion starter or the share helper. The class keeps no state, so calls need no particular
 * order.
 */
package com.lorrenia.ktvlib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.log.LogBypassBean;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.ktvlib.parcel.IntParcel;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.util.ProfileNavigator;
import com.lorrenia.voicex.PartyTransitActivity;
import com.lorrenia.voicex.RoomInfoListActivity;
import com.lorrenia.voicex.VoicexRankActivity;

public class ActivityJumpUtil {

    public static void startLobby(Context context){
        Intent intent = new Intent(context, LobbyActivity.class);
        startActivitySafely(context, intent);
    }

    /**
     * Carries the room under "ktv_room_bean" and an optional sub-page name under "sub_page";
     * startBuild passes null for the sub-page.
     */
    public static void startBuildWithRoom(Context context, RoomBean roomBean, String subPage){
        Intent intent = new Intent(context, BuildActivity.class);
        intent.putExtra("ktv_room_bean", roomBean);
        intent.putExtra("sub_page", subPage);
        startActivitySafely(context, intent);
    }

    /**
     * Same target as startBuildWithRoom, but the room arrives as a RoomExtraBean under the
     * separate key "ktv_room_extra_bean", so BuildActivity gets one bean or the other depending on
     * which starter was used.
     */
    public static void startBuildWithRoomExtra(Context context, RoomExtraBean roomExtraBean, String subPage){
        Intent intent = new Intent(context, BuildActivity.class);
        intent.putExtra("ktv_room_extra_bean", roomExtraBean);
        intent.putExtra("sub_page", subPage);
        startActivitySafely(context, intent);
    }

    public static void startBuild(Context context, RoomBean roomBean){
        startBuildWithRoom(context, roomBean, null);
    }

    /**
     * The Fragment itself starts the screen, so the result returns to the fragment's
     * onActivityResult under requestCode; its Activity only supplies the Intent's context.
     */
    public static void startBuildForResult(Fragment fragment, int requestCode, RoomBean roomBean) {
        Intent intent = new Intent(fragment.getActivity(), BuildActivity.class);
        intent.putExtra("ktv_room_bean", roomBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到频道
     * @param context Context
     * @param roomBean 频道信息
     * @param logBean 频道跳转埋点
     */
    @Deprecated
    public static void jumpToKtvRoomLegacy(Context context, RoomBean roomBean, LogRecordBean logBean){
        // Forwards with a null bypass bean, which jumpToKtvRoomWithLog in turn forwards with a
        // null IntParcel.
        jumpToKtvRoomWithLog(context, roomBean, logBean, null);
    }

    public static void jumpToKtvRoomWithLog(Context context, RoomBean roomBean, LogRecordBean logBean, LogBypassBean logBypassBean) {
        jumpToKtvRoom(context, roomBean, logBean, logBypassBean, null);
    }

    /**
     * All four extras are put even when null, so the receiver finds each key present, possibly
     * with a null value.
     */
    public static void jumpToKtvRoom(Context context, RoomBean roomBean, LogRecordBean logBean, LogBypassBean logBypassBean, IntParcel intParcel){
        Logger2.log("ActivityJumpUtil", "Jump to ktv room!!! room = " + roomBean);
        Intent intent = new Intent(context, PartyTransitActivity.class);
        intent.putExtra("ktv_room_bean", roomBean);
        intent.putExtra("logBean", logBean);
        intent.putExtra("log_bypass_bean", logBypassBean);
        intent.putExtra("party_feed_jump_room_params", intParcel);
        startActivitySafely(context, intent);
    }

    public static void startSearchRoom(Context context){
        Intent intent = new Intent(context, SearchRoomActivity.class);
        // A non-Activity context has no task to start into, so NEW_TASK is added here just as
        // startActivitySafely does.
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startJukebox(Context context, long roomId){
        Intent intent = new Intent(context, JukeboxActivity.class);
        // The id goes as a long under "roomid", unlike startPartyTransitWithRoomId, which sends a
        // String under "roomId".
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }

    public static void startPartyTransitWithSong(Context context, SMMediaBean song, LogRecordBean log){
        Intent intent = new Intent(context, PartyTransitActivity.class);
        // CLEAR_TOP with SINGLE_TOP: if PartyTransitActivity is already in the task, the
        // activities above it close and that instance gets this Intent through onNewIntent instead
        // of a new one being made. setFlags replaces all flags, and startActivitySafely may add
        // NEW_TASK afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each extra is added only when non-null; SingCountDownActivity passes null for both, so
        // that Intent carries only its flags.
        if (song != null) {
            intent.putExtra("song", song);
        }
        if (log != null){
            intent.putExtra("logBean", log);
        }
        startActivitySafely(context, intent);
    }

    public static void startPartyTransitWithRoomId(Context context, String id){
        Intent intent = new Intent(context, PartyTransitActivity.class);
        // Same flag handling as startPartyTransitWithSong; the id is a String under "roomId".
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("roomId", id);

        startActivitySafely(context, intent);
    }

    public static void startParty() {
        // Uses App.INSTANCE as the context, so no caller argument is needed and NEW_TASK is set
        // unconditionally.
        Intent intent = new Intent(App.INSTANCE, PartyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        App.INSTANCE.startActivity(intent);
    }

    public static void jumpToPartyStar(Context context, RoomBean roomBean, LogRecordBean logBean) {
        Logger2.log("ActivityJumpUtil", "Jump to party star room!!! room = " + roomBean);
        Intent intent = new Intent(context, PartyStarActivity.class);
        intent.putExtra("ktv_room_bean", roomBean);
        intent.putExtra("logBean", logBean);
        startActivitySafely(context, intent);
    }

    /**
     * Returns quietly when either argument is null, adds NEW_TASK for non-Activity contexts
     * because starting an activity from outside an Activity otherwise fails, and catches only
     * ActivityNotFoundException, printing its stack trace; any other exception reaches the caller.
     */
    private static void startActivitySafely(Context context, Intent intent){
        if (context == null || intent == null) return;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startEditText(Fragment host, int requestId , String title, String content, int length, String hint){
        // Returns when the fragment is not attached, since there is then no Activity to build the
        // Intent with.
        if (host.getActivity() == null) return;
        Intent intent = new Intent(host.getActivity(), EdittextActivity.class);
        // The title uses the platform EXTRA_TITLE key; the other three use custom keys, with
        // length as the maximum under "edit_maximum".
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra("edit_content", content);
        intent.putExtra("edit_maximum", length);
        intent.putExtra("edit_hittext", hint);
        host.startActivityForResult(intent, requestId);
    }

    public static void openConfigPage(Context context, String roomId){
        // Both config-page openers build a URL in AppConfig, from a room id here and from a user
        // id in openConfigPageAlt, and pass it to UrlRouter.
        UrlRouter.INSTANCE.openUrl(context, AppConfig.INSTANCE.buildReportRoomUrl(roomId));
    }

    public static void openConfigPageAlt(Context context, String userId){
        UrlRouter.INSTANCE.openUrl(context, AppConfig.INSTANCE.buildReportUserUrl(userId));
    }

    public static void startStarKtvRoom(Context context, String roomId, LogRecordBean logRecordBean){
        if (context == null) return;
        // The room id and log record go unchanged to ProfileNavigator.openProfile.
        ProfileNavigator.INSTANCE.openProfile(context, roomId, logRecordBean);
    }

    public static void openFormattedPage(Context context, String userId){
        if (context == null) return;
        // openFormattedPage opens the followers link and openFormattedPageAlt the followees link
        // for the same user id, both built by DeepLinks.
        UrlRouter.INSTANCE.openUrl(context, DeepLinks.getFollowersUrl(userId));
    }

    public static void openFormattedPageAlt(Context context, String userId){
        if (context == null) return;
        UrlRouter.INSTANCE.openUrl(context, DeepLinks.getFolloweesUrl(userId));
    }

    public static void openGiftChallenge(Activity activity, long roomId) {
        if (activity == null) return;
        // The numeric room id is turned into its decimal string before the companion start call.
        GiftChallengeManagerActivity.Companion.start(String.valueOf(roomId), activity);
    }

    /**
     * Offers the share sheet for the room [roomId] that the user is in (its name, cover, owner and
     * announcement from the room's state).
     */
    public static void launchRoomShare(Context context, String roomId) {
        if (context == null) return;
        // Share data comes from RoomManager's current room state, not from roomId; roomId is only
        // copied into the map, so with no room held the map carries roomId alone.
        RoomBean room = com.lorrenia.ktvlib.manager.RoomManager.INSTANCE.getRoomState().getRoom();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("roomId", roomId);
        if (room != null) {
            // Null strings become empty strings so every key present has a non-null value; index
            // and owner uid go through String.valueOf.
            params.put("roomName", room.name == null ? "" : room.name);
            params.put("roomIndex", String.valueOf(room.index));
            params.put("coverImage", room.coverImage == null ? "" : room.coverImage);
            params.put("shareDesc", room.getAnnouncement() == null ? "" : room.getAnnouncement());
            // Owner keys are added only when the room has an owner, so a share without one lacks
            // ownerUid, ownerAvatar and ownerName.
            if (room.getOwner() != null) {
                params.put("ownerUid", String.valueOf(room.getOwner().userID));
                params.put("ownerAvatar", room.getOwner().avatar == null ? "" : room.getOwner().avatar);
                params.put("ownerName", room.getOwner().stageName == null ? "" : room.getOwner().stageName);
            }
        }
        com.lorrenia.quasato.share.ShareHelper4.INSTANCE.shareLiveRoom(params, null);
    }

    public static void startPartyChatHistory(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, PartyChatHistoryActivity.class);
        // Only an Activity gets a result back, under request code 10000. Other contexts start
        // without a result and with NEW_TASK.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 10000);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startHistoryRecent(Context context) {
        // History opens with "index" 1 here and 0 in startHistoryAll; nothing else differs, and
        // both return without starting when ActivityHelper rejects the context.
        if (!ActivityHelper.isContextValid(context)) return;
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("index", 1);
        context.startActivity(intent);
    }

    public static void startHistoryAll(Context context) {
        if (!ActivityHelper.isContextValid(context)) return;
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("index", 0);
        context.startActivity(intent);
    }

    public static void startRoomsAll(Context context) {
        if (!ActivityHelper.isContextValid(context)) return;
        // "key_show_type" is 0 for startRoomsAll and 1 for startRoomsLive; the two methods are
        // otherwise identical.
        Intent intent = new Intent(context, RoomsActivity.class);
        intent.putExtra("key_show_type", 0);
        context.startActivity(intent);
    }

    public static void startRoomsLive(Context context) {
        if (!ActivityHelper.isContextValid(context)) return;
        Intent intent = new Intent(context, RoomsActivity.class);
        intent.putExtra("key_show_type", 1);
        context.startActivity(intent);
    }

    public static void startRoomInfoList(Context context, RoomExtraBean roomExtraBean) {
        if (!ActivityHelper.isContextValid(context)) return;
        Intent intent = new Intent(context, RoomInfoListActivity.class);
        intent.putExtra("ktv_room_extra_bean", roomExtraBean);
        context.startActivity(intent);
    }

    public static void startWeeklyRank(Context context, String rankSession, String rankType) {
        if (!ActivityHelper.isContextValid(context)) return;
        // The validity check runs again inside startVoicexRank; this wrapper only fixes rankTime
        // to "week".
        startVoicexRank(context, rankSession, rankType, "week");
    }

    public static void startVoicexRank(Context context, String rankSession, String rankType, String rankTime) {
        if (!ActivityHelper.isContextValid(context)) return;
        Intent intent = new Intent(context, VoicexRankActivity.class);
        intent.putExtra("rank_session", rankSession);
        intent.putExtra("rank_type", rankType);
        intent.putExtra("rank_time", rankTime);
        context.startActivity(intent);
    }
}
