/*
 * Fills, and later clears, the ten view fields of a SongListMusicViewHolder. The constructor
 * resolves user, cover, name, count and description ids in turn and stores each result in the
 * holder. unbind nulls the same ten fields once, and any later call throws.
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

public class SongListMusicViewHolder_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by the first unbind; null is the signal that the bindings
     * are already cleared.
     */
    private SongListMusicViewHolder target;

    public SongListMusicViewHolder_ViewBinding(SongListMusicViewHolder songListMusicViewHolder, View view) {
        this.target = songListMusicViewHolder;
        // Each lookup throws IllegalStateException if the id is missing or the view is of another
        // class. The quoted text names the field in that message.
        songListMusicViewHolder.userPic = Utils.findRequiredViewAsType(view, R.id.iv_follow_user_icon, "field 'userPic'", CircleImageView.class);
        songListMusicViewHolder.musicBg = Utils.findRequiredViewAsType(view, R.id.item_music_bg, "field 'musicBg'", ImageView.class);
        songListMusicViewHolder.musicCoverBg = Utils.findRequiredViewAsType(view, R.id.iv_follow_list_music_cover, "field 'musicCoverBg'", ImageView.class);
        songListMusicViewHolder.musicSingerName = Utils.findRequiredViewAsType(view, R.id.follow_list_music_singername, "field 'musicSingerName'", TextView.class);
        songListMusicViewHolder.musicSongName = Utils.findRequiredViewAsType(view, R.id.follow_list_music_songname, "field 'musicSongName'", TextView.class);
        songListMusicViewHolder.favCount = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_music_favnum, "field 'favCount'", TextView.class);
        songListMusicViewHolder.viewCount = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_music_listennum, "field 'viewCount'", TextView.class);
        // The time id fills the holder's shareCount field.
        songListMusicViewHolder.shareCount = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_music_time, "field 'shareCount'", TextView.class);
        songListMusicViewHolder.musicDesc = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_music_des, "field 'musicDesc'", HashTagView.class);
        // A failure at this last lookup leaves the nine fields before it already assigned.
        songListMusicViewHolder.userName = Utils.findRequiredViewAsType(view, R.id.tv_follow_list_user_name, "field 'userName'", TextView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        SongListMusicViewHolder songListMusicViewHolder = this.target;
        if (songListMusicViewHolder != null) {
            // target is nulled before the fields, so a second call skips this block.
            this.target = null;
            songListMusicViewHolder.userPic = null;
            songListMusicViewHolder.musicBg = null;
            songListMusicViewHolder.musicCoverBg = null;
            songListMusicViewHolder.musicSingerName = null;
            songListMusicViewHolder.musicSongName = null;
            songListMusicViewHolder.favCount = null;
            songListMusicViewHolder.viewCount = null;
            songListMusicViewHolder.shareCount = null;
            songListMusicViewHolder.musicDesc = null;
            songListMusicViewHolder.userName = null;
            return;
        }
        // Reached only on a repeated unbind.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
