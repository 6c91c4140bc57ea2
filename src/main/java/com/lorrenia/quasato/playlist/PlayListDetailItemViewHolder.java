/*
 * Holds the views of one playlist row, bound by ButterKnife, plus the adapter position from the
 * last bind. The holder puts itself as the tag of the row and of the pause icon, so a shared click
 * listener can get the holder back from the clicked view.
 */
package com.lorrenia.quasato.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.framework.view.EnhancedImageView;
import com.lorrenia.quasato.R;

public class PlayListDetailItemViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    /**
     * Written on every bind, and read by the adapter's click handler to pick the recording.
     */
    public int position;
    @BindView(R.id.record_cover_iv)
    EnhancedImageView coverIv;
    @BindView(R.id.record_cover_mask_iv)
    EnhancedImageView coverMaskIv;
    @BindView(R.id.record_pause_iv)
    ImageView pauseIv;
    @BindView(R.id.record_title_tv)
    TextView titleTv;
    @BindView(R.id.record_singer_name_tv)
    TextView singerTv;
    @BindView(R.id.record_music_wave_bar)
    MusicWaveBar musicWaveBar;
    @BindView(R.id.record_arrow_right_iv)
    ImageView arrowRightIv;

    public PlayListDetailItemViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        ButterKnife.bind(this, itemView);
        // Tagging both views lets the same lookup work for clicks on the row or on the icon.
        pauseIv.setTag(this);
        itemView.setTag(this);
    }
}
