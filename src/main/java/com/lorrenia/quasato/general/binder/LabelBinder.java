/*
 * Binds a LabelEntityCollection row to a horizontal nested RecyclerView of labels.
 * createViewHolder gives each holder its own LabelListAdapter, whose item clicks are forwarded to
 * the ItemActionListener as LabelBinder actions. bindData reuses that adapter on every bind,
 * swapping in the row's labels and refreshing it.
 */
package com.lorrenia.quasato.general.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.adapter.LabelListAdapter;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;

import java.util.List;

public class LabelBinder extends BaseBinder<LabelEntityCollection, LabelBinder.ViewHolder> {

    public LabelBinder(Context context, ItemActionListener listener) {
        super(context, listener);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull LabelEntityCollection item) {
        bindData(holder, item);
    }

    /**
     * sublist is injected by ButterKnife.bind in the constructor, so it is set before
     * createViewHolder configures it.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rcc_sublist)
        public RecyclerView sublist;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.item_lobby_label, parent, false);
        ViewHolder holder = new ViewHolder(rootView);
        // Horizontal, not reversed, so labels scroll sideways within the row.
        holder.sublist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        LabelListAdapter subAdapter = new LabelListAdapter(context, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, Object... args) {
                if (listener != null) {
                    // Depends on the adapter passing the list as args[0] and the position as
                    // args[1]; the data argument is ignored.
                    List list = (List) args[0];
                    Integer pos = (Integer) args[1];
                    listener.onItemAction(LabelBinder.class, list, pos);
                }
            }
        });
        holder.sublist.setAdapter(subAdapter);
        return holder;
    }

    protected void bindData(ViewHolder viewHolder, LabelEntityCollection data) {
        // The cast holds because createViewHolder always installs a LabelListAdapter;
        // notifyDataSetChanged redraws the whole sublist since every label is replaced.
        LabelListAdapter subAdapter = (LabelListAdapter) viewHolder.sublist.getAdapter();
        subAdapter.setLabels(data.list);
        subAdapter.notifyDataSetChanged();
    }
}
