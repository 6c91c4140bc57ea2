/*
 * Loads the top-rooms ranking and turns it into a flat item list for the view: a rules header, a
 * head block with up to the first three rooms, then the remaining rooms one item each. The
 * response goes through a cache-then-network transformer keyed "party_tab_ranking_room". view,
 * disposables and getMode come from BasePartyPresenter; errors call retry or refresh only when
 * getMode() is false. onStateChanged(true) starts the load.
 */
package com.lorrenia.ktvlib.presenter;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.LoaderContract;
import com.lorrenia.quasato.ktv.bean.PartyRankingHeadBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean;
import com.lorrenia.quasato.ktv.network.KtvHttpClient;
import com.lorrenia.quasato.online.bean.PartyRankingList;

import java.util.ArrayList;
import java.util.List;

public class TopRoomRankPresenter extends BasePartyPresenter {

    public TopRoomRankPresenter(LoaderContract.Presenter view) {
        super(view);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void showContent() {
        ApiSubscriber<PartyRankTopRoomBean> subscriber = new ApiSubscriber<PartyRankTopRoomBean>() {
            @Override
            public void onData(PartyRankTopRoomBean partyRankTopRoomBean) {
                List<PartyRankTopRoomBean.RoomData> roomBeans = partyRankTopRoomBean.getRoomData();
                // A null or empty room list clears the view's items instead of showing a header
                // with no rooms.
                if (roomBeans != null && roomBeans.size() > 0) {
                    List<Object> items = new ArrayList<>();
                    PartyRankingList.RankAboutBean lifetimeHeader = new PartyRankingList.RankAboutBean();
                    lifetimeHeader.guideStr = ResourceUtils.getString(R.string.party_ranking_receive_gift_rule_tip);
                    lifetimeHeader.title = ResourceUtils.getString(R.string.party_tab_rank_top_rooms);
                    lifetimeHeader.content = ResourceUtils.getString(R.string.party_ranking_room_guide_rule_content);
                    lifetimeHeader.page = "ranking:toproooms";
                    items.add(lifetimeHeader);

                    // Example: five rooms give [header, head(rooms 0 to 2), room 3, room 4];
                    // exactly three rooms take the else branch and give [header, head(all three)].
                    if (roomBeans.size() > 3) {
                        PartyRankingHeadBean top3 = new PartyRankingHeadBean();
                        // subList returns views backed by roomBeans, so the head block and the
                        // items share that list's elements.
                        List<PartyRankTopRoomBean.RoomData> topRooms = roomBeans.subList(0, 3);
                        List<PartyRankTopRoomBean.RoomData> leftRooms = roomBeans.subList(3, roomBeans.size());
                        top3.datas = topRooms;
                        items.add(top3);
                        items.addAll(leftRooms);
                    } else {
                        PartyRankingHeadBean top3 = new PartyRankingHeadBean();
                        top3.datas = roomBeans;
                        items.add(top3);
                    }
                    view.showItems(items);
                } else {
                    view.clearItems();
                }
            }

            @Override
            public void onFinish() {
                view.setLoading(false);
            }

            @Override
            public void showError(int errorCode, String error) {
                // Server errors call retry() only when getMode() is false; otherwise nothing is
                // shown.
                if (!getMode()) {
                    view.retry();
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors call refresh() under the same getMode() condition.
                if (!getMode()) {
                    view.refresh();
                }
            }
        };

        // The TypeToken lets the cache transformer deserialize the cached copy back into a
        // PartyRankTopRoomBean.
        KtvHttpClient.instance.getApi().getPartyRankingTopRoom().compose(RxCache.passThroughTransformer()).compose(RxCache.<PartyRankTopRoomBean>cacheThenNetworkTransformer(
                "party_tab_ranking_room", new com.google.gson.reflect.TypeToken<PartyRankTopRoomBean>() {
                }.getType())).subscribe(subscriber);
        disposables.add(subscriber.getDisposable());
    }

    @Override
    public void onStateChanged(boolean show) {
        // view.load() runs before the request starts; a false state does nothing.
        if (show) {
            view.load();
            showContent();
        }
    }
}
