/*
 * Wires MultiVoiceHeadFragment's head bar when its view is made: twenty-two view fields by id, and
 * six click handlers set through the click helper. The views that get handlers are kept in
 * clicked, so unbind can remove those listeners as well as null the fields. A lookup fails at once
 * if its id is missing or has the wrong type. unbind can run once; a second call throws
 * IllegalStateException.
 */
package com.lorrenia.ktvlib.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.view.MultiVoiceSeatAnimView;
import com.lorrenia.ktvlib.view.RoomLevelExpView;
import com.lorrenia.ktvlib.view.RoomTaskView;
import com.lorrenia.voicex.view.RoomRankTopThreeView;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * Binds the room head's host, star, room and rank views by id, and its clicks: the task, close,
 * star, online number, level and guardian views. unbind() clears the fields and the clicks and can
 * run only once.
 */
public class MultiVoiceHeadFragment_ViewBinding implements Unbinder {
    private MultiVoiceHeadFragment target;
    /**
     * Holds the six clicked views in the order they are bound; it is null after unbind.
     */
    private View[] clicked;

    public MultiVoiceHeadFragment_ViewBinding(MultiVoiceHeadFragment target, View source) {
        this.target = target;

        target.viewHeadImageGuardian = Utils.findRequiredViewAsType(source, R.id.avatar_level_img_guardian, "field 'viewHeadImageGuardian'", AvatarView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.top_room_ly, "field 'rootView'", RelativeLayout.class);
        target.hostHeadIV = Utils.findRequiredViewAsType(source, R.id.host_head_iv, "field 'hostHeadIV'", BadgeAvatarView.class);
        target.hostMuteIV = Utils.findRequiredViewAsType(source, R.id.host_mute_iv, "field 'hostMuteIV'", ImageView.class);
        target.hostNameTV = Utils.findRequiredViewAsType(source, R.id.host_name_tv, "field 'hostNameTV'", TextView.class);
        target.hostSeatIV = Utils.findRequiredViewAsType(source, R.id.host_seat_iv, "field 'hostSeatIV'", ImageView.class);
        target.headBarLyStar = Utils.findRequiredViewAsType(source, R.id.head_bar_ly_star, "field 'headBarLyStar'", LinearLayout.class);
        target.lytHost = Utils.findRequiredViewAsType(source, R.id.lyt_host, "field 'lytHost'", LinearLayout.class);
        target.systemMessageIv = Utils.findRequiredViewAsType(source, R.id.system_message_iv, "field 'systemMessageIv'", ImageView.class);
        target.ripView = Utils.findRequiredViewAsType(source, R.id.rip_view, "field 'ripView'", MultiVoiceSeatAnimView.class);
        target.hostStarTV = Utils.findRequiredViewAsType(source, R.id.host_star_tv, "field 'hostStarTV'", TextView.class);
        target.hostHeadFl = Utils.findRequiredViewAsType(source, R.id.rl_host_head, "field 'hostHeadFl'", RelativeLayout.class);
        target.backgroundFl = Utils.findRequiredView(source, R.id.fl_background, "field 'backgroundFl'");
        target.starLL = Utils.findRequiredViewAsType(source, R.id.ll_star, "field 'starLL'", LinearLayout.class);
        target.tvViewNum = Utils.findRequiredViewAsType(source, R.id.tv_view_num, "field 'tvViewNum'", TextView.class);
        target.tvRoomId = Utils.findRequiredViewAsType(source, R.id.tv_room_id, "field 'tvRoomId'", TextView.class);
        target.roomLevelExpView = Utils.findRequiredViewAsType(source, R.id.room_level_exp_view, "field 'roomLevelExpView'", RoomLevelExpView.class);
        target.emojiSVGAImageView = Utils.findRequiredViewAsType(source, R.id.svga_emoji, "field 'emojiSVGAImageView'", SVGAImageView.class);
        target.roomRankTopThreeView = Utils.findRequiredViewAsType(source, R.id.view_room_top_rank, "field 'roomRankTopThreeView'", RoomRankTopThreeView.class);
        target.tvRoomName = Utils.findRequiredViewAsType(source, R.id.tv_room_name, "field 'tvRoomName'", TextView.class);
        target.taskView = Utils.findRequiredViewAsType(source, R.id.party_room_task, "field 'taskView'", RoomTaskView.class);
        target.starText = Utils.findRequiredViewAsType(source, R.id.tv_view_multi_num, "field 'starText'", TextView.class);
        // head_bar_ly_star and room_level_exp_view are also fields above and are looked up again
        // here. clickOnlineNum receives the tapped view through a method reference, while the
        // other five handlers take no argument and their lambdas drop the view.
        clicked = new View[]{
                click(source, R.id.layout_task_root, "method 'clickHeadBarTask'", view -> target.clickHeadBarTask()),
                click(source, R.id.click_more, "method 'clickFinishActivity'", view -> target.clickFinishActivity()),
                click(source, R.id.head_bar_ly_star, "method 'clickHeadBarStar'", view -> target.clickHeadBarStar()),
                click(source, R.id.ll_view_num, "method 'clickOnlineNum'", target::clickOnlineNum),
                click(source, R.id.room_level_exp_view, "method 'clickLevel'", view -> target.clickLevel()),
                click(source, R.id.layout_angel, "method 'clickGuardian'", view -> target.clickGuardian())};
    }

    /**
     * Finds the required view by id, using what to name the method in the error if the id is
     * missing. It then sets a debouncing listener that forwards to handler and returns the view,
     * so it can be kept in clicked.
     */
    private static View click(View source, int id, String what, View.OnClickListener handler) {
        View view = Utils.findRequiredView(source, id, what);
        // Butter Knife's debouncing listener ignores a tap that comes before the previous one has
        // been handled, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                handler.onClick(clicked);
            }
        });
        return view;
    }

    @Override
    public void unbind() {
        MultiVoiceHeadFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so a repeated call throws above and never
        // reaches the already-null clicked array.
        this.target = null;

        target.viewHeadImageGuardian = null;
        target.rootView = null;
        target.hostHeadIV = null;
        target.hostMuteIV = null;
        target.hostNameTV = null;
        target.hostSeatIV = null;
        target.headBarLyStar = null;
        target.lytHost = null;
        target.systemMessageIv = null;
        target.ripView = null;
        target.hostStarTV = null;
        target.hostHeadFl = null;
        target.backgroundFl = null;
        target.starLL = null;
        target.tvViewNum = null;
        target.tvRoomId = null;
        target.roomLevelExpView = null;
        target.emojiSVGAImageView = null;
        target.roomRankTopThreeView = null;
        target.tvRoomName = null;
        target.taskView = null;
        target.starText = null;
        // The listeners are removed so the old views can no longer call into the fragment after
        // unbind.
        for (View view : clicked) {
            view.setOnClickListener(null);
        }
        clicked = null;
    }
}
