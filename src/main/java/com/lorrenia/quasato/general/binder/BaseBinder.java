/*
 * Common base for the item binders in this package, keeping the Context and the ItemActionListener
 * passed at construction in protected fields so subclasses can inflate views and report item
 * actions through one callback.
 */
package com.lorrenia.quasato.general.binder;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.general.entity.ListEntity;
import com.lorrenia.quasato.general.view.recyclerview.multitype.ItemViewBinder;

import java.util.List;

public abstract class BaseBinder<E extends ListEntity, H extends RecyclerView.ViewHolder> extends ItemViewBinder<E, H> {

    /**
     * Implementations learn which binder raised the action from its class, along with the source
     * list, the item position and optional extra arguments.
     */
    public interface ItemActionListener {
        <T extends BaseBinder> void onItemAction(Class<T> binder, List dataList, int position, Object... args);
    }

    protected ItemActionListener listener;
    protected Context context;

    public BaseBinder(Context context, ItemActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

}
