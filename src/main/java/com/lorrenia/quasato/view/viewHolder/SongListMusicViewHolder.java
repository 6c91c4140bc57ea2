/*
 * Declares the ten views of a music item in a song list. No code in this class fills them; they
 * are assigned when SongListMusicViewHolder_ViewBinding is constructed for an instance.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.lorrenia.framework.view.CircleImageView;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.hashtag.HashTagView;

public class SongListMusicViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_follow_list_music_favnum)
    public TextView favCount;
    @BindView(R.id.item_music_bg)
    public ImageView musicBg;
    @BindView(R.id.iv_follow_list_music_cover)
    public ImageView musicCoverBg;
    @BindView(R.id.tv_follow_list_music_des)
    public HashTagView musicDesc;
    @BindView(R.id.follow_list_music_singername)
    public TextView musicSingerName;
    @BindView(R.id.follow_list_music_songname)
    public TextView musicSongName;
    /**
     * shareCount is bound to the tv_follow_list_music_time id.
     */
    @BindView(R.id.tv_follow_list_music_time)
    public TextView shareCount;
    @BindView(R.id.tv_follow_list_user_name)
    public TextView userName;
    /**
     * userPic and userName use the same ids as the video holder's user fields.
     */
    @BindView(R.id.iv_follow_user_icon)
    public CircleImageView userPic;
    @BindView(R.id.tv_follow_list_music_listennum)
    public TextView viewCount;

    /**
     * Protected and binds nothing, so every annotated field keeps its null default unless a
     * binding assigns it.
     */
    protected SongListMusicViewHolder() {
        super(null);
    }
}
