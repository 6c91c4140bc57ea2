/*
 * Shows share channels as rows in a RecyclerView. setItems copies a list of ShareItemModel into
 * the adapter's own list, filters it against a recording and refreshes the display.
 * onBindViewHolder then fills each inflated row with a name and icon and routes taps to the
 * listener set through setOnItemClickListener. The adapter keeps its own list, so later changes to
 * the caller's list are not seen until setItems runs again.
 */
package com.lorrenia.quasato.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.share.model.ShareType;
import com.lorrenia.quasato.share.ui.ShareItemModel;
import com.lorrenia.quasato.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActiveShareAdapter extends RecyclerView.Adapter<ActiveShareAdapter.ViewHolder> {

    /**
     * Never null: it is built in the constructor and afterwards only cleared and refilled.
     */
    private List<ShareItemModel> items;
    private OnItemClickListener listener;

    public ActiveShareAdapter() {
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so that RecyclerView can attach the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.active_share_rv_item, parent, false));
    }

    public void bindItem(final ViewHolder holder, int position) {
        final ShareItemModel model = items.get(position);
        // The in-app channel shows the app's name instead of its type name; every other model
        // shows shareTypeName as it is.
        if (model.shareTypeName.equals(ShareType.TYPE_IN_APP.getType())) {
            holder.shareNameTxt.setText(ResourceUtils.getString(R.string.app_name));
        } else {
            holder.shareNameTxt.setText(model.shareTypeName);
        }
        holder.iconImg.setImageResource(model.icon);
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at tap time, so it reflects any moves since binding;
                    // the listener is also checked at tap time, so a listener set after binding
                    // still receives taps.
                    listener.onItemClick(holder, holder.getAdapterPosition(), model);
                }
            }
        });
    }

    public void setItems(List<ShareItemModel> items, Recording recording) {
        // A null list or a null recording leaves the current items and the display untouched.
        if (items == null || recording == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        Iterator<ShareItemModel> it = this.items.iterator();
        // Instagram is dropped for video recordings whose path check fails
        while (it.hasNext()) {
            ShareItemModel item = it.next();
            if (item.typeId == ShareType.TYPE_INSTAGRAM.getTypeId() &&
                    recording.isVideo()
                    && !StringUtils.isValidPath(recording.getFilePath())) {
                it.remove();
                // Only the first Instagram entry that meets the condition is removed, because the
                // loop stops there.
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(ViewHolder holder, int position, ShareItemModel data);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_share_icon)
        ImageView iconImg;
        @BindView(R.id.item_share_name)
        TextView shareNameTxt;
        @BindView(R.id.item_share_layout)
        RelativeLayout shareLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
