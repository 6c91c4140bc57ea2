/*
 * Horizontal list adapter that shows each CallEvent as an icon and a name, and reports taps back
 * through ItemClickListener. setData swaps the backing list reference and redraws every row. Each
 * view holder keeps the CallEvent it was last bound to, and its click listener, set once when the
 * holder is created, reports that entry.
 */
package com.lorrenia.live.module.audioeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.live.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CallEvent> items;
    private ItemClickListener listener;

    public EffectAdapter(Context context) {
        this.context = context;

        // Starts with an empty list so getItemCount returns 0 before setData; if setData is later
        // given null, getItemCount also treats it as empty.
        items = new ArrayList<>();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<CallEvent> data) {
        // The caller's list is kept by reference rather than copied, so later changes to it are
        // drawn only after another notify.
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.audio_effect_item_layout, parent, false);
        return new EffectViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EffectViewHolder viewHolder = (EffectViewHolder) holder;
        CallEvent entity = items.get(position);
        // A null entry leaves the holder showing, and reporting on click, whatever it held before.
        if (entity != null) {
            viewHolder.setItem(entity);
            viewHolder.bindView();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(CallEvent item);
    }

    private class EffectViewHolder extends RecyclerView.ViewHolder {
        CallEvent item;

        ImageView icon;
        TextView nameView;

        public void setItem(CallEvent item) {
            this.item = item;
        }

        EffectViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.txt_name);

            // One listener per holder that reads the item field at click time instead of capturing
            // a value, because holders are reused for different positions.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }

        public void bindView() {
            if (item == null) {
                return;
            }

            icon.setImageResource(item.resId);
            nameView.setText(item.name);
        }
    }
}
