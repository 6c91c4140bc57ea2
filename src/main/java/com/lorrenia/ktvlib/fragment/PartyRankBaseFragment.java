/*
 * Shows one ranking list of room users, and subclasses choose which ranking through getRankType
 * and getRankPeriod. The fragment serves a RankUserPresenter that getPresenter builds lazily from
 * the room bean in the arguments plus those two values. onLazyLoad starts it, and list refresh,
 * load-more, the refresh area and the reason icon call into it. The contract methods lockSeat,
 * updateSeats, openSeats, setSeatOpen, closeSeats and showSeatError switch the screen between
 * loading, list, empty and error states. The rank type also picks the header image, empty text and
 * dialog title: "receive" selects the singer variant and any other value the gifter one.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.binder.PartyStarViewBinder;
import com.lorrenia.ktvlib.contract.SeatContract;
import com.lorrenia.ktvlib.event.RankTodayEmptyEvent;
import com.lorrenia.ktvlib.presenter.RankUserPresenter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter2;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeItems;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.bean.PartyRankingList;

import java.util.List;

public abstract class PartyRankBaseFragment extends BaseFragment3 implements SeatContract.Presenter {
    @BindView(R2.id.recycler_view)
    TypeRecyclerView mRecyclerView;
    @BindView(R2.id.lyt_error)
    View lytError;
    @BindView(R2.id.tv_message_2)
    TextView tvMessage2;
    @BindView(R2.id.ll_nodata_refresh)
    View mRefreshView;
    @BindView(R2.id.iv_star)
    ImageView ivStar;
    @BindView(R2.id.lyt_loading)
    STLoadingView mLoadingView;
    @BindView(R2.id.rank_reason_iv)
    ImageView ivReason;
    /**
     * Read from the "Room_bean" argument in onCreate and passed both to the item binder and to the
     * presenter, so the arguments must carry it before either is created.
     */
    RoomBean roomBean;
    /**
     * Created on first use and then reused, so the rank type and period it receives are read only
     * once.
     */
    SeatContract.View2 presenter;
    private MultiTypeAdapter adapter;
    /**
     * Holds the rank entries by type; updateSeats rebuilds it and hands the resulting list to the
     * adapter.
     */
    private MultiTypeItems<Class> items;


    /**
     * Compared case-insensitively with "receive" to choose the singer variant over the gifter one.
     */
    protected abstract String getRankType();

    /**
     * "24", in any case, selects today's ranking; any other value selects the total ranking.
     */
    protected abstract String getRankPeriod();

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(Object o) {
        setView((SeatContract.View2) o);
    }

    public void setView(SeatContract.View2 view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, or this line throws.
        roomBean = getArguments().getParcelable("Room_bean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_party_star, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here rather than in onCreateView, so the view fields are null until
        // onViewCreated runs.
        ButterKnife.bind(this, view);
        initViews();
    }

    private void initViews() {
        lytError.setBackgroundResource(R.color.st_light_white);
        if ("receive".equalsIgnoreCase(getRankType())) {
            ivStar.setImageResource(R.drawable.icon_party_top_singer_hold);
        } else {
            ivStar.setImageResource(R.drawable.icon_party_gifter_top_hold);
        }
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        items = new MultiTypeAdapter2<Class>();
        adapter = new MultiTypeAdapter();
        items.addType(PartyRankingList.RankUserBean.class);
        // The cast requires the host activity to be a BaseActivity.
        adapter.register(PartyRankingList.RankUserBean.class, new PartyStarViewBinder((BaseActivity) getActivity(), getRankType(), getRankPeriod(), roomBean));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);

        // Pull-to-refresh reloads through the presenter's showSeats, and reaching the end calls
        // its hideSeats.
        mRecyclerView.setLoadingListener(new TypeRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getPresenter().showSeats();
            }

            @Override
            public void onLoadMore() {
                getPresenter().hideSeats();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    @OnClick(R2.id.rank_reason_iv)
    public void clickReason() {
        // The dialog opens only when the presenter's seatName text is non-empty. Its title comes
        // from buildTitle; for example, type "receive" with period "24" gives the top-stars text,
        // " - ", then the today text.
        if (!TextUtils.isEmpty(getPresenter().seatName())) {
            new MaterialDialog.Builder(getActivity())
                    .title(buildTitle())
                    .content(getPresenter().seatName())
                    .show();
        }
    }

    @Override
    public void resetSeats() {
        // Only reveals the reason icon, whose click leads to clickReason.
        ivReason.setVisibility(View.VISIBLE);
    }

    @OnClick(R2.id.ll_nodata_refresh)
    public void onRefresh(View view) {
        getPresenter().showSeats();
    }

    @Override
    public void lockSeat() {
        // Enters the loading state by hiding the error layout and showing the spinner; the list's
        // visibility is left unchanged.
        lytError.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeSeats() {
        // Ends loading by hiding the spinner and stopping both the list's refresh indicator and
        // its footer.
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.stopRefreshing();
        mRecyclerView.resetFooter();
    }

    @Override
    public void setSeatOpen(boolean open) {
        mRecyclerView.resetFooter();
        // false turns off further pages and hides the list's empty view, while true only resets
        // the footer and does not turn loading more back on.
        if (!open) {
            mRecyclerView.setLoadingMoreEnabled(false);
            mRecyclerView.hideEmpty();
        }
    }

    @Override
    public void updateSeats(List seat) {
        // Returns early if setupRecyclerView has not yet created the adapter.
        if (adapter == null) {
            return;
        }
        // Clearing first makes each call replace the list instead of appending to it; a null or
        // empty list leaves the list empty but still visible.
        items.clearType(PartyRankingList.RankUserBean.class);
        if (seat != null && !seat.isEmpty()) {
            items.addItems(PartyRankingList.RankUserBean.class, seat);
        } else {
            items.clearType(PartyRankingList.RankUserBean.class);
        }
        adapter.setItems(items.getItems());
        adapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openSeats() {
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        mRefreshView.setVisibility(View.GONE);
        // The empty message follows the rank type in the same way as the header image.
        if ("receive".equalsIgnoreCase(getRankType())) {
            tvMessage2.setText(R.string.party_rank_singer_empty_message);
        } else {
            tvMessage2.setText(R.string.party_rank_gift_empty_message);
        }

        // Only an empty today ranking posts RankTodayEmptyEvent on RxBus, carrying the rank type;
        // an empty total ranking posts nothing.
        if ("24".equalsIgnoreCase(getRankPeriod())) {
            RxBus.getInstance().post(new RankTodayEmptyEvent(getRankType()));
        }
        lytError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSeatError(int code, String message) {
        // Shows the error layout with its existing text; the refresh area keeps whatever
        // visibility it already had.
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        lytError.setVisibility(View.VISIBLE);
    }

    /** The ranking loads when its tab is first seen (and again each time it is seen). */
    @Override
    public void onLazyLoad(boolean isInit) {
        getPresenter().start();
    }

    public SeatContract.View2 getPresenter() {
        // Calling this before onCreate would build the presenter with a null roomBean, and that
        // presenter would then be kept.
        if (presenter == null) {
            presenter = new RankUserPresenter(this, roomBean, getRankType(), getRankPeriod());
        }
        return presenter;
    }

    private String buildTitle() {
        StringBuilder builder = new StringBuilder();
        if ("receive".equalsIgnoreCase(getRankType())) {
            builder.append(ResourceUtils.getString(R.string.party_rank_top_stars));
        } else {
            builder.append(ResourceUtils.getString(R.string.party_rank_top_gifters));
        }
        builder.append(" - ");
        if ("24".equalsIgnoreCase(getRankPeriod())) {
            builder.append(ResourceUtils.getString(R.string.party_rank_today));
        } else {
            builder.append(ResourceUtils.getString(R.string.party_rank_total));
        }
        return builder.toString();
    }
}
