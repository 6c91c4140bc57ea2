/*
 * Fetches the room user list through BaseRoomRequest, keys it by uid, sorts it by score and hands
 * a copy to one UserListListener. Fetches run as handler messages on the main looper. Each
 * response or failure schedules the next fetch after the current interval, and a generation
 * counter stops a superseded fetch from starting a second poll chain. requestRefresh starts or
 * restarts the cycle, and clear cancels any queued fetch.
 */
package com.lorrenia.quasato.online.smgateway;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.response.RoomUsersRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Polls the room user list on the main looper. Message what 1 means fetch, and the outcome of
 * the latest fetch schedules the next poll.
 */
public class RoomUserListManager {
    private static final String TAG = RoomUserListManager.class.getSimpleName();

    private Handler handler;
    private BaseRoomRequest dataSource;
    private int userCount;
    private int roomType;
    /**
     * Delay in milliseconds before the next poll. It starts at 3000 and is replaced by each
     * successful response, so a failure before any success retries after 3 seconds.
     */
    private long refreshInterval = 3000L;
    /**
     * Incremented by each fetch; a callback schedules the next poll only if no newer fetch has
     * started since. Example: fetch 1 is in flight when requestRefresh runs fetch 2. Fetch 1's
     * reply still updates the list, but it sees 1 != 2 and schedules nothing, so only fetch 2's
     * chain continues.
     */
    private volatile int fetchGeneration;
    private UserListListener listener;
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Scratch list used only while sorting, and emptied again at the end of each sort.
     */
    private List<UserInfo> pendingUsers = new LinkedList<>();
    /**
     * Rebuilt on every response, so users missing from the latest reply drop out. A uid listed
     * twice keeps its last entry.
     */
    private HashMap<Long, UserInfo> usersById = new HashMap<>();

    public RoomUserListManager(int roomType) {
        this.roomType = roomType;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    fetchUsers();
                }
            }
        };
    }

    /**
     * Drops any queued fetch before posting an immediate one, so at most one fetch message is
     * waiting.
     */
    public void requestRefresh() {
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    public void clear() {
        handler.removeMessages(1);
        users.clear();
        usersById.clear();
    }

    public void setDataSource(BaseRoomRequest dataSource) {
        this.dataSource = dataSource;
    }

    private void fetchUsers() {
        final int generation = ++fetchGeneration;
        dataSource.getRoomUsers(new TypedResponseHandler<RoomUsersRes>() {
            @Override
            public void onResponse(RoomUsersRes res) {
                usersById.clear();
                userCount = (int) res.count;
                refreshInterval = res.reflushTime;
                if (!res.userList.isEmpty()) {
                    for (UserInfo u : res.userList) {
                        usersById.put(u.uid, u);
                    }
                }
                sortUsers();
                if (listener != null)
                    listener.onUsersUpdateComplete((List<UserInfo>) ((ArrayList<UserInfo>) users).clone(), (int) res.count, res.starlight);
                if (generation == fetchGeneration)
                    handler.sendEmptyMessageDelayed(1, refreshInterval);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (generation == fetchGeneration)
                    handler.sendEmptyMessageDelayed(1, refreshInterval);
            }
        });
    }

    /**
     * Orders by score, highest first: scores 5, 9, 7 become 9, 7, 5. Collections.sort is stable,
     * so equal scores keep the order of the map's values.
     */
    private void sortUsers() {
        long startTime;
        Logger2.log("SortUserList", "start");
        synchronized (this) {
            startTime = System.currentTimeMillis();
            pendingUsers.addAll(usersById.values());
            Collections.sort(pendingUsers, comparator);
            users.clear();
            users.addAll(pendingUsers);
            pendingUsers.clear();
        }
        AppLogger.log(TAG, "sortUserList size: %d", users.size());
        Logger2.log("SortUserList", "end use time: " + (System.currentTimeMillis() - startTime));

    }

    private Comparator<UserInfo> comparator = (o1, o2) -> {
        return compareByScore(o1, o2);
    };

    /**
     * Returns 1 when o2 scores higher, which puts higher scores first.
     */
    private static int compareByScore(UserInfo o1, UserInfo o2) {
        if (o2.score > o1.score) {
            return 1;
        }
        if (o2.score < o1.score) {
            return -1;
        }
        return 0;
    }

    public void setListener(UserListListener listener) {
        this.listener = listener;
    }

    public interface UserListListener {

        void onUsersUpdateComplete(List<UserInfo> users, int count, long starlight);
    }

}
