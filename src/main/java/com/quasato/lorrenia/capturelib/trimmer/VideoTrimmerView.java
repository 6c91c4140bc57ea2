/*
 * Lets the user choose the part of a video to keep, and writes that part out as a video file and a
 * sound file. A player on the preview surface loops between startMs and endMs. The range bar's
 * pixel values are turned into times using the strip bounds (stripLeft..stripRight), and times are
 * turned back into pixels the same way. The player opens only once both sourcePath and the surface
 * exist, so setVideoURI and onSurfaceAvailable may come in either order. startTrim copies the
 * chosen range on a worker thread, first the video track and then the audio track.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quasato.lorrenia.capturelib.R;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Picks the part of a video to keep: the video plays, over and over within the chosen part, above a strip of its
 * frames, and the two handles of the range bar over the strip choose where the kept part starts and
 * ends, never longer than the maximum length. Trimming copies that part of the video track and of
 * the sound track (as they are, cut at the video's key frame before the start) into the two output
 * files.
 */
public class VideoTrimmerView extends FrameLayout implements SMRecordingPreviewView.PreviewCallback {

    /**
     * The view fields are used right after the binding call in the constructor, so that call must
     * run before any of them are touched.
     */
    RangeSeekBarView mRangeSeekBarView;
    RelativeLayout mLinearVideo;
    SMRecordingPreviewView mVideoView;
    ImageView mPlayView;
    RecyclerView videoThumbListView;
    TextView videoShootTip;
    TextView videoStartTime;
    TextView videoEndTime;
    SeekBar mSeekBarView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThumbAdapter thumbAdapter = new ThumbAdapter();
    private MediaPlayer player;
    private Surface surface;
    private String sourcePath;
    private String outputVideoPath;
    private String outputAudioPath;
    private TrimListener trimListener;
    /**
     * Integer.MAX_VALUE means no limit until setMaxDuration is called, so the comparisons in
     * applyMaxRange and keepWithinMax never cut the range before then.
     */
    private int maxDurationMs = Integer.MAX_VALUE;
    private long durationMs;
    private long startMs;
    private long endMs;
    /**
     * Pixel values of the range bar where the handles first sat, reported by onCreate. Every
     * time-to-pixel mapping is relative to this span, and it stays 0..0 until then, which disables
     * the mappings.
     */
    private int stripLeft;
    private int stripRight;
    /**
     * When this is set, a newly prepared player seeks but does not play, and the next onResume
     * plays from startMs.
     */
    private boolean restoreState;
    /**
     * Blocks a second startTrim while the worker thread is still copying. It is cleared on that
     * thread before the listener is told.
     */
    private boolean trimming;

    /**
     * Runs on the main thread about every 50 ms while playing. play() and pause() each remove it
     * first, so only one copy is ever queued.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            MediaPlayer p = player;
            if (p == null) {
                return;
            }
            int position = p.getCurrentPosition();
            if (position >= endMs) {
                // Plays the kept part over and over.
                p.seekTo((int) startMs);
            }
            // A seek can land before startMs, for example on an earlier key frame, so the position
            // is clamped to keep the seek bar's progress at 0 or above.
            updatePlayPosition(Math.max(startMs, position));
            mainHandler.postDelayed(this, 50);
        }
    };

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.capturelib_view_video_trimmer, this, true);
        new VideoTrimmerView_ViewBinding(this);
        videoThumbListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        videoThumbListView.setAdapter(thumbAdapter);
        mVideoView.setCallback(this);
        mPlayView.setOnClickListener(v -> togglePlay());
        mLinearVideo.setOnClickListener(v -> togglePlay());
        mSeekBarView.setEnabled(false);
        mRangeSeekBarView.addListener(new RangeSeekBarListener() {
            @Override
            public void onCreate(RangeSeekBarView view, int leftValue, int rightValue, int thumbWidth) {
                // The bar's first values fix the strip that stands for the whole video.
                // applyMaxRange can only place the handles from this point on.
                stripLeft = leftValue;
                stripRight = rightValue;
                applyMaxRange();
            }

            @Override
            public void onSeek(RangeSeekBarView view, int index, int value) {
                onRangeMoved(index, value);
            }

            @Override
            public void onSeekStart(RangeSeekBarView view, int index, int value) {
                pause();
            }

            @Override
            public void onSeekStop(RangeSeekBarView view, int index, int value) {
                // Order matters here: the moved time is stored first, the range is then held
                // within the maximum (which may move the other handle), and only then does
                // playback restart from the new start.
                onRangeMoved(index, value);
                keepWithinMax(index);
                seekToStart();
            }
        });
    }

    /** Where the trimmed video and its sound are written. */
    public void setOutputPaths(String videoPath, String audioPath) {
        this.outputVideoPath = videoPath;
        this.outputAudioPath = audioPath;
    }

    /** The longest part that may be kept, in ms. */
    public void setMaxDuration(int maxDuration) {
        this.maxDurationMs = maxDuration;
        applyMaxRange();
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        this.trimListener = listener;
    }

    /** The video to trim: its length, its frame strip, and the player once the preview surface is there. */
    public void setVideoURI(String path) {
        // readDuration gives 0 on failure, and with 0 the pixel and time mappings return 0 and
        // applyMaxRange does nothing.
        this.sourcePath = path;
        this.durationMs = readDuration(path);
        this.startMs = 0;
        // For example, a 20000 ms video with a 15000 ms maximum starts with 0..15000 chosen.
        this.endMs = Math.min(durationMs, maxDurationMs);
        updateTimes();
        applyMaxRange();
        // The frame strip loads and the player opens independently of each other. The player waits
        // for the surface if it does not exist yet.
        loadFrames(path);
        openPlayer();
    }

    /** Cuts the chosen part out on a worker thread; the listener hears how it went. */
    public void startTrim(boolean isVip) {
        if (trimming || sourcePath == null || outputVideoPath == null || outputAudioPath == null) {
            return;
        }
        trimming = true;
        pause();
        // The range is captured now, so handle moves made during the copy do not change what is
        // written.
        final long from = startMs;
        final long to = endMs;
        if (trimListener != null) {
            trimListener.onTrimStart();
        }
        new Thread(() -> {
            // The && means the audio track is copied only if the video copy succeeded. A video
            // with no audio track therefore ends in onTrimError.
            boolean ok = copyTrack(sourcePath, outputVideoPath, "video/", from, to)
                    && copyTrack(sourcePath, outputAudioPath, "audio/", from, to);
            // This is set off the main thread, and the listener calls below also run on this
            // worker thread.
            trimming = false;
            if (trimListener == null) {
                return;
            }
            if (ok) {
                trimListener.onTrimFinished(outputVideoPath, outputAudioPath);
            } else {
                trimListener.onTrimError();
            }
        }, "video-trimmer").start();
    }

    public void onResume() {
        if (restoreState) {
            restoreState = false;
            seekToStart();
        }
    }

    public void onPause() {
        pause();
    }

    /** Set when the page goes to the background: coming back starts the kept part from its beginning. */
    public void setRestoreState(boolean restoreState) {
        this.restoreState = restoreState;
    }

    @Override
    public void onSurfaceAvailable(Surface surface, int width, int height) {
        // Whichever of this and setVideoURI comes last is the call that actually opens the player.
        this.surface = surface;
        openPlayer();
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed() {
        // The ticker would otherwise keep reading a released player.
        mainHandler.removeCallbacks(progressTicker);
        if (player != null) {
            player.release();
            player = null;
        }
        surface = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Reuses the surface teardown so the player and ticker never outlive the view.
        onSurfaceDestroyed();
    }

    private void openPlayer() {
        // The player is assigned before preparing, so a second call while prepareAsync is running
        // returns here instead of making a second player.
        if (player != null || surface == null || sourcePath == null) {
            return;
        }
        MediaPlayer p = new MediaPlayer();
        player = p;
        try {
            p.setDataSource(sourcePath);
            p.setSurface(surface);
            p.setOnPreparedListener(mp -> {
                // Playback starts at the chosen start, which keeps the looping the ticker expects.
                mp.seekTo((int) startMs);
                if (!restoreState) {
                    play();
                }
            });
            p.prepareAsync();
        } catch (Exception e) {
            Logger.e("trimmer can't play " + sourcePath, e);
            // On failure the player is released and cleared, so a later surface or setVideoURI
            // call can try again.
            p.release();
            player = null;
        }
    }

    private void togglePlay() {
        if (player != null && player.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    private void play() {
        if (player == null) {
            return;
        }
        player.start();
        mPlayView.setVisibility(View.GONE);
        mainHandler.removeCallbacks(progressTicker);
        mainHandler.post(progressTicker);
    }

    private void pause() {
        mainHandler.removeCallbacks(progressTicker);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // The play icon shows whenever playback is paused, including when nothing is playing.
        mPlayView.setVisibility(View.VISIBLE);
    }

    private void seekToStart() {
        if (player != null) {
            player.seekTo((int) startMs);
            // play() posts the ticker again, and that moves the progress forward from the seek.
            play();
        }
        updatePlayPosition(startMs);
    }

    /** A handle at px value stands for this time of the video: the strip between the handles' first places spans the whole video. */
    private long timeAt(int value) {
        int width = stripRight - stripLeft;
        if (width <= 0 || durationMs <= 0) {
            return 0;
        }
        // The value is clamped to 0..1 of the strip. For example, with strip 100..500, value 400
        // and duration 20000: the ratio is 0.75, giving 15000 ms (5000 ms in RTL, where the ratio
        // is flipped).
        float ratio = Math.max(0f, Math.min(1f, (value - stripLeft) / (float) width));
        if (ResourceUtils.isRtl()) {
            ratio = 1f - ratio;
        }
        return (long) (ratio * durationMs);
    }

    private int pixelsFor(long ms) {
        if (durationMs <= 0) {
            return 0;
        }
        // The width is multiplied by the long ms before dividing, so the math stays in long and
        // does not truncate early. For example, 400 px * 1000 / 20000 gives 20 px.
        return (int) ((stripRight - stripLeft) * ms / durationMs);
    }

    private void onRangeMoved(int index, int value) {
        long time = timeAt(value);
        // In RTL the handles are swapped: index 1 is the start.
        boolean isStart = ResourceUtils.isRtl() ? index == 1 : index == 0;
        if (isStart) {
            startMs = time;
        } else {
            endMs = time;
        }
        // If a handle is dragged past the other one, the two times are swapped, so startMs <=
        // endMs always holds after a move.
        if (endMs < startMs) {
            long t = startMs;
            startMs = endMs;
            endMs = t;
        }
        updateTimes();
    }

    /** A drag past the maximum length brings the other handle along, so the kept part stays within it. */
    private void keepWithinMax(int movedIndex) {
        // For example, with maximum 15000 and range 2000..19000: moving the start gives
        // 2000..17000, and moving the end gives 4000..19000.
        if (endMs - startMs <= maxDurationMs) {
            return;
        }
        boolean movedStart = ResourceUtils.isRtl() ? movedIndex == 1 : movedIndex == 0;
        if (movedStart) {
            endMs = startMs + maxDurationMs;
        } else {
            startMs = endMs - maxDurationMs;
        }
        // Moves the bar to match the adjusted times, since the other handle's time changed here
        // without a drag.
        applyRangeToBar();
        updateTimes();
    }

    /** A video longer than the maximum starts with its first part of the maximum length chosen. */
    private void applyMaxRange() {
        // Does nothing until both the strip bounds (onCreate) and the duration (setVideoURI) are
        // known. Both callers depend on this, since those two may arrive in either order.
        if (stripRight <= stripLeft || durationMs <= 0) {
            return;
        }
        // The handles may not come closer than a second apart.
        mRangeSeekBarView.setPixelRangeMin(Math.max(1, pixelsFor(Math.min(1000, durationMs))));
        if (durationMs > maxDurationMs) {
            startMs = 0;
            endMs = maxDurationMs;
            applyRangeToBar();
        }
        updateTimes();
    }

    private void applyRangeToBar() {
        int thumbWidth = mRangeSeekBarView.getThumbWidth();
        // For example, with strip 100..500, duration 20000 and range 0..15000, the values are 100
        // and 400. The left handle's value is moved back by its width, so the handle ends at the
        // start time.
        int startValue = stripLeft + pixelsFor(startMs);
        int endValue = stripLeft + pixelsFor(endMs);
        // In RTL the strip is mirrored: the end time measures from the left and the start time
        // from the right. With the numbers above, s = 200 and e = 500.
        if (ResourceUtils.isRtl()) {
            int width = stripRight - stripLeft;
            int s = stripLeft + width - pixelsFor(endMs);
            int e = stripLeft + width - pixelsFor(startMs);
            mRangeSeekBarView.animateTo(e, s - thumbWidth);
        } else {
            mRangeSeekBarView.animateTo(startValue - thumbWidth, endValue);
        }
    }

    private void updateTimes() {
        videoStartTime.setText(formatTime(startMs));
        videoEndTime.setText(formatTime(endMs));
        videoShootTip.setText(ResourceUtils.getString(R.string.capturelib_trim_selected, (endMs - startMs) / 1000f));
        // The seek bar spans only the chosen part. The floor of 1 stops the maximum from being 0
        // when start equals end.
        mSeekBarView.setMax((int) Math.max(1, endMs - startMs));
    }

    private void updatePlayPosition(long positionMs) {
        mSeekBarView.setProgress((int) Math.max(0, positionMs - startMs));
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        // Minutes are not capped at 59: for example, 3700000 ms gives "61:40".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Returns 0 when the duration is missing or unreadable, so callers treat that as an
            // unknown length.
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void loadFrames(String path) {
        final int thumbWidth = ResourceUtils.dp(40);
        final int thumbHeight = ResourceUtils.dp(54);
        final long duration = durationMs;
        // post() waits for layout, so the list has a width. The screen width is the fallback if
        // the width is still 0.
        post(() -> {
            int width = videoThumbListView.getWidth() > 0 ? videoThumbListView.getWidth() : getResources().getDisplayMetrics().widthPixels;
            // Enough thumbs to cover the width. For example, a width of 1080 with 120 px thumbs
            // gives 9 frames, and a 18000 ms video is then sampled every 2000 ms.
            final int count = Math.max(1, (int) Math.ceil(width / (double) thumbWidth));
            new Thread(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    for (int i = 0; i < count; i++) {
                        // The time is in microseconds, and the closest key frame is fetched.
                        Bitmap frame = retriever.getFrameAtTime(duration * 1000 * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            continue;
                        }
                        // The larger of the two scales is used, so the bitmap fills the thumb box
                        // on both sides.
                        float scale = Math.max(thumbWidth / (float) frame.getWidth(), thumbHeight / (float) frame.getHeight());
                        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
                        if (scaled != frame) {
                            frame.recycle();
                        }
                        // Each frame is added on the main thread as soon as it is ready, so the
                        // strip fills in gradually.
                        mainHandler.post(() -> thumbAdapter.add(scaled));
                    }
                } catch (RuntimeException e) {
                    Logger.e("trimmer can't read frames of " + path, e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            }, "trimmer-frames").start();
        });
    }

    /**
     * Copies the samples of the file's first track of the kind mimePrefix ("video/" or "audio/")
     * from the key frame at or before fromMs up to toMs into a new MP4 file at outPath, with times
     * starting from 0. False when the file has no such track or it can't be copied.
     */
    private static boolean copyTrack(String inPath, String outPath, String mimePrefix, long fromMs, long toMs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inPath);
            int track = -1;
            MediaFormat format = null;
            // Uses the first matching track only.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    track = i;
                    format = f;
                    break;
                }
            }
            if (track < 0) {
                return false;
            }
            File out = new File(outPath);
            // Creates the output folder first, because MediaMuxer cannot create a file in a folder
            // that does not exist.
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            extractor.selectTrack(track);
            muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
            }
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // If the track does not state a maximum sample size, 1 MiB is assumed.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(size);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Seeks to the selected track's own sync sample at or before fromMs, so the file
            // starts on a sample that decodes without earlier ones.
            extractor.seekTo(fromMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstUs = -1;
            while (true) {
                info.size = extractor.readSampleData(buffer, 0);
                long timeUs = extractor.getSampleTime();
                // The copy stops at the end of the stream or at the first sample past toMs. The
                // sample at exactly toMs is still copied.
                if (info.size < 0 || timeUs < 0 || timeUs > toMs * 1000) {
                    break;
                }
                if (firstUs < 0) {
                    firstUs = timeUs;
                }
                info.offset = 0;
                // Times are shifted to begin at 0. For example, if the first sample is at 4200000
                // µs, it is written at 0.
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            // If no sample was read, the result is false even though an empty file was written.
            return firstUs >= 0;
        } catch (Exception e) {
            Logger.e("trimming " + inPath + " failed", e);
            return false;
        } finally {
            // Both objects are released on every path. A failing muxer release is ignored so it
            // does not hide the result.
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.Holder> {
        private final List<Bitmap> frames = new ArrayList<>();

        /**
         * Called only on the main thread, through mainHandler, so the list and the adapter
         * notifications stay in step.
         */
        void add(Bitmap frame) {
            frames.add(frame);
            notifyItemInserted(frames.size() - 1);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.capturelib_item_video_thumb_itme_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.image.setImageBitmap(frames.get(position));
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.thumb);
            }
        }
    }
}
