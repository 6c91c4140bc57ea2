/*
 * Binds RecordingItem rows in the up-next list and reports taps to an OnUpNextListener. The
 * inherited bindItem and onCreateViewHolder cast and delegate to the typed overloads. Each bind
 * fills the cover, title, author, optional grade, view count, video badge and button label, then
 * rebinds both click listeners and shows the playing indicator only on the current recording.
 * Clicks find the row's position when they happen, so a recycled or moved holder reports the item
 * it shows at that moment.
 */
package com.lorrenia.quasato.playdetail.adapter;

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

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.keyboard.KeyboardUtils;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.view.PlayStatusBar;

public class UpNextContentViewBinder extends ItemViewBinder {

    /**
     * Used directly by both click paths without a null check, so the binder must be built with a
     * non-null listener.
     */
    private OnUpNextListener listener;

    public interface OnUpNextListener {

        void onSingClick(int pos ,RecordingItem recordingItem);
        void onItemClick(int pos,RecordingItem recordingItem);
    }

    public UpNextContentViewBinder(OnUpNextListener listener){
        this.listener = listener;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object itemData) {
        bindItem((UpNextViewHolder) holder, (RecordingItem) itemData);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected UpNextViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing parent with attach set to false gives the row the parent's layout params while
        // leaving it to the RecyclerView to add the view.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_up_next, parent, false);
        return new UpNextViewHolder(itemView);
    }

    protected void bindItem(final UpNextViewHolder holder, final RecordingItem item) {
        ImageLoader2.with(holder.image.getContext()).load(item.recording.cover_image)
                .error(R.drawable.song_place_holder)
                .placeholder(R.drawable.song_place_holder).transform(new RoundedCorners(DensityUtils.dpToPx(3f))).into(holder.image);
        // A missing song or empty title gives an empty title rather than leaving the text from a
        // previous binding.
        String string = (item.song == null || TextUtils.isEmpty(item.song.title)) ? "" : item.song.title;
        holder.title.setText(ResourceUtils.formatText((CharSequence) string));
        holder.author.setText(ResourceUtils.formatText((CharSequence) item.user.stageName));
        SpannableStringBuilder gradeBuilder = new SpannableStringBuilder();
        // With a grade, the colored grade plus three spaces is shown; without one the view is
        // GONE, so the detail text takes its place.
        if (!TextUtils.isEmpty(item.recording.grade)) {
            int color = ResourceUtils.getColor(R.color.main_feed_title_grade_color);
            gradeBuilder.append(NumberFormatter.buildColoredText(item.recording.grade, color, 12)).append("   ");
            holder.detailGrade.setText(ResourceUtils.formatText(gradeBuilder));
            holder.detailGrade.setVisibility(View.VISIBLE);
        } else {
            holder.detailGrade.setVisibility(View.GONE);
        }
        SpannableStringBuilder viewBuilder = new SpannableStringBuilder();
        // Counts of 0 or 1 use the singular string and 2 or more the plural one; for example, 1
        // view picks play_detail_userinfo_play_single and 5 views picks
        // play_detail_userinfo_play_more, each formatted with NumberFormatter.formatCount.
        if (item.recording.views <= 1) {
            viewBuilder.append(ResourceUtils.getString(R.string.play_detail_userinfo_play_single, new Object[]{NumberFormatter.formatCount(item.recording.views)}));
        } else {
            viewBuilder.append(ResourceUtils.getString(R.string.play_detail_userinfo_play_more, new Object[]{NumberFormatter.formatCount(item.recording.views)}));
        }
        holder.detail.setText(ResourceUtils.formatText(viewBuilder));
        if (item.isVideo()){
            holder.ivPlayVideoType.setVisibility(View.VISIBLE);
        } else {
            holder.ivPlayVideoType.setVisibility(View.GONE);
        }
        // The button reads join for collab invites and SING for every other recording.
        if (item.recording.isCollabInvite()) {
            holder.btn.setText(ResourceUtils.getString(R.string.join));
        }else {
            holder.btn.setText(ResourceUtils.getString(R.string.SING));
        }
        // A new listener is set on every bind, replacing the one from the holder's previous item.
        holder.sing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the position check, so it closes even when the
                // click is then dropped.
                KeyboardUtils.hideKeyboardFromWindow(v.getWindowToken());
                int pos = getPosition(holder);
                // Clicks are ignored while the holder has no adapter position, for example after
                // its item was removed and before layout finishes.
                if (pos != RecyclerView.NO_POSITION){
                    listener.onSingClick(pos,item);
                }
            }
        });

        holder.itemView.setOnClickListener((v) -> onItemClicked(holder, item, v));

        holder.musicWaveBarView.setWaveColor(ResourceUtils.getColor(R.color.common_play_status_bar_light));
        // The wave bar and cover overlay are shown together, only for the recording PlayerFacade
        // reports as current, and are hidden on every other row.
        if (PlayerFacade.isCurrentRecording(item)) {
            holder.musicWaveBarView.setVisibility(View.VISIBLE);
            holder.ivPlayCover.setVisibility(View.VISIBLE);
        } else {
            holder.musicWaveBarView.setVisibility(View.GONE);
            holder.ivPlayCover.setVisibility(View.GONE);
        }

    }

    private void onItemClicked(UpNextViewHolder holder, RecordingItem item, View v) {
        int pos = getPosition(holder);
        if (pos != RecyclerView.NO_POSITION){
            listener.onItemClick(pos,item);
        }

    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor using the ids in the
     * annotations.
     */
    static class UpNextViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_play_up_next_image)
        public ImageView image;
        @BindView(R.id.iv_play_video_type)
        public ImageView ivPlayVideoType;
        @BindView(R.id.iv_play_cover)
        public ImageView ivPlayCover;
        @BindView(R.id.item_play_up_next_name)
        public TextView title;
        @BindView(R.id.item_play_up_next_author)
        public TextView author;
        @BindView(R.id.item_play_up_next_detail)
        public TextView detail;
        @BindView(R.id.item_play_up_next_detail_grade)
        public TextView detailGrade;
        @BindView(R.id.item_play_up_next_sing)
        public View sing;
        @BindView(R.id.item_play_line)
        public View line;
        @BindView(R.id.item_play_up_next_music_wave)
        public PlayStatusBar musicWaveBarView;
        @BindView(R.id.item_play_up_next_btn)
        TextView btn;

        public UpNextViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
