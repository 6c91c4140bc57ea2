package com.quavarex.lego;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter made of {@link LegoComponent}s: each item is shown by the first registered
 * component that accepts it. New items replace the old ones with a diff (when diffing is on) so
 * that unchanged rows stay.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LegoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LegoComponent> components = new ArrayList<>();
    private List<Object> items = new ArrayList<>();
    private boolean diffEnabled;
    private boolean detectMoves = true;
    private boolean skipUnknownItems;

    /** Adds a component; it is asked after those added before it. */
    public void a(LegoComponent<?, ?> component) {
        components.add(component);
    }

    public void register(LegoComponent<?, ?> component) {
        a(component);
    }

    /** Adds one item at the end. */
    public void a(Object item) {
        if (skipUnknownItems && findComponent(item) < 0) {
            return;
        }
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /** Shows these items instead of the current ones (null shows none). */
    public void b(List<?> newItems) {
        List<Object> next = new ArrayList<>();
        if (newItems != null) {
            for (Object item : newItems) {
                if (!skipUnknownItems || findComponent(item) >= 0) {
                    next.add(item);
                }
            }
        }
        List<Object> old = items;
        items = next;
        if (diffEnabled) {
            DiffUtil.calculateDiff(new ItemDiff(old, next), detectMoves).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    /** Whether new items are applied as a diff of the old ones (else the list is redrawn). */
    public void a(boolean diffEnabled) {
        this.diffEnabled = diffEnabled;
    }

    /** Whether a diff also looks for moved items. */
    public void b(boolean detectMoves) {
        this.detectMoves = detectMoves;
    }

    /** Whether items that no component accepts are left out (else showing them fails). */
    public void c(boolean skipUnknownItems) {
        this.skipUnknownItems = skipUnknownItems;
    }

    /** The items themselves (callers set rows in place, then notify the change). */
    public List<Object> getItems() {
        return items;
    }

    /** The items themselves, to change in place (then notify the change). */
    public List<Object> getDataList() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        int index = findComponent(item);
        if (index < 0) {
            throw new IllegalStateException("no component for " + (item == null ? "null" : item.getClass().getName()));
        }
        return components.get(index).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return componentOf(viewType).a(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        componentOf(holder.getItemViewType()).a(holder, items.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            componentOf(holder.getItemViewType()).a(holder, items.get(position), payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        LegoComponent component = findByViewType(holder.getItemViewType());
        if (component != null) {
            component.b(holder);
        }
    }

    /** The first added component whose rows have this view type, or null. */
    private LegoComponent findByViewType(int viewType) {
        for (LegoComponent component : components) {
            if (component.getViewType() == viewType) {
                return component;
            }
        }
        return null;
    }

    private LegoComponent componentOf(int viewType) {
        LegoComponent component = findByViewType(viewType);
        if (component == null) {
            throw new IllegalStateException("no component for view type " + viewType);
        }
        return component;
    }

    private int findComponent(Object item) {
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).accepts(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Items are the same entry when their registered factory gives them equal ids (else when
     * equal); their contents are the same when the factory finds their fields equal.
     */
    private static final class ItemDiff extends DiffUtil.Callback {
        private final List<Object> oldItems;
        private final List<Object> newItems;

        ItemDiff(List<Object> oldItems, List<Object> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areItemsTheSame(int oldPosition, int newPosition) {
            return LegoRegistry.isSameItem(oldItems.get(oldPosition), newItems.get(newPosition));
        }

        @Override
        public boolean areContentsTheSame(int oldPosition, int newPosition) {
            return LegoRegistry.isSameContent(oldItems.get(oldPosition), newItems.get(newPosition));
        }
    }
}
