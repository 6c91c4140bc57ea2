/*
 * Renders one share cell, an image plus a title, from a ShareCellItem and posts a
 * ShareToFriendEvent on RxBus when the cell is tapped. The bind override loads the image, rounding
 * it only when type is 1. It then tags the whole item view with the item, so the single shared
 * click listener can copy the item's fields into the event.
 */
package com.lorrenia.quasato.share.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.quavarex.lego.d_2;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.model.ShareToFriendEvent;

public class ShareCellComponent extends d_2<ShareCellComponent.ViewHolder, ShareCellComponent.ShareCellItem> {
    private Context context;

    public ShareCellComponent(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder a(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_share_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void a(ViewHolder holder, ShareCellItem item) {
        // Only type 1 is drawn with corners of 100dp converted to pixels; any other type shows the
        // loaded image unchanged.
        if (item.type == 1) {
            ImageLoader2.with(context)
                    .load(item.imageUrl)
                    .transform(new RoundedCorners(DensityUtils.dpToPx(100.0F)))
                    .into(holder.img);
        } else {
            ImageLoader2.with(context)
                    .load(item.imageUrl)
                    .into(holder.img);
        }

        holder.name.setText(item.title);
        // Tagging itemView rather than a child view makes the whole cell clickable and lets the
        // listener recover the item.
        holder.itemView.setTag(R.id.key_model, item);
        holder.itemView.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShareCellItem item = (ShareCellItem) v.getTag(R.id.key_model);
            ShareToFriendEvent event = new ShareToFriendEvent();
            event.recordingID = item.recordingId;
            // The event always targets exactly one user, wrapping the cell's userId in a
            // one-element array.
            event.userIDs = new String[]{item.userId};
            event.type = item.type;
            event.shareParams = item.shareParams;
            event.index = item.index;
            event.total = item.total;
            RxBus.getInstance().post(event);
        }
    };

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_img)
        public ImageView img;
        @BindView(R.id.tv_name)
        public TextView name;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * A plain data holder filled by the caller; its type field also chooses the image shape when
     * the cell is bound.
     */
    public static class ShareCellItem {
        public String imageUrl;
        public String title;
        public int type;
        public String userId;
        public String recordingId;
        public ShareParams shareParams;
        public int total;
        public int index;
    }
}
