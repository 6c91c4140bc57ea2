/*
 * Lists the room's active singer and queued songs in a RecyclerView. Room state is injected when
 * the host is a PartyActivity. refresh reads the singer and queue into items, the list the adapter
 * was built on, so showQueue only has to rebuild that list and notify. The row binders are given
 * this fragment. The pager adapter is held weakly, and getRoomController reaches the room page's
 * presenter through it.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.PartyPagerAdapter;
import com.lorrenia.ktvlib.binder.SingerQueueFirstViewBinder;
import com.lorrenia.ktvlib.binder.SingerQueueViewBinder;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.presenter.PartyPresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The room page's first pager page: the song being sung (with its singer) and the songs queued
 * after it, in the queue's order.
 */
public class PartySingerQueueFragment extends PartyFragment2 {

    KtvRoomState roomManager;
    public long roomId;
    /**
     * Held weakly so this page does not keep its pager adapter alive.
     */
    private WeakReference<PartyPagerAdapter> parentRef;
    private final List<Object> items = new ArrayList<>();
    private final MultiTypeAdapter adapter = new MultiTypeAdapter(items, false, false);

    public static PartySingerQueueFragment newInstance(PartyPagerAdapter parent) {
        PartySingerQueueFragment fragment = new PartySingerQueueFragment();
        fragment.parentRef = new WeakReference<>(parent);
        return fragment;
    }

    /** The room's presenter (the room page's); null once the page or its pager is gone. */
    public PartyPresenter getRoomController() {
        PartyPagerAdapter parent = parentRef != null ? parentRef.get() : null;
        // Returns null when the fragment is detached, when the pager adapter was collected, or
        // when it has no host.
        if (getActivity() == null || parent == null || parent.getHost() == null) {
            return null;
        }
        return (PartyPresenter) parent.getHost().getBasePresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_party_singer_queue, container, false);
        if (activity instanceof PartyActivity) {
            DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) activity))
                    .build().injectPartySingerQueueFragment(this);
        }
        if (roomManager != null && roomManager.getRoom() != null) {
            // Without injected state or a room, roomId stays 0.
            roomId = roomManager.getRoom().id;
        }
        // Each row's binder is picked by the item's class: a Singer uses the first-row binder and
        // each QueueItem uses the queue binder.
        adapter.register(Singer.class, new SingerQueueFirstViewBinder(activity, this));
        adapter.register(QueueItem.class, new SingerQueueViewBinder(activity, this));
        RecyclerView list = root.findViewById(R.id.rv_singer_queue);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    /** Shows the singer (when one is active) above the queued songs. */
    public void showQueue(Singer singer, List<QueueItem> queue) {
        items.clear();
        // An inactive singer gets no row, so the list starts with the queue; an active singer and
        // three queued songs give four rows, singer first.
        if (Singer.isSingerActive(singer)) {
            items.add(singer);
        }
        // A null queue leaves only the singer row, or no rows at all.
        if (queue != null) {
            items.addAll(queue);
        }
        adapter.notifyDataSetChanged();
    }

    /** Shows the queue that the room's state holds. */
    public void refresh() {
        // Before injection, or outside a PartyActivity, there is no state and the list stays as it
        // was.
        if (roomManager != null) {
            showQueue(roomManager.getSinger(), roomManager.getQueueItems());
        }
    }
}
