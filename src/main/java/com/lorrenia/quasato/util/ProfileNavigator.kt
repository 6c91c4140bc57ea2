package com.lorrenia.quasato.util

import android.app.Activity
import com.lorrenia.quasato.general.bean.PublishRecordBean
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.activity.AboutActivity
import com.lorrenia.quasato.album.AlbumActivity
import com.lorrenia.quasato.album.AlbumAddActivity
import com.lorrenia.quasato.general.album.AlbumParams
import com.lorrenia.quasato.general.album.base.AlbumCache
import com.lorrenia.quasato.general.bean.UserAlbum
import com.lorrenia.quasato.lofter.post.activity.PostPreviewImageActivity
import com.lorrenia.quasato.share.InviteVocalChallengeActivity
import com.lorrenia.quasato.vocalchallengeinterface.bean.VocalChallengeInviteData
import com.lorrenia.quasato.activity.ClearCacheActivity
import com.lorrenia.quasato.activity.MainActivity
import com.lorrenia.quasato.activity.SettingsActivity
import com.lorrenia.quasato.activity.NewMostSongsActivity
import com.lorrenia.quasato.activity.SortArtistActivity
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.discover.CollabChartActivity
import com.lorrenia.quasato.discover.FriendChartActivity
import com.lorrenia.quasato.discover.PictureChartActivity
import com.lorrenia.quasato.discover.UserChartActivity
import com.lorrenia.quasato.discover.WorkChartActivity
import com.lorrenia.quasato.profile.FolloweeListActivity
import com.lorrenia.quasato.profile.FollowerListActivity
import com.lorrenia.quasato.profile.ProfileActivity
import com.lorrenia.quasato.profile.newentrance.draft.DraftsActivity
import com.lorrenia.quasato.profile.search.ProfileSearchActivity
import com.lorrenia.quasato.profile.starlight.activity.ProfileGiftRankActivity
import com.lorrenia.quasato.connect.activity.ThirdPartyActivity
import com.lorrenia.quasato.connect.activity.ThirdPartyFriendActivity
import com.lorrenia.quasato.share.InviteCollabActivity
import com.lorrenia.quasato.user.checkIn.CheckInActivity
import com.lorrenia.quasato.user.connect.ConnectTypes
import com.lorrenia.quasato.user.guide.NuxGuideFriendsActivity
import com.lorrenia.quasato.user.guide.NuxLanguageActivity
import com.lorrenia.quasato.user.login.LoginPageActivity

/**
 * Opens the app's pages: profiles, songs, artists, recordings, charts, the user's lists and
 * settings. Pages that have a link open through the link router; the others are started directly.
 * A log record (LogRecordBean) goes with the page as "logBean".
 */
object ProfileNavigator {

    // ---- profiles

    @JvmStatic
    @JvmOverloads
    fun openProfile(context: Context?, userId: String?, log: Any? = null) {
        if (context == null || userId.isNullOrEmpty()) return
        start(context, Intent(context, ProfileActivity::class.java).putExtra("userId", userId), log)
    }

    @JvmStatic
    @JvmOverloads
    fun openUserProfile(context: Context?, userId: String?, log: Any? = null) = openProfile(context, userId, log)

    @JvmStatic
    fun launchUserProfile(context: Context?, userId: String?) = openProfile(context, userId, null)

    /** The signed-in user's own profile (from: where the page was opened). */
    @JvmStatic
    fun launch(context: Context?, from: Int) = openProfile(context, UserManager.getCurrentUserId(), null)

    @JvmStatic
    fun openFollowers(context: Context?, userId: String?) {
        context ?: return
        start(context, Intent(context, FollowerListActivity::class.java).putExtra("request_user_id", userId), null)
    }

    @JvmStatic
    fun openFansList(context: Context?, userId: String?) = openFollowers(context, userId)

    @JvmStatic
    fun openFollowing(context: Context?, userId: String?) {
        context ?: return
        start(context, Intent(context, FolloweeListActivity::class.java).putExtra("request_user_id", userId), null)
    }

    @JvmStatic
    fun openFollowingList(context: Context?, userId: String?) = openFollowing(context, userId)

    /** Searches the works of the user's profile. */
    @JvmStatic
    fun openSearch(context: Context?, userId: String?) {
        context ?: return
        start(context, Intent(context, ProfileSearchActivity::class.java).putExtra("userId", userId), null)
    }

    // ---- songs, artists, recordings

    @JvmStatic
    @JvmOverloads
    fun openSongDetail(context: Context?, songName: String?, songId: String?, from: Int = 0, log: Any? = null, sourcePlayList: String? = null) {
        if (context == null || songId.isNullOrEmpty()) return
        var url = DeepLinks.getSongDetailUrl(songId, songName, from)
        if (!sourcePlayList.isNullOrEmpty()) {
            url = DeepLinks.addQueryParams(url, mapOf("source_play_list" to sourcePlayList))
        }
        UrlRouter.openUrl(context, url)
    }

    @JvmStatic
    fun openSong(context: Context?, songName: String?, songId: String?, from: Int) = openSongDetail(context, songName, songId, from)

    @JvmStatic
    fun openSongList(context: Context?, songName: String?, songId: String?, from: Int) = openSongDetail(context, songName, songId, from)

    /** The new songs (songType 0) or the top hits (any other) of the song library. */
    @JvmStatic
    fun open(context: Context?, songType: Int) {
        context ?: return
        start(context, Intent(context, NewMostSongsActivity::class.java).putExtra("SONG_TYPE_KEY", songType), null)
    }

    /** A label's artists (SortArtistActivity): the label's title and the address of its artists. */
    @JvmStatic
    fun launchArtistList(context: Context?, title: String?, url: String?) {
        context ?: return
        start(context, Intent(context, SortArtistActivity::class.java).putExtra("actionTitle", title).putExtra("actionUrl", url), null)
    }

    @JvmStatic
    fun openArtistDetail(context: Context?, name: String?, artistId: String?, from: Int) {
        if (context == null || artistId.isNullOrEmpty()) return
        UrlRouter.openUrl(context, DeepLinks.getSingerSongUrl(name ?: "", artistId, from, false))
    }

    @JvmStatic
    fun openArtist(context: Context?, name: String?, artistId: String?, from: Int) = openArtistDetail(context, name, artistId, from)

    @JvmStatic
    fun launchArtistDetail(context: Context?, name: String?, artistId: String?, from: Int) = openArtistDetail(context, name, artistId, from)

    @JvmStatic
    fun openRecording(context: Context?, recordingId: String?, log: LogRecordBean?) {
        if (context == null || recordingId.isNullOrEmpty()) return
        UrlRouter.openUrl(context, DeepLinks.getPlayRecordingOldUrl(recordingId, "", log?.source ?: "", ""))
    }

    // ---- charts

    @JvmStatic
    fun openWorkChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, WorkChartActivity::class.java, model, log)

    /** Featured works are a chart of recordings. */
    @JvmStatic
    fun openFeaturedWorkChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, WorkChartActivity::class.java, model, log)

    /** Shared recordings are a chart of recordings. */
    @JvmStatic
    fun openShareRecordingChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, WorkChartActivity::class.java, model, log)

    @JvmStatic
    fun openCollabChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, CollabChartActivity::class.java, model, log)

    @JvmStatic
    fun openUserChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, UserChartActivity::class.java, model, log)

    @JvmStatic
    fun openFriendChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, FriendChartActivity::class.java, model, log)

    @JvmStatic
    fun openPictureChart(context: Context?, model: Parcelable?, log: Any?) = openChart(context, PictureChartActivity::class.java, model, log)

    /** Star and wealth rankings are charts of users. */
    @JvmStatic
    fun openStarRankingChart(context: Context?, userId: String?, model: Parcelable?, from: Int) = openChart(context, UserChartActivity::class.java, model, null)

    @JvmStatic
    fun openWealthRankingChart(context: Context?, userId: String?, model: Parcelable?, from: Int) = openChart(context, UserChartActivity::class.java, model, null)

    /** The gifts (stars) that a user's recording got, ranked. */
    @JvmStatic
    fun openStarRank(context: Context?, userId: String?, recordingId: String?, title: String?, star: Any?, from: Int) {
        context ?: return
        start(context, Intent(context, ProfileGiftRankActivity::class.java)
            .putExtra("userId", userId).putExtra("recordingId", recordingId).putExtra("from", from), null)
    }

    private fun openChart(context: Context?, page: Class<out Activity>, model: Parcelable?, log: Any?) {
        context ?: return
        start(context, Intent(context, page).putExtra("data", model), log)
    }

    // ---- account, money, settings

    @JvmStatic
    fun openVipPage(context: Context?) {
        UrlRouter.openUrl(context, DeepLinks.vipRechargeUrl)
    }

    @JvmStatic
    fun openVip(context: Context?) = openVipPage(context)

    @JvmStatic
    fun openWallet(context: Context?, type: Int) {
        UrlRouter.openUrl(context, DeepLinks.rechargeUrl)
    }

    @JvmStatic
    fun openRecharge(context: Context?, type: Int) = openWallet(context, type)

    /** The income (finance) web page. */
    @JvmStatic
    fun openFinancePage(context: Context?, url: String?) {
        UrlRouter.openUrl(context, url)
    }

    @JvmStatic
    fun openCheckIn(context: Context?) {
        context ?: return
        start(context, Intent(context, CheckInActivity::class.java), null)
    }

    @JvmStatic
    fun openSettings(context: Context?) {
        context ?: return
        start(context, Intent(context, SettingsActivity::class.java), null)
    }

    @JvmStatic
    fun openClearCache(context: Context?) {
        context ?: return
        start(context, Intent(context, ClearCacheActivity::class.java), null)
    }

    @JvmStatic
    fun openAboutUs(context: Context?) {
        context ?: return
        start(context, Intent(context, AboutActivity::class.java), null)
    }

    @JvmStatic
    @JvmOverloads
    fun launchLogin(context: Context?, source: String? = null) {
        context ?: return
        start(context, Intent(context, LoginPageActivity::class.java).putExtra("source", source), null)
    }

    // ---- home, links, first-run steps

    @JvmStatic
    fun navigateHome(context: Context?) {
        context ?: return
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        start(context, intent, null)
    }

    @JvmStatic
    fun launchHome(context: Context?) = navigateHome(context)

    /** After the new version's guide: the main page. */
    @JvmStatic
    fun navigateNext(context: Context?) = navigateHome(context)

    /** Opens url through the link router (web addresses in the web page); without a link, home. */
    @JvmStatic
    fun navigate(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) navigateHome(context) else UrlRouter.openUrl(context, url)
    }

    /** Without a link, home. */
    @JvmStatic
    fun navigate(context: Context?) = navigateHome(context)

    /** The first-run step after the content language: the language page, told which step comes next. */
    @JvmStatic
    fun navigateNuxStep(context: Context?, step: String?) {
        context ?: return
        start(context, Intent(context, NuxLanguageActivity::class.java).putExtra("step", step), null)
    }

    /** The first-run page of people you may like. */
    @JvmStatic
    fun navigatePyml(context: Context?) {
        context ?: return
        start(context, Intent(context, NuxGuideFriendsActivity::class.java), null)
    }

    /** Leaving a web page: when nothing of the app is below it, home opens first. */
    @JvmStatic
    fun handleWebPageClose(activity: Activity?) {
        activity ?: return
        if (activity.isTaskRoot) {
            navigateHome(activity)
        }
        activity.finish()
    }

    @JvmStatic
    fun copyToClipboard(context: Context?, text: CharSequence?) {
        if (context == null || text == null) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /** The friends found through a linked platform (Facebook when none is named), and those to invite from it. */
    @JvmStatic
    @JvmOverloads
    fun openThirdPartyFriends(context: Context?, platform: ConnectTypes.SocialPlatform? = null) {
        context ?: return
        val intent = Intent(context, ThirdPartyFriendActivity::class.java)
            .putExtra("type", (platform ?: ConnectTypes.SocialPlatform.TYPE_FACEBOOK) as android.os.Parcelable)
        start(context, intent, null)
    }

    /** The page of the social accounts linked to the user's account. */
    @JvmStatic
    fun openConnectAccounts(context: Context?) {
        context ?: return
        start(context, Intent(context, ThirdPartyActivity::class.java), null)
    }

    @JvmStatic
    fun openContactFriends(context: Context?) {
        context ?: return
        AppRouter.jumpToContactsFriends(context)
    }

    /** A user's album; [params] editable (profile editing, the user's own album) lets the page add and delete photos. */
    @JvmStatic
    fun openAlbum(context: Context?, userId: String?, params: AlbumParams?) {
        context ?: return
        AlbumActivity.launch(context, userId, params?.editable == true)
    }

    /** A user's album to look at (the current user's is [album]'s). */
    @JvmStatic
    fun openAlbum(context: Context?, userId: String?, album: AlbumCache) = openAlbum(context, userId, null as AlbumParams?)

    /** The drafts page: what is not published yet, the failed uploads with their retry among it. */
    @JvmStatic
    fun openDrafts(context: Context?) {
        context ?: return
        DraftsActivity.launch(context)
    }

    /** After a collab is started: its invite page, for the collab that the user's recording starts. */
    @JvmStatic
    fun launchChorusInvite(context: Context, recordingId: String?, record: PublishRecordBean?) {
        start(context, Intent(context, InviteCollabActivity::class.java).putExtra("id", recordingId)
            .putExtra("bean", record as android.os.Parcelable?), null)
    }

    /** The page of a recording just published. */
    @JvmStatic
    fun launchRecordingDraft(context: Context, recordingId: String?, record: PublishRecordBean?) {
        openRecording(context, recordingId, null)
    }

    /** The failed uploads are listed, with their retry, on the drafts page. */
    @JvmStatic
    fun openFailedRecordings(context: Context?) = openDrafts(context)

    /** The user's album, to pick a photo for what [option] does with it (a recording's cover, say). */
    @JvmStatic
    fun openAlbumAdd(context: Context?, option: AlbumAddActivity.AlbumOption) = AlbumAddActivity.launch(context, option)

    /** The album's photos in the picture viewer, opened at [photo]. */
    @JvmStatic
    fun openAlbumPhoto(context: Context?, photos: List<UserAlbum.UserAlbumPhoto>, photo: UserAlbum.UserAlbumPhoto) =
        context?.let {
            val shown = photos.filter { p -> (p.cloudUrl ?: p.localUri) != null }
            PostPreviewImageActivity.launch(it, shown.mapNotNull { p -> p.cloudUrl ?: p.localUri }, shown.indexOf(photo).coerceAtLeast(0))
        }

    /** The page that invites friends to a vocal challenge and shares its link. */
    @JvmStatic
    fun showVocalChallengeInvite(context: Context, inviteData: VocalChallengeInviteData) {
        start(context, Intent(context, InviteVocalChallengeActivity::class.java).putExtra("key_vocal_challenge_invite_data", inviteData), null)
    }

    private fun start(context: Context, intent: Intent, log: Any?) {
        if (log is Parcelable) {
            intent.putExtra("logBean", log)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
