/*
 * newInstance fills the list, the selected filter type and the dialog type before the panel is
 * shown. A null list builds the defaults. onCreateView turns the list into a horizontal row of
 * names with the selected one marked. A tap in ItemAdapter reaches onFilterSelected, which moves
 * selectedType and tells the FilterChangeListener; setFilterLevel writes the seek bar's value into
 * the entries of that type. The same list objects are edited in place, and onDestroyView hands
 * them to the BeautyFilterCallback, so levels set here carry over to any later newInstance that is
 * given that list.
 */
package com.lorrenia.livelib.beauty;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.bean.LiveFilterBean;
import com.lorrenia.quasato.general.filter.config.VideoFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's panel of picture filters at the bottom of the room: the style filters (dialog type
 * 0, whose strength the room's seek bar sets) or the beauty sets (type 1, each with the face
 * filters under it). A tap applies a filter through the listener; closing hands the list, with its
 * levels as set, back to the callback, which gives it again on the next opening.
 */
public class BeautyFilterFragment extends Fragment {

    /**
     * Set through setCallback; each call made on it here is skipped while none is set.
     */
    public interface BeautyFilterCallback {
        void onPanelClosed(List<LiveFilterBean> list, int dialogType);

        void onTabChanged(boolean isFilter);

        void onPanelShown(boolean isFilter);
    }

    /**
     * Hears each tap and each level change; filterType receives the panel's dialog type (0 style,
     * 1 beauty), not the filter's own type.
     */
    public interface FilterChangeListener {
        void onFilterChanged(LiveFilterBean filterBean, int filterType);

        void onSubFilterChanged(LiveFilterBean lastFilter, int filterType, LiveFilterBean filter);
    }

    /**
     * Shared with the callback: entries are changed in place, not copied.
     */
    private List<LiveFilterBean> filters;
    private int dialogType;
    /**
     * The filterType of the marked entry, not its index; it starts as the caller's filterMode and
     * then follows taps.
     */
    private int selectedType;
    private BeautyFilterCallback callback;
    private FilterChangeListener filterChangeListener;

    public static BeautyFilterFragment newInstance(List<LiveFilterBean> list, int filterMode, int dialogType) {
        BeautyFilterFragment fragment = new BeautyFilterFragment();
        // A list given back through onPanelClosed keeps the levels set before; only null builds
        // fresh defaults.
        fragment.filters = list != null ? list : defaultFilters(dialogType);
        fragment.selectedType = filterMode;
        fragment.dialogType = dialogType;
        return fragment;
    }

    /** The style filters, or the beauty sets with the face filters under each. */
    private static List<LiveFilterBean> defaultFilters(int dialogType) {
        List<LiveFilterBean> list = new ArrayList<>();
        // Type 0 reads the style filter ids, and any other type reads the face theme ids.
        int array = dialogType == 0 ? R.array.baserecord_video_filters_id : R.array.baserecord_video_facetheme_id;
        for (int type : ResourceUtils.getIntArray(array)) {
            // Default strength is 0.35 for style filters and 1.0 for everything else.
            LiveFilterBean bean = new LiveFilterBean(type, VideoFilterConfig.INSTANCE.getName(type), dialogType == 0 ? 0.35F : 1.0F);
            // Only type 1 gets sub filters: each set gets its own new list of face filters at 0.5,
            // so changing one set's face filter leaves the other sets alone.
            if (dialogType == 1) {
                List<LiveFilterBean> subFilters = new ArrayList<>();
                for (int sub : ResourceUtils.getIntArray(R.array.baserecord_video_facelift_id)) {
                    subFilters.add(new LiveFilterBean(sub, VideoFilterConfig.INSTANCE.getName(sub), 0.5F));
                }
                bean.subFilterList = subFilters;
            }
            list.add(bean);
        }
        return list;
    }

    public void setCallback(BeautyFilterCallback callback) {
        this.callback = callback;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        this.filterChangeListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_panel_fragment, container, false);
        ((TextView) view.findViewById(R.id.live_panel_title)).setText(dialogType == 0 ? R.string.live_filter_title : R.string.live_beauty_title);
        RecyclerView list = view.findViewById(R.id.live_panel_list);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        List<String> names = new ArrayList<>();
        // Stays -1 when no entry has selectedType, and then no row is marked; if several entries
        // share the type, the last one is marked.
        int selected = -1;
        for (int i = 0; i < filters.size(); i++) {
            names.add(filters.get(i).name);
            if (filters.get(i).filterType == selectedType) {
                selected = i;
            }
        }
        list.setAdapter(new ItemAdapter(names, selected, this::onFilterSelected));
        // Runs on every view creation, so it fires again whenever the view is rebuilt; true means
        // the style panel.
        if (callback != null) {
            callback.onPanelShown(dialogType == 0);
        }
        return view;
    }

    private void onFilterSelected(int position) {
        // Stores the type rather than the position, so setFilterLevel can find the entry by type.
        selectedType = filters.get(position).filterType;
        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged(filters.get(position), dialogType);
        }
    }

    /** The room's seek bar: the selected filter's strength, 0 to 1. */
    public void setFilterLevel(float level) {
        // Walks the whole list, so every top-level entry with the selected type gets the level and
        // a listener call; entries in subFilterList are never touched.
        for (LiveFilterBean filter : filters) {
            if (filter.filterType == selectedType) {
                filter.level = level;
                if (filterChangeListener != null) {
                    filterChangeListener.onFilterChanged(filter, dialogType);
                }
            }
        }
    }

    /** Back leaves the panel to the page, which pops it. */
    public boolean onBackPressed() {
        return false;
    }

    public void closePanel() {
        if (isAdded()) {
            // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. It pops back to the entry named
            // with this class's simple name and removes that entry too, so the panel must have
            // been added to the back stack under that name. When the fragment is not added,
            // nothing is popped.
            getFragmentManager().popBackStack(BeautyFilterFragment.class.getSimpleName(), 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fires whenever the view is destroyed, not only through closePanel. It hands over the
        // same list with the levels now set.
        if (callback != null) {
            callback.onPanelClosed(filters, dialogType);
        }
    }

    /** A row of names, the selected one marked; a tap selects. */
    public static class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        private final List<String> names;
        private final OnItemClickListener listener;
        /**
         * Row index of the marked name; kept here so a tap can recolour the rows without a new
         * adapter.
         */
        private int selected;

        public ItemAdapter(List<String> names, int selected, OnItemClickListener listener) {
            this.names = names;
            this.selected = selected;
            this.listener = listener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int padding = DensityUtils.dp2px(12);
            view.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            view.setText(names.get(position));
            view.setTextColor(position == selected ? Color.parseColor("#FFFF4081") : Color.WHITE);
            // On a tap, the old and new rows are redrawn to swap the colour before the listener
            // hears the new position. The position is read from the holder at click time, because
            // the position given at bind time can be out of date by then.
            view.setOnClickListener(v -> {
                int old = selected;
                selected = holder.getAdapterPosition();
                notifyItemChanged(old);
                notifyItemChanged(selected);
                listener.onItemClick(selected);
            });
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }
}
