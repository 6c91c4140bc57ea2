/*
 * Shows one recording in a ranked chart list, styled by its rank. onCreateViewHolder inflates the
 * row and wires a click that reports the holder's current recording. onBindViewHolder casts the
 * item to Recordings, and bindRecording stores it on the holder, fills the texts, picks the cover,
 * badge and text sizes from the adapter position, and loads the cover. The click reports the
 * position minus one, while the rank label shows the raw position.
 */
package com.lorrenia.quasato.discover.binder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorrenia.framework.view.EnhancedRelativeLayout;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.glidesdk.image.transform.ImageFadeTransform;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

import java.util.Locale;

public class WorkChartDetailBinder extends ItemViewBinder {

    private Context context;
    private OnRecordingClickListener listener;

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindRecording((ViewHolder) holder, (Recordings) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public WorkChartDetailBinder(Context context, OnRecordingClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_discover_work_detail, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Offset by one, so the row labelled rank 1 (adapter position 1) reports
                    // position 0.
                    int position = holder.getAdapterPosition() - 1;
                    listener.onRecordingClick(holder.recording, position);
                }
            }
        });
        return holder;
    }

    protected void bindRecording(ViewHolder holder, Recordings recording) {
        holder.recording = recording;
        // INVISIBLE rather than GONE keeps the tag's space in the layout when it is hidden.
        holder.videotag.setVisibility(recording.isVideo() ? View.VISIBLE : View.INVISIBLE);
        holder.title.setText(recording.getSongName());
        holder.stagename.setText(recording.getUser().stageName);
        final int rankPosition = holder.getAdapterPosition();
        // The adapter position becomes the label text. It is formatted with the default locale, so
        // locales with their own digits show the rank in those digits.
        String rankPositionString = String.format(Locale.getDefault(), "%1$d", rankPosition);
        // These defaults are what ranks from 100 on keep: no background (0) and the 12/10 text
        // sizes.
        int rankBg = 0;
        float titleSize = context.getResources().getDimension(R.dimen.text_size_12);
        float stageSize = context.getResources().getDimension(R.dimen.text_size_10);
        float ratio = 0;
        int rankVisible = View.VISIBLE;
        // The first rank gets a wider cropped cover and larger text; ranks from 100 on hide the badge.
        if (rankPosition == 1) {
            ratio = 0.6666667f;
            rankBg = R.drawable.bg_chart_work_rank_tops;
            titleSize = context.getResources().getDimension(R.dimen.text_size_16);
            stageSize = context.getResources().getDimension(R.dimen.text_size_12);
        } else if (rankPosition < 10) {
            ratio = 1f;
            rankBg = R.drawable.bg_chart_work_rank_tops;
            titleSize = context.getResources().getDimension(R.dimen.text_size_14);
            stageSize = context.getResources().getDimension(R.dimen.text_size_12);
        } else if (rankPosition < 100) {
            ratio = 1f;
            rankBg = R.drawable.bg_chart_work_rank;
            titleSize = context.getResources().getDimension(R.dimen.text_size_12);
            stageSize = context.getResources().getDimension(R.dimen.text_size_10);
        } else {
            ratio = 1f;
            rankVisible = View.GONE;
        }

        // The exact float comparison works because every branch except rank 1 assigns exactly 1f.
        if (ratio == 1) {
            // Prefers the small cover and falls back to cover_image when the small one is null or
            // empty.
            if (!TextUtils.isEmpty(recording.recording.small_cover_image)) {
                ImageLoader2.with(context).load(recording.recording.small_cover_image).into(holder.cover);
            } else {
                ImageLoader2.with(context).load(recording.recording.cover_image).into(holder.cover);
            }
        } else {
            // Rank 1 loads the full cover as a bitmap through ImageFadeTransform and sets it on
            // the cover once it is ready, if the holder still shows this recording.
            Glide.with(context).clear(holder.cover);
            ImageLoader2.with(context).asBitmap().load(recording.recording.cover_image).transform(new ImageFadeTransform(context, 0, 1f / 12f, 1f, 0.75f)).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // This is a reference comparison, so if the holder has been rebound to another
                    // recording, even an equal one, this result is dropped.
                    if (holder.recording == recording) {
                        holder.cover.setImageBitmap(resource);
                    }
                }
            });
        }

        holder.root.setRatio(ratio);
        holder.rank.setText(rankPositionString);
        holder.rank.setVisibility(rankVisible);
        // rankBg stays 0 for ranks of 100 and above, which clears any badge background left on
        // this recycled holder by a previous bind.
        holder.rank.setBackgroundResource(rankBg);
        // getDimension returns pixels, so the sizes are applied as COMPLEX_UNIT_PX to avoid
        // scaling them a second time as sp.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        holder.stagename.setTextSize(TypedValue.COMPLEX_UNIT_PX, stageSize);
    }

    public interface OnRecordingClickListener {
        void onRecordingClick(Recordings recordings, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind. It is read by the click handler, and by the rank-1 bitmap callback to
         * check that the holder still shows that recording.
         */
        public Recordings recording;
        @BindView(R.id.lyt_root)
        public EnhancedRelativeLayout root;
        @BindView(R.id.img_cover)
        public ImageView               cover;
        @BindView(R.id.txt_rank)
        public TextView                rank;
        @BindView(R.id.img_videotag)
        public ImageView               videotag;
        @BindView(R.id.txt_title)
        public TextView                title;
        @BindView(R.id.txt_stagename)
        public TextView                stagename;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
