/*
 * Assigns, and later clears, the nine view fields of a SongListVideoViewHolder. The constructor
 * resolves each id in the row and stores the result in the holder. unbind nulls all nine once and
 * throws if called again.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;

public class SongListVideoViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind.
     */
    private SongListVideoViewHolder target;

    public SongListVideoViewHolder_ViewBinding(SongListVideoViewHolder songListVideoViewHolder, View view) {
        this.target = songListVideoViewHolder;
        // Throws IllegalStateException if the id is missing or the view's class differs. Earlier
        // fields stay assigned when a later lookup fails.
        songListVideoViewHolder.userPic = Utils.findRequiredViewAsType(view, R.id.iv_follow_user_icon, "field 'userPic'", CircleImageView.class);
        songListVideoViewHolder.videoBg = Utils.findRequiredViewAsType(view, R.id.item_video_bg, "field 'videoBg'", ImageView.class);
        songListVideoViewHolder.videoSongname = Utils.findRequiredViewAsType(view, R.id.follow_list_video_songname, "field 'videoSongname'", TextView.class);
        songListVideoViewHolder.videoSingername = Utils.findRequiredViewAsType(view, R.id.follow_list_video_singername, "field 'videoSingername'", TextView.class);
        songListVideoViewHolder.favCount = Utils.findRequiredViewAsType(view, R.id.tv_info_like_fav_num, "field 'favCount'", TextView.class);
        songListVideoViewHolder.viewCount = Utils.findRequiredViewAsType(view, R.id.tv_info_like_listen_num, "field 'viewCount'", TextView.class);
        // shareCount takes the tv_info_like_time view.
        songListVideoViewHolder.shareCount = Utils.findRequiredViewAsType(view, R.id.tv_info_like_time, "field 'shareCount'", TextView.class);
        songListVideoViewHolder.videoDesc = Utils.findRequiredViewAsType(view, R.id.tv_info_like_des, "field 'videoDesc'", HashTagView.class);
        songListVideoViewHolder.userName = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_user_name, "field 'userName'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongListVideoViewHolder songListVideoViewHolder = this.target;
        if (songListVideoViewHolder != null) {
            // Clearing target before the fields makes a repeated unbind fall through to the throw.
            this.target = null;
            songListVideoViewHolder.userPic = null;
            songListVideoViewHolder.videoBg = null;
            songListVideoViewHolder.videoSongname = null;
            songListVideoViewHolder.videoSingername = null;
            songListVideoViewHolder.favCount = null;
            songListVideoViewHolder.viewCount = null;
            songListVideoViewHolder.shareCount = null;
            songListVideoViewHolder.videoDesc = null;
            songListVideoViewHolder.userName = null;
            return;
        }
        // Only a second unbind on this binding gets here.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
