/*
 * Wires the view fields of a VideoTrimmerView to child views looked up by resource id under a root
 * view, and clears them again on unbind.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quasato.lorrenia.capturelib.R;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;

public class VideoTrimmerView_ViewBinding implements Unbinder {
    private VideoTrimmerView target;

    public VideoTrimmerView_ViewBinding(VideoTrimmerView videoTrimmerView) {
        // Uses the trimmer view itself as the root for the id lookups.
        this(videoTrimmerView, videoTrimmerView);
    }

    public VideoTrimmerView_ViewBinding(VideoTrimmerView videoTrimmerView, View view) {
        this.target = videoTrimmerView;
        // Each lookup fails at once if the id is missing or the view has the wrong type; the
        // quoted field name goes into that error message.
        videoTrimmerView.mRangeSeekBarView = Utils.findRequiredViewAsType(view, R.id.timeLineBar, "field 'mRangeSeekBarView'", RangeSeekBarView.class);
        videoTrimmerView.mLinearVideo = Utils.findRequiredViewAsType(view, R.id.layout_surface_view, "field 'mLinearVideo'", RelativeLayout.class);
        videoTrimmerView.mVideoView = Utils.findRequiredViewAsType(view, R.id.video_loader, "field 'mVideoView'", SMRecordingPreviewView.class);
        videoTrimmerView.mPlayView = Utils.findRequiredViewAsType(view, R.id.img_video_play, "field 'mPlayView'", ImageView.class);
        videoTrimmerView.videoThumbListView = Utils.findRequiredViewAsType(view, R.id.video_thumb_listview, "field 'videoThumbListView'", RecyclerView.class);
        videoTrimmerView.videoShootTip = Utils.findRequiredViewAsType(view, R.id.video_shoot_tip, "field 'videoShootTip'", TextView.class);
        videoTrimmerView.videoStartTime = Utils.findRequiredViewAsType(view, R.id.video_start_time, "field 'videoStartTime'", TextView.class);
        videoTrimmerView.videoEndTime = Utils.findRequiredViewAsType(view, R.id.video_end_time, "field 'videoEndTime'", TextView.class);
        // The handle bar is bound as an ordinary SeekBar, found under the trimmer_handlerTop id.
        videoTrimmerView.mSeekBarView = Utils.findRequiredViewAsType(view, R.id.trimmer_handlerTop, "field 'mSeekBarView'", SeekBar.class);
    }

    @Override
    public void unbind() {
        VideoTrimmerView videoTrimmerView = this.target;
        // unbind may run only once per binding; a second call throws.
        if (videoTrimmerView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // target is cleared before the fields, which is how a later call detects that unbind
            // already ran.
            this.target = null;
            // Nulling every field drops the trimmer's references to its views.
            videoTrimmerView.mRangeSeekBarView = null;
            videoTrimmerView.mLinearVideo = null;
            videoTrimmerView.mVideoView = null;
            videoTrimmerView.mPlayView = null;
            videoTrimmerView.videoThumbListView = null;
            videoTrimmerView.videoShootTip = null;
            videoTrimmerView.videoStartTime = null;
            videoTrimmerView.videoEndTime = null;
            videoTrimmerView.mSeekBarView = null;
        }
    }
}
