/*
 * Shows the comment section header: a title with the plural comment count and, when there are no
 * comments, a tappable hint. Tapping the hint posts a CommentEvent for targetId on RxBus. If
 * something is playing, it also records an add_first_comment tracking event with the current
 * media's recording id. targetId is fixed per binder, so every header row of one binder acts on
 * the same object.
 */
package com.lorrenia.quasato.comment.viewbinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.comment.CommentTracker;
import com.lorrenia.quasato.comment.bean.CommentTitleBean;
import com.lorrenia.quasato.comment.input.model.CommentEvent;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.player.playlist.PlayDataManager;

public class CommentTitleViewBinder extends ItemViewBinder<CommentTitleBean, CommentTitleViewBinder.CommentTitleHolder> {

    private String targetId;

    public CommentTitleViewBinder(String objectId) {
        this.targetId = objectId;
    }

    @NonNull
    @Override
    protected CommentTitleHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_detail_comment_title, parent, false);
        CommentTitleHolder holder = new CommentTitleHolder(layout);
        holder.tvNoCommentHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the media check, so it goes out even when tracking
                // below is skipped.
                RxBus.getInstance().post(new CommentEvent(targetId));
                MediaItem currentMediaItem = PlayDataManager.INSTANCE.getCurrentMedia();
                if (currentMediaItem != null) {
                    CommentTracker.logPlayAddComment("add_first_comment",targetId,0,currentMediaItem.getRecordingId(),null);

                }
            }
        });

        return holder;
    }

    @Override
    protected void onBindViewHolder(@NonNull CommentTitleHolder holder, @NonNull CommentTitleBean item) {
        // Only an exact count of zero shows the hint; any other value, negative included, hides
        // it.
        if (item.getCommentCount() == 0) {
            holder.tvNoCommentHint.setVisibility(View.VISIBLE);
        } else {
            holder.tvNoCommentHint.setVisibility(View.GONE);
        }
        // The count selects which plural string is used for the title.
        String commentText = ResourceUtils.getQuantityString(R.plurals.comment_title_item_num, item.getCommentCount());
        holder.tvTitleName.setText(commentText);

    }

    static class CommentTitleHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_play_title_name)
        TextView tvTitleName;
        @BindView(R.id.item_play_no_comment_hint)
        TextView tvNoCommentHint;

        public CommentTitleHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
