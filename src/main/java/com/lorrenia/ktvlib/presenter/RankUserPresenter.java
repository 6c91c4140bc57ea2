/*
 * Loads a room's ranking list page by page for the view. showSeats requests page 1 for the room,
 * sort type and region and replaces the user list, while hideSeats requests the next page with the
 * token stored from the last response and appends it. nextCallback links the two: an empty token
 * means no more pages, and each response tells the view through setSeatOpen whether more can be
 * loaded. start must run before hideSeats, because it creates the users list that paging appends
 * to.
 */
package com.lorrenia.ktvlib.presenter;

import android.text.TextUtils;

import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.contract.SeatContract;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.PartyRankingList;

import java.util.ArrayList;

public class RankUserPresenter implements SeatContract.View2 {
    ArrayList<PartyRankingList.RankUserBean> users;
    RoomBean room;
    String sortType, region;
    private SeatContract.Presenter<PartyRankingList.RankUserBean> view;
    /**
     * Paging token from the latest response; null or empty means there is no further page.
     */
    private String nextCallback;
    /**
     * Latest non-empty description from a first-page response; seatName returns it and it stays
     * null until one arrives.
     */
    private String description;
    private boolean loaded = false;
    private io.reactivex.disposables.CompositeDisposable disposables;

    public RankUserPresenter(SeatContract.Presenter<PartyRankingList.RankUserBean> view, RoomBean room, String sortType, String region) {
        this.view = view;
        this.room = room;
        this.sortType = sortType;
        this.region = region;
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void start() {
        // While loaded is false, each start discards the earlier pages and reloads from page 1.
        if (!loaded) {
            users = new ArrayList<>();
            showSeats();
        }
    }

    @Override
    public void stop() {
        disposables.clear();
    }

    /**
     * 榜单用户数据的载入
     */
    @Override
    public void hideSeats() {
        // Without a token no request is made; the view is only told that nothing more is
        // available.
        if (TextUtils.isEmpty(nextCallback)) {
            view.setSeatOpen(false);
        } else {
            BaseObserver<PartyRankingList> subscriber = new BaseObserver<PartyRankingList>() {
                @Override
                public void onComplete() {
                    view.setSeatOpen(!TextUtils.isEmpty(nextCallback));
                }

                @Override
                public void onError(Throwable e) {
                    // After a failure the view is told more is available, and the stored token is
                    // unchanged, so the same page can be requested again.
                    view.setSeatOpen(true);
                }

                @Override
                public void onSuccess(PartyRankingList partyRankingList) {
                    // The token advances even when the page carries no users.
                    nextCallback = partyRankingList.callback;
                    // Appends the page when userList is not null.
                    if (partyRankingList.userList != null) {
                        users.addAll(partyRankingList.userList);
                    }
                    view.updateSeats(users);
                    if (!TextUtils.isEmpty(nextCallback)) {
                        view.setSeatOpen(true);
                    } else {
                        view.setSeatOpen(false);
                    }
                }
            };
            KtvHttpClient.instance.getApi().rankRoomMore(nextCallback).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
            disposables.add(subscriber.getDisposable());
        }
    }

    @Override
    public void showSeats() {
        view.lockSeat();
        BaseObserver<PartyRankingList> subscriber = new BaseObserver<PartyRankingList>() {
            @Override
            public void onComplete() {
                view.closeSeats();
                if (!TextUtils.isEmpty(nextCallback)) {
                    view.setSeatOpen(true);
                } else {
                    view.setSeatOpen(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.closeSeats();
                view.showSeatError(0, e.getMessage());
            }

            @Override
            public void onSuccess(PartyRankingList partyRankingList) {
                nextCallback = partyRankingList.callback;
                // The view is reset only when the response brings a non-empty description.
                if (!StringUtils.isEmpty(partyRankingList.description)) {
                    description = partyRankingList.description;
                    view.resetSeats();
                }
                // An empty first page leaves earlier users in place and calls openSeats instead of
                // updateSeats.
                if (partyRankingList.userList != null && !partyRankingList.userList.isEmpty()) {
                    users.clear();
                    users.addAll(partyRankingList.userList);
                    view.updateSeats(users);
                } else {
                    view.openSeats();
                }
            }
        };

        KtvHttpClient.instance.getApi().rankRoom(room.id, sortType, region, 1).compose(RxCache.passThroughTransformer()).subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    @Override
    public String seatName() {
        return description;
    }
}
