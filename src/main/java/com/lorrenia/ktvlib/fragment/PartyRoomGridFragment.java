/*
 * Reuses the PartySingleRowFragment setup but gives mRccList a two-column vertical grid. The
 * manager is set after super.onViewCreated, so this grid is the one left in place.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.quasato.ktv.bean.RoomBean;

import java.util.List;

public class PartyRoomGridFragment extends PartySingleRowFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2, RecyclerView.VERTICAL, false);
        // Rooms take one column, every other item spans the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Spans are recomputed from mAdapter's current items on each lookup; a null list
                // or a position past its end gets the full width, so items [header, room, room]
                // get spans 2, 1, 1.
                List items = mAdapter.getItems();
                if (items != null && items.size() > position && items.get(position) instanceof RoomBean) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        mRccList.setLayoutManager(layoutManager);
    }

}
