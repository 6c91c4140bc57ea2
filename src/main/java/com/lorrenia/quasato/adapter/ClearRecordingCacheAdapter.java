/*
 * RecyclerView adapter that lists cached Recording entries for clearing. Each row shows a cover,
 * title, a new tag, a video badge, file size, time and a selection checkbox. The caller owns the
 * recordings list; the adapter reads it directly and only shows Recording.selected, never writing
 * it. Checkbox taps go to OnRecordingSelectListener with the row position and checked state, so
 * Recording.selected changes only if the listener updates it.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.date.DateFormatType;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.util.NumberFormatter;

import java.util.List;

/**
 * 用处：清除录音缓存的适配器
 */
public class ClearRecordingCacheAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list is shared, not copied, so changes the caller makes appear after
     * RecyclerView is notified.
     */
    private List<Recording> recordings;
    private OnRecordingSelectListener listener;

    public ClearRecordingCacheAdapter(Context context,
            List<Recording> recordings,
            OnRecordingSelectListener listener) {
        this.context = context;
        this.recordings = recordings;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_clear_recording_cache_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final Recording recording = recordings.get(position);
        ViewHolder viewHolder = (ViewHolder) holder1;
        viewHolder.recording = recording;
        ImageLoader2.with(CommonUtils.getContext())
                .load(recording.getCoverUrl())
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .centerCrop()
                .into(viewHolder.ivCover);
        viewHolder.tvName.setText(recording.getTitle());
        // The new tag shows unless the tag was dismissed or DateUtils2.isExpired reports the
        // timestamp expired against 7*24*60*60*1000 = 604,800,000 ms, which is seven days.
        // Otherwise the bitmap is cleared so a reused holder does not keep an earlier row's tag.
        if (!DateUtils2.isExpired(recording.getTimestamp(), 7 * 24 * 60 * 60 * 1000) && !recording.tagDismissed) {
            viewHolder.ivTag.setImageResource(R.drawable.icon_savelocal_tag_new);
        } else {
            viewHolder.ivTag.setImageBitmap(null);
        }
        // A video recording shows the icon_isvideo badge; an audio one hides the view entirely.
        if (recording.isVideo()) {
            viewHolder.ivRecordType.setVisibility(View.VISIBLE);
            viewHolder.ivRecordType.setImageResource(R.drawable.icon_isvideo);
        } else {
            viewHolder.ivRecordType.setVisibility(View.GONE);
        }

        // The size text is written only when the recording has a file (getFileSize() is 0 without one).
        if (recording.getFileSize() > 0) {
            String fileSize = NumberFormatter.formatFileSize(recording.getFileSize());
            viewHolder.tvFileSize.setText(fileSize);
        } else {
            viewHolder.tvFileSize.setText("");
        }

        viewHolder.tvTime.setText(
                DateUtils2.formatUtc(recording.getTimestamp(), DateFormatType.YYYY_MM_DD_HH_MM));
        // The checked state is restored from recording.selected on every bind, so a tap the
        // listener did not record is undone when the row is rebound.
        viewHolder.cbIsSelect.setChecked(recording.selected);
        // The listener is replaced on each bind. It reports the position the row had when bound,
        // together with the box's state after the click.
        viewHolder.cbIsSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectChanged(position, viewHolder.cbIsSelect.isChecked());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return recordings != null ? recordings.size() : 0;
    }

    /**
     * Its fields are filled by ClearRecordingCacheAdapter$ViewHolder_ViewBinding during
     * ButterKnife.bind on the inflated row. tvGrade is bound but not written by onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_view_clear_recording_cache_item)
        CheckBox cbIsSelect;
        @BindView(R.id.iv_cover_view_clear_recording_cache_item)
        ImageView ivCover;
        @BindView(R.id.tv_name_view_clear_recording_cache_item)
        TextView tvName;
        @BindView(R.id.tv_grade_view_clear_recording_cache_item)
        TextView tvGrade;
        @BindView(R.id.iv_tag_view_clear_recording_cache_item)
        ImageView ivTag;
        @BindView(R.id.iv_record_type_view_clear_recording_cache_item)
        ImageView ivRecordType;
        @BindView(R.id.tv_filesize_view_clear_recording_cache_item)
        TextView tvFileSize;
        @BindView(R.id.tv_time_view_clear_recording_cache_item)
        TextView tvTime;

        View rootView = null;
        Recording recording;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            ButterKnife.bind(this, rootView);
        }
    }

    /**
     * 录音被选中的监听
     */
    public interface OnRecordingSelectListener {
        void onSelectChanged(int position, boolean isChecked);
    }


}
