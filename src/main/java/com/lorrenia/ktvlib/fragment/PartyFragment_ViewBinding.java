/*
 * Attaches PartyFragment's views and click handlers from an inflated layout and detaches them
 * again. The constructor looks up each id in source and stores the view in a PartyFragment field.
 * For clickable ids it also keeps the view in a private field here and installs a
 * DebouncingOnClickListener that calls the matching PartyFragment method. unbind may run once,
 * after the constructor has returned: it nulls every PartyFragment field set here, then removes
 * each installed listener through the kept view references.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorrenia.common.view.shimmer.LinearGradientTextView;
import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.element.PartyGiftChallengeResultElement;
import com.lorrenia.ktvlib.element.PartyGiftChallengeStartElement;
import com.lorrenia.ktvlib.view.CommentInputView;
import com.lorrenia.live.module.gift.view.GiftBigPlayView;
import com.lorrenia.live.module.gift.view.GiftRealtimePlayView;
import com.lorrenia.quasato.general.album.mv.AlbumView;
import com.lorrenia.quasato.general.pendant.PendantListView;
import com.lorrenia.quasato.general.recorder.ui.PlayButton;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.online.danmaku.DanmakuLayout;
import com.lorrenia.quasato.online.view.RechargeParticularEnterView;
import com.lorrenia.quasato.online.view.UserHorseView;
import com.lorrenia.quasato.online.view.UserTaskView;
import com.lorrenia.quasato.online.view.anim.danmu.DanMuAnimPlayView;
import com.lorrenia.quasato.online.view.redpacket.RPCountDownView;

public class PartyFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind, which treats a null value as proof that unbind
     * already ran.
     */
    private PartyFragment target;

    /**
     * Each of these thirteen fields holds a view that got a click listener, kept only so unbind
     * can remove it; the fragment need not have its own field for that view, as with
     * btn_send_danmu and party_no_queue_btn.
     */
    private View fabActSingView;
    private View scrollArrowView;
    private View moreView;
    private View shareView;
    private View giftView;
    private View queueView;
    private View headBarCloseView;
    private View newMessageView;
    private View newAtMessageView;
    private View floatView;
    private View countDownView;
    private View sendDanmuView;
    private View noQueueBtnView;

    /**
     * Ids are looked up in source in the order below; the first missing or mistyped view throws
     * and aborts the constructor, leaving the fragment fields assigned before it set and no
     * binding returned.
     */
    public PartyFragment_ViewBinding(PartyFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent from source or the view has another type, so a layout without one of these ids
        // fails here rather than later with a NullPointerException.
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ViewGroup.class);
        target.rcyContainer = Utils.findRequiredViewAsType(source, R.id.ll_recycler_view, "field 'rcyContainer'", ViewGroup.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.type_recycler_view, "field 'mRecyclerView'", TypeRecyclerView.class);
        target.mHeadViewPager = Utils.findRequiredViewAsType(source, R.id.head_view_pager, "field 'mHeadViewPager'", ViewPager.class);
        // Clickable views are found untyped first, so the same instance can be cast for the field,
        // kept for unbind and given a listener; the quoted text names both uses for the error
        // message.
        View fab_act_sing = Utils.findRequiredView(source, R.id.fab_act_sing, "field 'floatingActionButton' and method 'onClickFabButton'");
        target.floatingActionButton = Utils.castView(fab_act_sing, R.id.fab_act_sing, "field 'floatingActionButton'", FloatingActionButton.class);
        fabActSingView = fab_act_sing;
        // DebouncingOnClickListener lets one click through, then ignores clicks on every
        // debouncing listener until the main thread has run a posted re-enable, so a double tap
        // calls onClickFabButton only once.
        fab_act_sing.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener captures the constructor's target parameter, not the field, so
                // nulling this.target in unbind does not release the fragment; only removing the
                // listener does.
                target.onClickFabButton(p0);
            }
        });
        target.mLytHeader = Utils.findRequiredViewAsType(source, R.id.lyt_header, "field 'mLytHeader'", AppBarLayout.class);
        View scroll_arrow = Utils.findRequiredView(source, R.id.scroll_arrow, "field 'imArrow' and method 'onClickArrow'");
        target.imArrow = Utils.castView(scroll_arrow, R.id.scroll_arrow, "field 'imArrow'", ImageView.class);
        scrollArrowView = scroll_arrow;
        scroll_arrow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // onClickArrow takes no argument, so the clicked view is dropped; the same holds
                // for onClickGift, clickFinishActivity, clickNewMessage, clickNewAtMessage,
                // onCountDownVClick and clickSendDanMu.
                target.onClickArrow();
            }
        });
        // Assigned without a type check, unlike the findRequiredViewAsType lookups, so any view
        // type is accepted for this id.
        target.mBottomBar = Utils.findRequiredView(source, R.id.party_bottom_bar, "field 'mBottomBar'");
        target.mInputCommentView = Utils.findRequiredViewAsType(source, R.id.input_view, "field 'mInputCommentView'", CommentInputView.class);
        target.startComment = Utils.findRequiredViewAsType(source, R.id.party_act_start_comment, "field 'startComment'", TextView.class);
        // clickActMore receives the clicked view, which is the same instance stored in moreImage.
        View player_act_more = Utils.findRequiredView(source, R.id.player_act_more, "field 'moreImage' and method 'clickActMore'");
        target.moreImage = Utils.castView(player_act_more, R.id.player_act_more, "field 'moreImage'", ImageView.class);
        moreView = player_act_more;
        player_act_more.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActMore(p0);
            }
        });
        target.moreRedDot = Utils.findRequiredView(source, R.id.drawer_red_dot, "field 'moreRedDot'");
        View player_act_share = Utils.findRequiredView(source, R.id.player_act_share, "field 'mShareViewRoot' and method 'clickActShare'");
        target.mShareViewRoot = Utils.castView(player_act_share, R.id.player_act_share, "field 'mShareViewRoot'", ImageView.class);
        shareView = player_act_share;
        player_act_share.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickActShare(p0);
            }
        });
        View player_act_gift = Utils.findRequiredView(source, R.id.player_act_gift, "field 'mGiftView' and method 'onClickGift'");
        // The gift view goes uncast into both the fragment field and giftView, so any view type is
        // accepted here; mHeadBarClose and mFloatWindow follow the same pattern.
        target.mGiftView = player_act_gift;
        giftView = player_act_gift;
        player_act_gift.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGift();
            }
        });
        View queue_btn = Utils.findRequiredView(source, R.id.queue_btn, "field 'queueBtn' and method 'clickQueueButton'");
        // castView throws IllegalStateException if queue_btn is not a PlayButton, before any
        // listener is installed on it.
        target.queueBtn = Utils.castView(queue_btn, R.id.queue_btn, "field 'queueBtn'", PlayButton.class);
        queueView = queue_btn;
        queue_btn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickQueueButton(p0);
            }
        });
        View head_bar_close = Utils.findRequiredView(source, R.id.head_bar_close, "field 'mHeadBarClose' and method 'clickFinishActivity'");
        target.mHeadBarClose = head_bar_close;
        headBarCloseView = head_bar_close;
        head_bar_close.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFinishActivity();
            }
        });
        View party_new_message = Utils.findRequiredView(source, R.id.party_new_message, "field 'tvNewMessage' and method 'clickNewMessage'");
        target.tvNewMessage = Utils.castView(party_new_message, R.id.party_new_message, "field 'tvNewMessage'", TextView.class);
        newMessageView = party_new_message;
        party_new_message.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNewMessage();
            }
        });
        View party_new_at_message = Utils.findRequiredView(source, R.id.party_new_at_message, "field 'tvNewAtMessage' and method 'clickNewAtMessage'");
        target.tvNewAtMessage = Utils.castView(party_new_at_message, R.id.party_new_at_message, "field 'tvNewAtMessage'", TextView.class);
        newAtMessageView = party_new_at_message;
        party_new_at_message.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNewAtMessage();
            }
        });
        target.indicatorImages1 = Utils.findRequiredViewAsType(source, R.id.indicatorImages1, "field 'indicatorImages1'", CircleImageView.class);
        target.indicatorImages2 = Utils.findRequiredViewAsType(source, R.id.indicatorImages2, "field 'indicatorImages2'", CircleImageView.class);
        target.enhancedRelativeLayout = Utils.findRequiredViewAsType(source, R.id.party_enhanced_rl, "field 'enhancedRelativeLayout'", EnhancedRelativeLayout.class);
        // Like mBottomBar, this layout and the tip views below are stored as plain views with no
        // type check.
        target.normalJoinMsgLayout = Utils.findRequiredView(source, R.id.comm_screen_msg_layout, "field 'normalJoinMsgLayout'");
        target.normalJoinMsgTvName = Utils.findRequiredViewAsType(source, R.id.join_tv_name, "field 'normalJoinMsgTvName'", LinearGradientTextView.class);
        target.mFamilyEnter = Utils.findRequiredView(source, R.id.player_act_family, "field 'mFamilyEnter'");
        target.mGiftChallengeTip = Utils.findRequiredView(source, R.id.rl_gift_challenge_tip, "field 'mGiftChallengeTip'");
        target.mJoinFamilyTip = Utils.findRequiredView(source, R.id.layout_join_family_tip, "field 'mJoinFamilyTip'");
        target.mGiftTips = Utils.findRequiredView(source, R.id.rl_gift_tip, "field 'mGiftTips'");
        target.mShareTips = Utils.findRequiredView(source, R.id.rl_share_tip, "field 'mShareTips'");
        View player_act_float = Utils.findRequiredView(source, R.id.player_act_float, "field 'mFloatWindow' and method 'onclickFloat'");
        target.mFloatWindow = player_act_float;
        floatView = player_act_float;
        player_act_float.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onclickFloat(p0);
            }
        });
        target.giftBigPlayView = Utils.findRequiredViewAsType(source, R.id.live_gift_big_play_view, "field 'giftBigPlayView'", GiftBigPlayView.class);
        // The countdown view is typed as RPCountDownView for the field, but its handler
        // onCountDownVClick does not receive it.
        View red_packet_count_down = Utils.findRequiredView(source, R.id.red_packet_count_down, "field 'countDownV' and method 'onCountDownVClick'");
        target.countDownV = Utils.castView(red_packet_count_down, R.id.red_packet_count_down, "field 'countDownV'", RPCountDownView.class);
        countDownView = red_packet_count_down;
        red_packet_count_down.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCountDownVClick();
            }
        });
        target.giftRealtimePlayView = Utils.findRequiredViewAsType(source, R.id.live_gift_realtime_play_view, "field 'giftRealtimePlayView'", GiftRealtimePlayView.class);
        target.fabLayout = Utils.findRequiredViewAsType(source, R.id.fab_layout, "field 'fabLayout'", ViewGroup.class);
        target.mAlbumView = Utils.findRequiredViewAsType(source, R.id.party_album, "field 'mAlbumView'", AlbumView.class);
        target.albumCover = Utils.findRequiredView(source, R.id.party_album_cover, "field 'albumCover'");
        target.albumBackground = Utils.findRequiredViewAsType(source, R.id.album_background, "field 'albumBackground'", ImageView.class);
        target.mDanMuAnimPlayView = Utils.findRequiredViewAsType(source, R.id.danmu_anim_play_view, "field 'mDanMuAnimPlayView'", DanMuAnimPlayView.class);
        target.layoutPartyNoQueue = Utils.findRequiredView(source, R.id.party_no_queue_layout, "field 'layoutPartyNoQueue'");
        target.partyPendantView = Utils.findRequiredViewAsType(source, R.id.party_pendant_view, "field 'partyPendantView'", PendantListView.class);
        target.partyRechargeEnterView = Utils.findRequiredViewAsType(source, R.id.recharge_enter_view, "field 'partyRechargeEnterView'", RechargeParticularEnterView.class);
        target.recyclerViewGuideLine = Utils.findRequiredView(source, R.id.recycler_view_guide_line, "field 'recyclerViewGuideLine'");
        // The stub is bound as it is; inflating a ViewStub later removes it from its parent, so
        // webPageStub keeps pointing at the stub, not at the inflated page.
        target.webPageStub = Utils.findRequiredViewAsType(source, R.id.live_web_page_view_stub, "field 'webPageStub'", ViewStub.class);
        target.giftChallengeStartElement = Utils.findRequiredViewAsType(source, R.id.party_lyt_challenge_start, "field 'giftChallengeStartElement'", PartyGiftChallengeStartElement.class);
        target.lytGiftChallengeResult = Utils.findRequiredViewAsType(source, R.id.party_lyt_challenge_result, "field 'lytGiftChallengeResult'", PartyGiftChallengeResultElement.class);
        target.dmkDanmaku = Utils.findRequiredViewAsType(source, R.id.dmk_danmaku, "field 'dmkDanmaku'", DanmakuLayout.class);
        target.mUserHorseView = Utils.findRequiredViewAsType(source, R.id.user_horse_layout, "field 'mUserHorseView'", UserHorseView.class);
        // Bound to user_task_layout, the same id that MultiVoiceTaskPlayFragment binds for its own
        // UserTaskView field.
        target.mUserTaskView = Utils.findRequiredViewAsType(source, R.id.user_task_layout, "field 'mUserTaskView'", UserTaskView.class);
        // This button only gets a handler; no PartyFragment field refers to it, so the error text
        // names just the method.
        View btn_send_danmu = Utils.findRequiredView(source, R.id.btn_send_danmu, "method 'clickSendDanMu'");
        sendDanmuView = btn_send_danmu;
        btn_send_danmu.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSendDanMu();
            }
        });
        // A second view wired to onClickFabButton, so taps on party_no_queue_btn and fab_act_sing
        // reach the same method, each with its own view as the argument.
        View party_no_queue_btn = Utils.findRequiredView(source, R.id.party_no_queue_btn, "method 'onClickFabButton'");
        noQueueBtnView = party_no_queue_btn;
        party_no_queue_btn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickFabButton(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PartyFragment target = this.target;
        // Throws on a second call, since the first sets this.target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Fragment fields are cleared before the listeners below are removed; any fragment code
        // that reads these fields after unbind sees null.
        target.root = null;
        target.rcyContainer = null;
        target.mRecyclerView = null;
        target.mHeadViewPager = null;
        target.floatingActionButton = null;
        target.mLytHeader = null;
        target.imArrow = null;
        target.mBottomBar = null;
        target.mInputCommentView = null;
        target.startComment = null;
        target.moreImage = null;
        target.moreRedDot = null;
        target.mShareViewRoot = null;
        target.mGiftView = null;
        target.queueBtn = null;
        target.mHeadBarClose = null;
        target.tvNewMessage = null;
        target.tvNewAtMessage = null;
        target.indicatorImages1 = null;
        target.indicatorImages2 = null;
        target.enhancedRelativeLayout = null;
        target.normalJoinMsgLayout = null;
        target.normalJoinMsgTvName = null;
        target.mFamilyEnter = null;
        target.mGiftChallengeTip = null;
        target.mJoinFamilyTip = null;
        target.mGiftTips = null;
        target.mShareTips = null;
        target.mFloatWindow = null;
        target.giftBigPlayView = null;
        target.countDownV = null;
        target.giftRealtimePlayView = null;
        target.fabLayout = null;
        target.mAlbumView = null;
        target.albumCover = null;
        target.albumBackground = null;
        target.mDanMuAnimPlayView = null;
        target.layoutPartyNoQueue = null;
        target.partyPendantView = null;
        target.partyRechargeEnterView = null;
        target.recyclerViewGuideLine = null;
        target.webPageStub = null;
        target.giftChallengeStartElement = null;
        target.lytGiftChallengeResult = null;
        target.dmkDanmaku = null;
        target.mUserHorseView = null;
        target.mUserTaskView = null;

        // Each kept view is non-null here, because the constructor either set it or threw, and no
        // binding exists in the second case; removing the listener ends its hold on the fragment,
        // and nulling the field ends this binding's hold on the view.
        fabActSingView.setOnClickListener(null);
        fabActSingView = null;
        scrollArrowView.setOnClickListener(null);
        scrollArrowView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        giftView.setOnClickListener(null);
        giftView = null;
        queueView.setOnClickListener(null);
        queueView = null;
        headBarCloseView.setOnClickListener(null);
        headBarCloseView = null;
        newMessageView.setOnClickListener(null);
        newMessageView = null;
        newAtMessageView.setOnClickListener(null);
        newAtMessageView = null;
        floatView.setOnClickListener(null);
        floatView = null;
        countDownView.setOnClickListener(null);
        countDownView = null;
        sendDanmuView.setOnClickListener(null);
        sendDanmuView = null;
        // Last of the thirteen kept views; after this the binding refers to no view and no
        // fragment.
        noQueueBtnView.setOnClickListener(null);
        noQueueBtnView = null;
    }
}
