package com.lorrenia.quasato.general.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of data; subclasses make and bind the rows.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final Context context;
    private List<T> dataList = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows this data instead (null: none).
     */
    public void setData(List<T> data) {
        dataList = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Called when loading the data failed; an adapter that shows an error row overrides it.
     */
    public void showLoadError() {
    }
}
