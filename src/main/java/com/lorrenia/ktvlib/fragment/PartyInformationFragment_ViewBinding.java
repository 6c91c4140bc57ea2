/*
 * Binds the views of a party room fragment's layout to that fragment's fields and routes their
 * clicks to its handler methods. The constructor looks up each view by resource id under the given
 * root and checks its type. It then assigns the view to the target. For each clickable view it
 * also keeps its own reference and sets a debouncing listener that calls a method on the target.
 * unbind reverses this: it clears each field the constructor set on the target, then removes each
 * listener and drops its own references. The constructor runs once after the layout is inflated,
 * and unbind may run only once after it.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.opensource.svgaplayer.SVGAImageView;
import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.element.PartyGiftChallengeProgressElement;
import com.lorrenia.ktvlib.view.BaseFollowButton;
import com.lorrenia.ktvlib.view.KtvSingingChorusUserInfoView;
import com.lorrenia.ktvlib.view.KtvSingingUserInfoView;
import com.lorrenia.ktvlib.view.RoomLevelExpView;
import com.lorrenia.ktvlib.view.RoomTaskView;
import com.lorrenia.quasato.general.recorder.ui.lyric.SingleLinePlayLyricView;
import com.lorrenia.quasato.online.view.SingerPKLayout;

public class PartyInformationFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields get filled; set by the constructor and cleared by unbind, which
     * treats null here as a sign that it already ran.
     */
    private PartyInformationFragment target;

    /**
     * Each of these fields keeps a view that received a click listener, so unbind can remove that
     * listener later; views without listeners are held only in the target's fields.
     */
    private View viewRoomLevelExp;
    private View viewSingerHead;
    private View viewSingerFollow;
    private View viewSingerChorus0;
    private View viewSingerChorus1;
    private View viewViewNum;
    private View viewGuardian;
    private View viewChorusJoin;
    private View viewTask;
    private View viewSingingUserLayout;
    private View viewPartyChorusSinger0;
    private View viewPartyChorusSinger1;
    private View viewStarLayout;
    private View viewRoomAnnouncement;

    /**
     * Lookups run in a fixed order and stop at the first failure: a missing id or a view of the
     * wrong type makes Butter Knife throw IllegalStateException, with the quoted description in
     * the message, and the fields bound before it stay set on the target. The target parameter is
     * final because every anonymous listener below captures it.
     */
    public PartyInformationFragment_ViewBinding(final PartyInformationFragment target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method because this one view serves both
        // bindings; it appears only in the error message when the view is missing.
        view = Utils.findRequiredView(source, R.id.exp_room_level_exp, "field 'roomLevelExpView' and method 'clickLevel'");
        // castView checks the view already found against RoomLevelExpView and names only the field
        // in its error, so a missing view and a wrong type are reported separately.
        target.roomLevelExpView = Utils.castView(view, R.id.exp_room_level_exp, "field 'roomLevelExpView'", RoomLevelExpView.class);
        // Kept so unbind can detach the listener; the target's roomLevelExpView field refers to
        // the same view but is cleared on its own.
        this.viewRoomLevelExp = view;
        // Butter Knife's DebouncingOnClickListener shares one enabled flag across all its instances.
        // A second click on any bound view is dropped until that flag is re-enabled on the main
        // thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLevel();
            }
        });
        // findRequiredViewAsType does the lookup and the type check in one call, which is used for
        // views that have no click binding.
        target.lytSinger = Utils.findRequiredViewAsType(source, R.id.head_bar_lyt_singer, "field 'lytSinger'", ViewAnimator.class);
        // Fields typed as plain View are bound with findRequiredView alone, so the only check is
        // that a view with this id exists.
        target.lytSingerIdle = Utils.findRequiredView(source, R.id.head_bar_lyt_singer_idle, "field 'lytSingerIdle'");
        target.lytSingerSolo = Utils.findRequiredView(source, R.id.head_bar_lyt_singer_solo, "field 'lytSingerSolo'");
        view = Utils.findRequiredView(source, R.id.head_bar_img_singer, "field 'singerHead' and method 'clickSingerHead'");
        target.singerHead = Utils.castView(view, R.id.head_bar_img_singer, "field 'singerHead'", BadgeAvatarView.class);
        this.viewSingerHead = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSingerHead();
            }
        });
        target.singerName = Utils.findRequiredViewAsType(source, R.id.head_bar_tv_singer, "field 'singerName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.head_bar_singer_follow, "field 'singerFollow' and method 'clickSingerFollow'");
        target.singerFollow = Utils.castView(view, R.id.head_bar_singer_follow, "field 'singerFollow'", BaseFollowButton.class);
        this.viewSingerFollow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSingerFollow();
            }
        });
        target.lytSingerChorus = Utils.findRequiredView(source, R.id.head_bar_lyt_singer_chorus, "field 'lytSingerChorus'");
        // The first chorus avatar calls clickSingerHead, the same handler as the solo singer
        // avatar, while the second chorus avatar below calls clickSingerChorus.
        view = Utils.findRequiredView(source, R.id.head_bar_img_singer_chorus_0, "field 'imgSingerChorus0' and method 'clickSingerHead'");
        target.imgSingerChorus0 = Utils.castView(view, R.id.head_bar_img_singer_chorus_0, "field 'imgSingerChorus0'", CircleImageView.class);
        this.viewSingerChorus0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSingerHead();
            }
        });
        view = Utils.findRequiredView(source, R.id.head_bar_img_singer_chorus_1, "field 'imgSingerChorus1' and method 'clickSingerChorus'");
        target.imgSingerChorus1 = Utils.castView(view, R.id.head_bar_img_singer_chorus_1, "field 'imgSingerChorus1'", CircleImageView.class);
        this.viewSingerChorus1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSingerChorus();
            }
        });
        // These four head bar text views only display values and get no listener.
        target.starText = Utils.findRequiredViewAsType(source, R.id.head_bar_tv_star, "field 'starText'", TextView.class);
        target.starArise = Utils.findRequiredViewAsType(source, R.id.head_bar_tv_star_arise, "field 'starArise'", TextView.class);
        target.tvRoomId = Utils.findRequiredViewAsType(source, R.id.head_bar_tv_room_id, "field 'tvRoomId'", TextView.class);
        target.tvHeadBarCountdown = Utils.findRequiredViewAsType(source, R.id.head_bar_tv_time, "field 'tvHeadBarCountdown'", TextView.class);
        view = Utils.findRequiredView(source, R.id.head_bar_tv_view_num, "field 'tvViewNum' and method 'clickOnlineNum'");
        target.tvViewNum = Utils.castView(view, R.id.head_bar_tv_view_num, "field 'tvViewNum'", TextView.class);
        this.viewViewNum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // This is the only handler that receives the clicked view; all other bound
                // handlers take no arguments.
                target.clickOnlineNum(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.head_bar_img_guardian, "field 'viewHeadImageGuardian' and method 'clickGuardian'");
        target.viewHeadImageGuardian = Utils.castView(view, R.id.head_bar_img_guardian, "field 'viewHeadImageGuardian'", AvatarView.class);
        this.viewGuardian = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGuardian();
            }
        });
        target.ivGuardianGuide = Utils.findRequiredViewAsType(source, R.id.head_bar_img_guardian_guide, "field 'ivGuardianGuide'", ImageView.class);
        target.tvGuardianGuide = Utils.findRequiredViewAsType(source, R.id.head_bar_txt_guardian_guide, "field 'tvGuardianGuide'", TextView.class);
        target.mLyricView = Utils.findRequiredViewAsType(source, R.id.party_control_preview, "field 'mLyricView'", SingleLinePlayLyricView.class);
        // mBottomBg and the ready-to-sing views after it are held as plain View, with no type
        // check.
        target.mBottomBg = Utils.findRequiredView(source, R.id.party_control_bottom_bg, "field 'mBottomBg'");
        target.layoutPartySingerReadySing = Utils.findRequiredView(source, R.id.party_singer_ready_sing_layout, "field 'layoutPartySingerReadySing'");
        target.viewSingerReadyBackground = Utils.findRequiredView(source, R.id.singer_ready_background, "field 'viewSingerReadyBackground'");
        target.viewSingerReadyAvatar = Utils.findRequiredView(source, R.id.singer_ready_avatar, "field 'viewSingerReadyAvatar'");
        target.singerAvatar = Utils.findRequiredViewAsType(source, R.id.singer_avatar, "field 'singerAvatar'", ImageView.class);
        target.singerReadySingView = Utils.findRequiredViewAsType(source, R.id.singer_ready_sing_view, "field 'singerReadySingView'", TextView.class);
        // Bound as ViewGroup, so any layout container at this id passes the type check.
        target.chorusSingerInitView = Utils.findRequiredViewAsType(source, R.id.party_chorus_singer_init, "field 'chorusSingerInitView'", ViewGroup.class);
        target.chorusSingerInitImg = Utils.findRequiredViewAsType(source, R.id.chorus_singer_init_img, "field 'chorusSingerInitImg'", CircleImageView.class);
        target.chorusSingerInitTime = Utils.findRequiredViewAsType(source, R.id.chorus_singer_init_time, "field 'chorusSingerInitTime'", TextView.class);
        // The join button is both a Button field on the target and the trigger for
        // clickChorusJoin.
        view = Utils.findRequiredView(source, R.id.chorus_singer_init_join, "field 'chorusSingerInitJoin' and method 'clickChorusJoin'");
        target.chorusSingerInitJoin = Utils.castView(view, R.id.chorus_singer_init_join, "field 'chorusSingerInitJoin'", Button.class);
        this.viewChorusJoin = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickChorusJoin();
            }
        });
        target.chorusSingerInitInfo = Utils.findRequiredViewAsType(source, R.id.chorus_singer_init_info, "field 'chorusSingerInitInfo'", TextView.class);
        target.chorusSingerInitSong = Utils.findRequiredViewAsType(source, R.id.chorus_singer_init_song, "field 'chorusSingerInitSong'", TextView.class);
        target.waitConnectStreamView = Utils.findRequiredView(source, R.id.party_waiting_connect_stream_view, "field 'waitConnectStreamView'");
        target.waitingSingerLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'waitingSingerLoadingView'", STLoadingView.class);
        target.svgaChorusLeftPlayer = Utils.findRequiredViewAsType(source, R.id.party_chorus_left_player, "field 'svgaChorusLeftPlayer'", SVGAImageView.class);
        target.svgaChorusRightPlayer = Utils.findRequiredViewAsType(source, R.id.party_chorus_right_player, "field 'svgaChorusRightPlayer'", SVGAImageView.class);
        // Only taskView reacts to clicks; the task progress bar and SVGA logo bound after it only
        // display.
        view = Utils.findRequiredView(source, R.id.head_bar_task, "field 'taskView' and method 'clickHeadBarTask'");
        target.taskView = Utils.castView(view, R.id.head_bar_task, "field 'taskView'", RoomTaskView.class);
        this.viewTask = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickHeadBarTask();
            }
        });
        target.taskProgressBar = Utils.findRequiredViewAsType(source, R.id.head_bar_pb_task_progress, "field 'taskProgressBar'", ProgressBar.class);
        target.taskSvga = Utils.findRequiredViewAsType(source, R.id.party_task_logo_svga, "field 'taskSvga'", SVGAImageView.class);
        view = Utils.findRequiredView(source, R.id.singing_user_layout, "field 'singingUserLayout' and method 'onSingingUserInfoRootClick'");
        // Assigned without castView because the field is a plain View; the same view is also kept
        // here for its listener.
        target.singingUserLayout = view;
        this.viewSingingUserLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSingingUserInfoRootClick();
            }
        });
        target.soloSingingUserLayout = Utils.findRequiredView(source, R.id.solo_singing_user_layout, "field 'soloSingingUserLayout'");
        target.soloSingingUserView = Utils.findRequiredViewAsType(source, R.id.solo_singing_user_view, "field 'soloSingingUserView'", KtvSingingUserInfoView.class);
        target.chorusSingingUserLayout = Utils.findRequiredView(source, R.id.chorus_singing_user_layout, "field 'chorusSingingUserLayout'");
        target.chorusSingingUserView = Utils.findRequiredViewAsType(source, R.id.chorus_singing_user_view, "field 'chorusSingingUserView'", KtvSingingChorusUserInfoView.class);
        target.lytGiftChallengeProgress = Utils.findRequiredViewAsType(source, R.id.party_lyt_challenge_progress, "field 'lytGiftChallengeProgress'", PartyGiftChallengeProgressElement.class);
        target.mPartyChorus = Utils.findRequiredView(source, R.id.party_chorus, "field 'mPartyChorus'");
        // The two chorus singer images get separate handlers: index 0 calls clickLeftChorusSinger
        // and index 1 calls clickRightChorusSinger.
        view = Utils.findRequiredView(source, R.id.party_chorus_singer_0, "field 'mPartyChorusSinger0' and method 'clickLeftChorusSinger'");
        target.mPartyChorusSinger0 = Utils.castView(view, R.id.party_chorus_singer_0, "field 'mPartyChorusSinger0'", ImageView.class);
        this.viewPartyChorusSinger0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLeftChorusSinger();
            }
        });
        view = Utils.findRequiredView(source, R.id.party_chorus_singer_1, "field 'mPartyChorusSinger1' and method 'clickRightChorusSinger'");
        target.mPartyChorusSinger1 = Utils.castView(view, R.id.party_chorus_singer_1, "field 'mPartyChorusSinger1'", ImageView.class);
        this.viewPartyChorusSinger1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRightChorusSinger();
            }
        });
        // singerPKLayout and chorusSingImg are the last field bindings; only the two click-only
        // bindings follow.
        target.singerPKLayout = Utils.findRequiredViewAsType(source, R.id.chorus_singer_pk, "field 'singerPKLayout'", SingerPKLayout.class);
        target.chorusSingImg = Utils.findRequiredViewAsType(source, R.id.img_chorus_sign, "field 'chorusSingImg'", ImageView.class);
        // The target has no field for this view, so this class holds the only reference, and holds
        // it just to detach clickStar in unbind.
        view = Utils.findRequiredView(source, R.id.head_bar_star_layout, "method 'clickStar'");
        this.viewStarLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickStar();
            }
        });
        // Like the star layout, this icon has no field on the target and is kept only so
        // onRoomAnnouncementClick can be detached.
        view = Utils.findRequiredView(source, R.id.ic_room_announcement, "method 'onRoomAnnouncementClick'");
        this.viewRoomAnnouncement = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRoomAnnouncementClick();
            }
        });
    }

    /**
     * Once this returns, the target no longer reaches its views through these fields, and the
     * views no longer reach the target through listeners.
     */
    @Override
    public void unbind() {
        PartyInformationFragment target = this.target;
        // A second call must stop here: the view fields below are already null, so
        // setOnClickListener on them would throw NullPointerException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other step, so the binding counts as released even if a later step
        // throws.
        this.target = null;

        // Target fields are cleared in the order the constructor set them, including
        // singingUserLayout; the star layout and announcement views have no target field to clear.
        target.roomLevelExpView = null;
        target.lytSinger = null;
        target.lytSingerIdle = null;
        target.lytSingerSolo = null;
        target.singerHead = null;
        target.singerName = null;
        target.singerFollow = null;
        target.lytSingerChorus = null;
        target.imgSingerChorus0 = null;
        target.imgSingerChorus1 = null;
        target.starText = null;
        target.starArise = null;
        target.tvRoomId = null;
        target.tvHeadBarCountdown = null;
        target.tvViewNum = null;
        target.viewHeadImageGuardian = null;
        target.ivGuardianGuide = null;
        target.tvGuardianGuide = null;
        target.mLyricView = null;
        target.mBottomBg = null;
        target.layoutPartySingerReadySing = null;
        target.viewSingerReadyBackground = null;
        target.viewSingerReadyAvatar = null;
        target.singerAvatar = null;
        target.singerReadySingView = null;
        target.chorusSingerInitView = null;
        target.chorusSingerInitImg = null;
        target.chorusSingerInitTime = null;
        target.chorusSingerInitJoin = null;
        target.chorusSingerInitInfo = null;
        target.chorusSingerInitSong = null;
        target.waitConnectStreamView = null;
        target.waitingSingerLoadingView = null;
        target.svgaChorusLeftPlayer = null;
        target.svgaChorusRightPlayer = null;
        target.taskView = null;
        target.taskProgressBar = null;
        target.taskSvga = null;
        target.singingUserLayout = null;
        target.soloSingingUserLayout = null;
        target.soloSingingUserView = null;
        target.chorusSingingUserLayout = null;
        target.chorusSingingUserView = null;
        target.lytGiftChallengeProgress = null;
        target.mPartyChorus = null;
        target.mPartyChorusSinger0 = null;
        target.mPartyChorusSinger1 = null;
        target.singerPKLayout = null;
        target.chorusSingImg = null;

        // Removing each listener drops the reference from the view to the captured target, which
        // would otherwise keep the fragment reachable for as long as the views live.
        this.viewRoomLevelExp.setOnClickListener(null);
        this.viewRoomLevelExp = null;
        this.viewSingerHead.setOnClickListener(null);
        this.viewSingerHead = null;
        this.viewSingerFollow.setOnClickListener(null);
        this.viewSingerFollow = null;
        this.viewSingerChorus0.setOnClickListener(null);
        this.viewSingerChorus0 = null;
        this.viewSingerChorus1.setOnClickListener(null);
        this.viewSingerChorus1 = null;
        this.viewViewNum.setOnClickListener(null);
        this.viewViewNum = null;
        this.viewGuardian.setOnClickListener(null);
        this.viewGuardian = null;
        this.viewChorusJoin.setOnClickListener(null);
        this.viewChorusJoin = null;
        this.viewTask.setOnClickListener(null);
        this.viewTask = null;
        this.viewSingingUserLayout.setOnClickListener(null);
        this.viewSingingUserLayout = null;
        this.viewPartyChorusSinger0.setOnClickListener(null);
        this.viewPartyChorusSinger0 = null;
        this.viewPartyChorusSinger1.setOnClickListener(null);
        this.viewPartyChorusSinger1 = null;
        this.viewStarLayout.setOnClickListener(null);
        this.viewStarLayout = null;
        this.viewRoomAnnouncement.setOnClickListener(null);
        this.viewRoomAnnouncement = null;
    }
}
