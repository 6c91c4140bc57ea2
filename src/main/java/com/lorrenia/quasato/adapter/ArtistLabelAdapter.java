/*
 * RecyclerView adapter that shows SingArtistBean.Label items as text tags, each row inflated from
 * item_artist_label. Both the item count and each bind read the list that getDataList returns from
 * SongRecyclerAdapter. A tap on a row goes to an optional OnLabelClickListener set through
 * setListener.
 */
package com.lorrenia.quasato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;

public class ArtistLabelAdapter extends SongRecyclerAdapter<SingArtistBean.Label> {

    /**
     * May be null, and clicks are then ignored. It is read at click time, so a listener set after
     * binding still takes effect.
     */
    private OnLabelClickListener listener;

    public ArtistLabelAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_label,
                parent, false);
        return new ArtistLabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ArtistLabelViewHolder viewHolder = (ArtistLabelViewHolder) holder;
        final SingArtistBean.Label label = getDataList().get(position);
        viewHolder.tvTag.setText(label.text);
        // The click handler is replaced on each bind, so it always reports the label most recently
        // bound to this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLabelClick(label);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getDataList().size();
    }

    public void setListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(SingArtistBean.Label label);
    }

    public static class ArtistLabelViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_tag)
        public TextView tvTag;


        public ArtistLabelViewHolder(View itemView) {
            super(itemView);
            // Fills tvTag through the generated
            // ArtistLabelAdapter$ArtistLabelViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

    }

}
