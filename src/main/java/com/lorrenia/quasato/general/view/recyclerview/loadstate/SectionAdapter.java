/*
 * Lays the sections' rows end to end. locate finds a row by walking the sections and subtracting
 * their item counts, and the row's view type packs the section index and the row kind as index ×
 * 100 + kind. onCreateViewHolder unpacks that type, then either inflates the section's layout for
 * header, footer, loading and failed rows or asks the section for a content holder. Binding hands
 * loading, failed and content rows, with their content position, to the section's bindState.
 * Attach and detach notices reach the section only for content rows.
 */
package com.lorrenia.quasato.general.view.recyclerview.loadstate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list made of sections, one after another. Each section gives its rows in its load state: its
 * header, then its content (or one loading or failed row), then its footer. Header, footer,
 * loading and failed rows are the sections' layouts; content rows are the sections' own holders.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The holder of a header, footer, loading or failed row. */
    public static class StateViewHolder extends RecyclerView.ViewHolder {
        public StateViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each section has 100 view types: kinds 0 to 3, then content types from 4 upward. A section's
     * content view types must therefore lie from 0 to 95 to decode back to the same section.
     */
    private static final int STRIDE = 100;
    private static final int KIND_HEADER = 0;
    private static final int KIND_FOOTER = 1;
    private static final int KIND_LOADING = 2;
    private static final int KIND_FAILED = 3;
    private static final int KIND_CONTENT = 4;

    /**
     * The order of this list is the order of the sections' rows in the adapter.
     */
    private final List<LoadStateAdapter> sections = new ArrayList<>();

    /**
     * Neither addSection nor clear notifies the list, so the caller must notify the adapter after
     * changing sections.
     */
    public void addSection(LoadStateAdapter section) {
        sections.add(section);
    }

    public void clear() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (LoadStateAdapter section : sections) {
            count += section.getItemCount();
        }
        return count;
    }

    /** {section index, kind, position within the content} of an adapter position. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            LoadStateAdapter section = sections.get(i);
            int count = section.getItemCount();
            if (position < start + count) {
                int local = position - start;
                if (section.isHeaderVisible() && local == 0) {
                    return new int[]{i, KIND_HEADER, -1};
                }
                // The footer is checked before the state, so the last row is the footer whatever
                // the content shows.
                if (section.isFooterVisible() && local == count - 1) {
                    return new int[]{i, KIND_FOOTER, -1};
                }
                int contentPosition = local - (section.isHeaderVisible() ? 1 : 0);
                switch (section.getState()) {
                    case LOADING:
                        return new int[]{i, KIND_LOADING, contentPosition};
                    case FAILED:
                        return new int[]{i, KIND_FAILED, contentPosition};
                    default:
                        return new int[]{i, KIND_CONTENT + section.getContentViewType(contentPosition), contentPosition};
                }
            }
            start += count;
        }
        // This is reached for a position at or past the total of the sections' counts.
        throw new IndexOutOfBoundsException("position " + position + " of " + getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = locate(position);
        // For example, section 2 with content view type 3 gives 2 × 100 + 4 + 3 = 207.
        return place[0] * STRIDE + place[1];
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 207 decodes to section 207 / 100 = 2 and kind 7, which is content type 7 - 4 = 3.
        LoadStateAdapter section = sections.get(viewType / STRIDE);
        int kind = viewType % STRIDE;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (kind) {
            case KIND_HEADER:
                return section.createHeaderHolder(inflater.inflate(section.getHeaderId(), parent, false));
            case KIND_FOOTER:
                return section.createFooterHolder(inflater.inflate(section.getFooterId(), parent, false));
            case KIND_LOADING:
                return section.createLoadingHolder(inflater.inflate(section.getLoadingId(), parent, false));
            case KIND_FAILED:
                return section.createFailedHolder(inflater.inflate(section.getFailedId(), parent, false));
            default:
                return section.onCreateContentHolder(parent, kind - KIND_CONTENT);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        // Header and footer rows get no bind call; their holders come only from createHeaderHolder
        // and createFooterHolder.
        if (place[1] != KIND_HEADER && place[1] != KIND_FOOTER) {
            sections.get(place[0]).bindState(holder, place[2]);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        // The index check skips a holder whose type names a section index that is no longer in the
        // list, as can happen after clear().
        if (viewType % STRIDE >= KIND_CONTENT && viewType / STRIDE < sections.size()) {
            sections.get(viewType / STRIDE).onContentAttached(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        if (viewType % STRIDE >= KIND_CONTENT && viewType / STRIDE < sections.size()) {
            sections.get(viewType / STRIDE).onContentDetached(holder);
        }
    }
}
