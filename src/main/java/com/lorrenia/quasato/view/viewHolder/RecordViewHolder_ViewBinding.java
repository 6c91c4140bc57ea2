/*
 * Finds the cover image, play-control image, wave bar, song title and singer name of a record row
 * by id and assigns them to RecordViewHolder's fields. unbind nulls the five fields once and
 * throws if called again.
 */
package com.lorrenia.quasato.view.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.framework.view.EnhancedImageView;
import com.lorrenia.quasato.R;

public class RecordViewHolder_ViewBinding implements Unbinder {
    private RecordViewHolder target;

    /**
     * The lookups are required and typed. A missing id, or a view that is not of the listed class,
     * ends construction with an error naming the field.
     */
    public RecordViewHolder_ViewBinding(RecordViewHolder target, View source) {
        this.target = target;

        target.coverIv = Utils.findRequiredViewAsType(source, R.id.record_cover_iv, "field 'coverIv'", EnhancedImageView.class);
        target.playControlIv = Utils.findRequiredViewAsType(source, R.id.record_play_control_iv, "field 'playControlIv'", ImageView.class);
        // musicWaveBar must be a MusicWaveBar in the layout; a plain View under this id would fail
        // the typed lookup.
        target.musicWaveBar = Utils.findRequiredViewAsType(source, R.id.record_play_wave_bar, "field 'musicWaveBar'", MusicWaveBar.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.record_song_name, "field 'titleTv'", TextView.class);
        target.singerNameTv = Utils.findRequiredViewAsType(source, R.id.record_singer_name, "field 'singerNameTv'", TextView.class);
    }

    @Override
    public void unbind() {
        RecordViewHolder target = this.target;
        // target is cleared before the field resets, so only the first unbind does any work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverIv = null;
        target.playControlIv = null;
        target.musicWaveBar = null;
        target.titleTv = null;
        target.singerNameTv = null;
    }
}
