/*
 * A right-side popup that lists recommended live rooms in a vertical RecyclerView. The caller
 * stores a list with setLiveList and calls togglePopup with an anchor view. Showing the popup
 * pushes the stored list into the adapter. Dismissing it drops the adapter and detaches the list
 * view, and the next show rebuilds them from the retained content view.
 */
package com.lorrenia.livelib.room.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.adapter.LiveRecommendAdapter;
import com.lorrenia.quasato.live.model.LiveModel;

import java.util.List;

public class LiveRecommendPopup extends PopupWindow {

    private String TAG = "LiveRecommendPopWindow";
    private View contentView;
    private RecyclerView listView;
    private LiveRecommendAdapter adapter;
    private List<LiveModel> liveList;

    public LiveRecommendPopup(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.live_room_recommend_popup, null);
        listView = contentView.findViewById(R.id.live_list);
        adapter = new LiveRecommendAdapter(context);
        listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        listView.setAdapter(adapter);
        this.setContentView(contentView);
        // Wrap-content width with match-parent height makes the popup a full-height strip sized to
        // its rows.
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable plus outside-touchable lets a touch outside the popup dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        this.setAnimationStyle(R.style.AnimationPage);
        Logger2.log(TAG, "LiveRecommendPopWindow");
    }

    public void setLiveList(List<LiveModel> liveList) {
        // Only stores the reference, and the adapter receives it on the next show. A list set
        // while the popup is open is not displayed until the popup is reopened.
        this.liveList = liveList;
    }

    public void togglePopup(View view) {
        if (!this.isShowing()) {
            // After dismiss has cleared listView, this finds the same RecyclerView again in the
            // kept content view. Its layout manager from the constructor is still attached, so
            // only a new adapter is needed.
            if (listView == null) {
                listView = contentView.findViewById(R.id.live_list);
                adapter = new LiveRecommendAdapter((Activity) contentView.getContext());
                listView.setAdapter(adapter);
            }
            this.showAtLocation(view, Gravity.RIGHT, 0, 0);
            refreshAdapter();
            Logger2.log(TAG, "showPopupWindow LiveRecommendPopWindow");
        } else {
            this.dismiss();
        }
    }

    private void refreshAdapter() {
        // Skips the update when no list has been set yet, leaving the adapter empty.
        if (adapter != null && liveList != null) {
            adapter.setData(liveList);
        }
    }

    @Override
    public void dismiss() {
        // Releases the adapter and detaches the list. togglePopup attaches a new adapter on the
        // next show.
        super.dismiss();
        adapter = null;
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
    }
}
