/*
 * RecyclerView adapter that lists RecordingItem entries in item_play_up_next rows, with no footer.
 * Each row shows a cover, the song title with an optional grade, the singer's stage name, the
 * recommend reason with a video icon, and a button with R.string.join or R.string.SING text. The
 * sing area starts CollabJoiner.join. A tap on the row adds the recording to PlayDataManager,
 * plays it through PlayerController if it is found in the queue, and then finishes an Activity
 * context. The adapter is also the LogSource whose page and source names go into that row-tap log
 * record.
 */
package com.lorrenia.quasato.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.adapter.RecordingRecyclerAdapter;
import com.lorrenia.quasato.playdetail.adapter.RecordingItem;
import com.lorrenia.quasato.player.PlayerController;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.MediaSourceKt;
import com.lorrenia.quasato.player.playlist.PlayDataManager;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.view.PlayStatusBar;

public class CollabJoinAdapter extends RecordingRecyclerAdapter<RecordingItem> implements LogSource {

    public CollabJoinAdapter(Context context) {
        super(context);
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }


    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_up_next,
                parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        final RecordingItem recordingItem = getDataList().get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        ImageLoader2.with(myViewHolder.image.getContext())
                .load(recordingItem.recording.cover_image)
                .placeholder(R.drawable.song_place_holder)
                .error(R.drawable.song_place_holder)
                .into(myViewHolder.image);
        // The title is a SpannableStringBuilder so the grade from NumberFormatter.formatGrade,
        // given the main_feed_title_grade_color colour and 18, can be appended with its own
        // styling. An empty or null grade adds nothing.
        SpannableStringBuilder builder = new SpannableStringBuilder(recordingItem.song.title);
        if (!TextUtils.isEmpty(recordingItem.recording.grade)) {
            int lightColor = ResourceUtils.getColor(R.color.main_feed_title_grade_color);
            builder.append(NumberFormatter.formatGrade(recordingItem.recording.grade, lightColor,
                    18));
        }
        myViewHolder.title.setText(builder);
        myViewHolder.author.setText(recordingItem.user.stageName);
        myViewHolder.detail.setText(recordingItem.recording.recommend_reason);
        // For a video item, icon_isvideo sits left of the text with 4 dp padding. Otherwise
        // resource id 0 removes the drawable and the padding is 0, so a reused row loses an
        // earlier video icon.
        myViewHolder.detail.setCompoundDrawablesWithIntrinsicBounds(
                recordingItem.isVideo() ? R.drawable.icon_isvideo : 0,
                0, 0, 0);
        myViewHolder.detail.setCompoundDrawablePadding(
                recordingItem.isVideo() ? ResourceUtils.dp(4) : 0);
        // Collab invites get the join text; every other recording gets the SING text.
        if (recordingItem.recording.isCollabInvite()) {
            myViewHolder.btn.setText(ResourceUtils.getString(R.string.join));
        } else {
            myViewHolder.btn.setText(ResourceUtils.getString(R.string.SING));
        }
        myViewHolder.sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Hides the soft keyboard before the join flow. CollabJoiner.join gets 0 and an
                // inline LogSource whose page and source names are both null, not this adapter's
                // names.
                KeyboardUtils.hideKeyboardFromWindow(v.getWindowToken());
                CollabJoiner.join(context,
                        recordingItem,
                        0,
                        new LogSource() {
                            @Override
                            public String getPageName() {
                                return null;
                            }

                            @Override
                            public String getSourceName() {
                                return null;
                            }
                        });
            }
        });
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                //在这里写点击歌曲的跳转或者动作
                LogRecordBean logRecordBean = LogRecordBean.obtain(CollabJoinAdapter.this.getPageName(), CollabJoinAdapter.this.getSourceName());
                MediaItem mediaItem = MediaSourceKt.toMediaSource(recordingItem, logRecordBean);
                PlayDataManager.INSTANCE.addMedia(mediaItem);
                // The index is looked up after addMedia rather than assumed. A negative result
                // means nothing plays and the screen stays open.
                int index = PlayDataManager.INSTANCE.indexOfRecording(recordingItem);
                if (index >= 0) {
                    PlayerController.getInstance().playAt(index);
                    // Only an Activity context is finished after playback starts; any other
                    // context leaves the screen as it is.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            }
        });

        // The wave bar is hidden for every row in this list.
        myViewHolder.musicWaveBarView.setVisibility(View.GONE);
    }

    @Override
    public String getPageName() {
        return "library";
    }

    @Override
    public String getSourceName() {
        return "my_songs";
    }

    /**
     * Fields are filled by CollabJoinAdapter$MyViewHolder_ViewBinding. btn is package-private, and
     * the other six are public.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_play_up_next_image)
        public ImageView image;
        @BindView(R.id.item_play_up_next_name)
        public TextView title;
        @BindView(R.id.item_play_up_next_author)
        public TextView author;
        @BindView(R.id.item_play_up_next_detail)
        public TextView detail;
        @BindView(R.id.item_play_up_next_sing)
        public View sing;
        @BindView(R.id.item_play_up_next_music_wave)
        public PlayStatusBar musicWaveBarView;
        @BindView(R.id.item_play_up_next_btn)
        TextView btn;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


}
