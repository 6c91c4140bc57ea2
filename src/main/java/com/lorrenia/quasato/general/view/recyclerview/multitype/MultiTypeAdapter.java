package com.lorrenia.quasato.general.view.recyclerview.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.general.view.recyclerview.multitype.loading.LoadingModel;
import com.lorrenia.quasato.general.view.recyclerview.multitype.padding.PaddingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of mixed classes, each class shown by the binder registered for it (or for its
 * nearest registered superclass). It can add a refresh-header row before the items and a
 * load-more row after them; each shows only once a binder for {@link PaddingModel} or
 * {@link LoadingModel} is registered (TypeRecyclerView registers them).
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private final PaddingModel refreshHeader = new PaddingModel();
    private final LoadingModel footer = new LoadingModel();
    private final boolean refreshHeaderEnabled;
    private boolean footerEnabled;
    private List<?> items;
    private boolean loadMoreEnabled = true;
    private boolean empty;

    public MultiTypeAdapter() {
        this(new ArrayList<>());
    }

    public MultiTypeAdapter(List<?> items) {
        this(items, true, true);
    }

    public MultiTypeAdapter(boolean refreshHeaderEnabled, boolean footerEnabled) {
        this(new ArrayList<>(), refreshHeaderEnabled, footerEnabled);
    }

    public MultiTypeAdapter(List<?> items, boolean refreshHeaderEnabled, boolean footerEnabled) {
        this.items = items != null ? items : new ArrayList<>();
        this.refreshHeaderEnabled = refreshHeaderEnabled;
        this.footerEnabled = footerEnabled;
    }

    /**
     * Shows items of the class (and its subclasses without a binder of their own) with the binder;
     * a second binder for the same class replaces the first.
     */
    public <T> void register(Class<? extends T> clazz, ItemViewBinder<T, ?> binder) {
        binder.adapter = this;
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    /** The binder that shows items of the class. */
    public ItemViewBinder<?, ?> getBinder(Class<?> clazz) {
        return binders.get(indexOfBinder(clazz));
    }

    public List<ItemViewBinder<?, ?>> getBinders() {
        return binders;
    }

    /** A row came into view: its binder hears of it through onItemClicked (where binders log an exposure). */
    @SuppressWarnings("unchecked")
    public void onItemVisible(RecyclerView.ViewHolder holder, Object item) {
        ((ItemViewBinder<Object, RecyclerView.ViewHolder>) getBinder(item.getClass())).onItemClicked(holder, item);
    }

    public void setItems(List<?> items) {
        this.items = items != null ? items : new ArrayList<>();
        for (ItemViewBinder<?, ?> binder : binders) {
            binder.items = this.items;
        }
    }

    public List<?> getItems() {
        return items;
    }

    public boolean hasRefreshHeader() {
        return refreshHeaderEnabled;
    }

    public boolean hasFooter() {
        return footerEnabled;
    }

    public void setShowFooter(boolean show) {
        footerEnabled = show;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /**
     * Whether the list counts as having nothing (more) to show, as TypeRecyclerView's showEmpty and
     * hideEmpty set it: while it does, no more is loaded. The items that it holds still show (the
     * lists call showEmpty also once their data came).
     */
    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean canLoadMore() {
        return footerEnabled && loadMoreEnabled && !empty;
    }

    private boolean showsHeader() {
        return refreshHeaderEnabled && classes.contains(PaddingModel.class);
    }

    private boolean showsFooter() {
        return footerEnabled && loadMoreEnabled && classes.contains(LoadingModel.class);
    }

    @Override
    public int getItemCount() {
        return (showsHeader() ? 1 : 0) + items.size() + (showsFooter() ? 1 : 0);
    }

    /** The index in the items of the row at the adapter position (the rows after the refresh header, if it shows). */
    public int toItemIndex(int position) {
        return showsHeader() ? position - 1 : position;
    }

    /** The adapter position of the row of the item at the index. */
    public int toAdapterPosition(int index) {
        return showsHeader() ? index + 1 : index;
    }

    private Object itemAt(int position) {
        if (showsHeader()) {
            if (position == 0) {
                return refreshHeader;
            }
            position--;
        }
        if (position < items.size()) {
            return items.get(position);
        }
        return footer;
    }

    private int indexOfBinder(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            int index = classes.indexOf(c);
            if (index >= 0) {
                return index;
            }
        }
        throw new BinderNotFoundException(clazz);
    }

    @Override
    public int getItemViewType(int position) {
        return indexOfBinder(itemAt(position).getClass());
    }

    /** The view type (the binder's index) of the row at the position. */
    public int getItemType(int position) {
        return getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    private ItemViewBinder<Object, RecyclerView.ViewHolder> binderOf(RecyclerView.ViewHolder holder) {
        return (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(holder.getItemViewType());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        binderOf(holder).bindItem(holder, itemAt(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        binderOf(holder).bindWithPayloads(holder, itemAt(position), payloads);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        return binderOf(holder).onFailedToRecycle(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        binderOf(holder).onViewDetached(holder);
    }
}
