/*
 * Loads the current user's room history from the server into a RecyclerView whose adapter shares
 * the rooms list. The content container switches between loading, empty, error and content states
 * as the request goes. A tap on a room opens it, unless the host is a HistoryActivity started with
 * type 2. In that case createRoomDialog asks whether to return the room to the caller as a result.
 * The request starts when the view is created.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lorrenia.common.view.ContentContainer;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.HistoryActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.RoomFeedBinder;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomListBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rooms that the user was in lately (the room history), one a row, newest first; a room opens
 * as the room cards open it, or, in the history picked for a chat (HistoryActivity's type 2), is
 * offered to the chat.
 */
public class PartySingleRowFragment extends BaseFragment3 implements OnItemClickListener {

    protected TypeRecyclerView mRccList;
    protected MultiTypeAdapter mAdapter = new MultiTypeAdapter(false, false);
    private ContentContainer contentContainer;
    private final List<Object> rooms = new ArrayList<>();

    /**
     * Asks whether to hand the room to the page that asked for a room (the chat); yes ends the
     * history page with the room ("ktv_room_bean").
     */
    public static AlertDialog createRoomDialog(Activity activity, RoomBean room) {
        return DialogUtils.createDialog(activity, null,
                ResourceUtils.getString(R.string.party_history_share_room, room.name),
                ResourceUtils.getString(R.string.txt_confirm), (dialog, which) -> {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("ktv_room_bean", room));
                    activity.finish();
                },
                ResourceUtils.getString(R.string.cancle), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_lobby_user_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentContainer = view.findViewById(R.id.content_container);
        mRccList = view.findViewById(R.id.rcc_list);
        mAdapter.register(RoomBean.class, new RoomFeedBinder(getContext(), this));
        // The adapter reads rooms directly, so loadRooms only changes that list and notifies.
        mAdapter.setItems(rooms);
        mRccList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRccList.setAdapter(mAdapter);
        loadRooms();
    }

    private void loadRooms() {
        contentContainer.showLoading();
        // The current user id is read as text and turned into a number for the request.
        long userId = StringUtils.toLong(UserManager.INSTANCE.getCurrentUserId());
        ApiSubscriber<RoomListBean> subscriber = new ApiSubscriber<RoomListBean>() {
            @Override
            public void onData(RoomListBean data) {
                // Each answer replaces the whole list; a null room list counts as empty and shows
                // the empty state.
                rooms.clear();
                if (data.rooms != null) {
                    rooms.addAll(data.rooms);
                }
                mAdapter.notifyDataSetChanged();
                if (rooms.isEmpty()) {
                    contentContainer.showEmpty(null);
                } else {
                    contentContainer.showContent();
                }
            }

            @Override
            public void showError(int errorCode, String error) {
                // The server's message is shown as it is; the error code is not used.
                contentContainer.showError(error);
            }

            @Override
            public void onNetworkError() {
                contentContainer.showNetworkError(ResourceUtils.getString(R.string.network_error));
            }

            @Override
            public void onFinish() {
            }
        };
        KtvHttpClient.instance.getApi().getKtvRoomHistory(userId)
                .compose(RxCache.passThroughTransformer())
                .subscribe(subscriber);
        // The subscription is added to the base fragment's disposables.
        addDisposable(subscriber.getDisposable());
    }

    @Override
    public void onItemClick(View view, Object item, Object... payloads) {
        // Only RoomBean rows respond, and only while the fragment has an activity.
        if (!(item instanceof RoomBean) || getActivity() == null) {
            return;
        }
        Activity activity = getActivity();
        // The "type" extra defaults to -1, so any host other than a type 2 HistoryActivity opens
        // the room.
        if (activity instanceof HistoryActivity && activity.getIntent().getIntExtra("type", -1) == 2) {
            createRoomDialog(activity, (RoomBean) item).show();
        } else {
            // The log record carries this page's name and source name.
            ActivityJumpUtil.jumpToKtvRoomLegacy(activity, (RoomBean) item, LogRecordBean.obtain(getPageName(), getSourceName()));
        }
    }
}
