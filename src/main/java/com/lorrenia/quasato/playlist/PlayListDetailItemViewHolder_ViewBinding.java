/*
 * ButterKnife-style binder for the row holder. Its constructor finds each of the seven row views
 * in the source view by id and stores it, with its expected type, in the matching field of the
 * holder. unbind nulls those fields and may run only once per binder. No click listeners are wired
 * here, since the adapter sets them itself.
 */
package com.lorrenia.quasato.playlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrenia.common.view.MusicWaveBar;
import com.lorrenia.framework.view.EnhancedImageView;
import com.lorrenia.quasato.R;

public class PlayListDetailItemViewHolder_ViewBinding implements Unbinder {
    private PlayListDetailItemViewHolder target;

    /**
     * Each lookup requires the view to exist with the given type; the description string names the
     * field for the error raised when it does not.
     */
    public PlayListDetailItemViewHolder_ViewBinding(PlayListDetailItemViewHolder target, View source) {
        this.target = target;

        target.coverIv = Utils.findRequiredViewAsType(source, R.id.record_cover_iv, "field 'coverIv'", EnhancedImageView.class);
        target.coverMaskIv = Utils.findRequiredViewAsType(source, R.id.record_cover_mask_iv, "field 'coverMaskIv'", EnhancedImageView.class);
        target.pauseIv = Utils.findRequiredViewAsType(source, R.id.record_pause_iv, "field 'pauseIv'", ImageView.class);
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.record_title_tv, "field 'titleTv'", TextView.class);
        target.singerTv = Utils.findRequiredViewAsType(source, R.id.record_singer_name_tv, "field 'singerTv'", TextView.class);
        target.musicWaveBar = Utils.findRequiredViewAsType(source, R.id.record_music_wave_bar, "field 'musicWaveBar'", MusicWaveBar.class);
        target.arrowRightIv = Utils.findRequiredViewAsType(source, R.id.record_arrow_right_iv, "field 'arrowRightIv'", ImageView.class);
    }

    @Override
    public void unbind() {
        PlayListDetailItemViewHolder target = this.target;
        // A second call fails, because the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.coverIv = null;
        target.coverMaskIv = null;
        target.pauseIv = null;
        target.titleTv = null;
        target.singerTv = null;
        target.musicWaveBar = null;
        target.arrowRightIv = null;
    }
}
