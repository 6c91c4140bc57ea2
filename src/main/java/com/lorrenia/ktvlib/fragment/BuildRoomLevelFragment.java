/*
 * Shows a room's level details: a header with room and level data above a reward list that neither
 * pages nor pull-refreshes, with separate error and loading layouts swapped in by visibility. The
 * room comes from the parcelable "room_extra" argument set by newInstance; onCreate reads it and
 * builds a RoomLevelPresenter from the room id, and results come back through loadLevel,
 * upgradeLevel and showLevel. Leaving either finishes the activity, when it was opened with
 * sub_page "level", or removes this fragment with a slide-out animation.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.RoomLevelRewardAdapter;
import com.lorrenia.ktvlib.contract.RoomLevelContract;
import com.lorrenia.ktvlib.presenter.RoomLevelPresenter;
import com.lorrenia.ktvlib.view.RoomLevelHeaderView;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.bean.RoomLevelBean;

public class BuildRoomLevelFragment extends BackHandlingFragment implements View.OnClickListener, RoomLevelContract.Presenter {

    @BindView(R.id.lyt_error)
    View lytError;

    @BindView(R.id.lyt_loading)
    STLoadingView lytLoading;

    @BindView(R.id.back_iv)
    ImageView mImgBackward;

    @BindView(R.id.search_iv)
    ImageView mImgSearch;

    @BindView(R.id.recycler_view)
    XRecyclerView mRecyclerView;

    @BindView(R.id.title_tv)
    TextView mTxtTitle;
    private RoomLevelRewardAdapter rewardAdapter;
    /**
     * Read once in onCreate; initPresenter dereferences roomExtra.room.id, so the fragment must be
     * created through newInstance with a bean whose room is set.
     */
    private RoomExtraBean roomExtra;
    private RoomLevelHeaderView headerView;
    private RoomLevelContract.View2 presenter;

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    public void onLoadingStateChanged(boolean isLoading) {
    }

    @Override
    public void setPresenter(RoomLevelContract.View2 presenter) {
        attachPresenter((RoomLevelContract.View2) presenter);
    }

    public static BuildRoomLevelFragment newInstance(RoomExtraBean roomExtraBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("room_extra", roomExtraBean);
        BuildRoomLevelFragment buildRoomLevelFragment = new BuildRoomLevelFragment();
        buildRoomLevelFragment.setArguments(bundle);
        return buildRoomLevelFragment;
    }

    @Override
    // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.roomExtra = (RoomExtraBean) arguments.getParcelable("room_extra");
        }
        // Runs after the argument is read, because the presenter is built from roomExtra.
        initPresenter();
    }

    @Override
    // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_ktv_build_room_level, viewGroup, false);
    }

    @Override
    // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Binding must come first: every annotated field used below stays null until
        // ButterKnife.bind fills it from this view.
        ButterKnife.bind(this, view);
        view.findViewById(R.id.ll_nodata_refresh).setOnClickListener(this);
        this.mImgBackward.setOnClickListener(this);
        // 4 is View.INVISIBLE, so the search icon keeps its space in the title bar but cannot be
        // seen.
        this.mImgSearch.setVisibility(4);
        this.mTxtTitle.setText(getString(R.string.party_room_level_title));
        this.headerView = new RoomLevelHeaderView(getContext());
        // The header's listener pops the fragment directly and skips goBack's sub_page check, so
        // leaving from the header keeps the activity open even when it was launched just for this
        // page.
        this.headerView.setRoomLevelHeaderListener(() -> {
            popFragment();
        });
        this.mRecyclerView.addHeaderView(this.headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // 1 is vertical orientation.
        linearLayoutManager.setOrientation(1);
        this.mRecyclerView.setLayoutManager(linearLayoutManager);
        this.rewardAdapter = new RoomLevelRewardAdapter(getContext());
        this.mRecyclerView.setAdapter(this.rewardAdapter);
        // Paging and pull-to-refresh are both off; data arrives only through showLevel, and a
        // retry comes from the ll_nodata_refresh button via refreshLevel.
        this.mRecyclerView.setLoadingMoreEnabled(false);
        this.mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    // androidx.fragment.app.Fragment
    public void onStop() {
        super.onStop();
        getPresenter().stop();
    }

    @Override
    // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
        this.lytLoading.stopLoading();
    }

    private void initPresenter() {
        this.presenter = new RoomLevelPresenter(this, this.roomExtra.room.id);
    }

    public void attachPresenter(RoomLevelContract.View2 presenter) {
    }

    @Override
    public boolean onBackPressed() {
        // Only an attached fragment consumes the back press; returning false lets the host handle
        // it.
        if (isAdded()) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.back_iv) {
            goBack();
        } else if (view.getId() == R.id.ll_nodata_refresh) {
            getPresenter().refreshLevel();
        }
    }

    private void goBack() {
        Activity activity = getActivity();
        if (activity != null) {
            // TextUtils.equals is null-safe, so a missing sub_page extra falls through to
            // popFragment.
            String stringExtra = activity.getIntent().getStringExtra("sub_page");
            if (TextUtils.equals(stringExtra, "level")) {
                activity.finish();
                return;
            }
        }
        popFragment();
    }

    /**
     * Removes this fragment from the manager that holds it: the parent's child manager when
     * nested, otherwise the activity's. Enter animation 0 means none, so only the exit slides;
     * commit is asynchronous, so the fragment is still attached when this returns.
     */
    private void popFragment() {
        FragmentTransaction transaction;
        if (getParentFragment() != null) {
            transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        } else {
            transaction = getActivity().getSupportFragmentManager().beginTransaction();
        }
        transaction.setCustomAnimations(0, R.anim.slide_right_exit);
        transaction.remove(this);
        transaction.commit();
    }

    public RoomLevelContract.View2 getPresenter() {
        return this.presenter;
    }

    @Override
    public void loadLevel() {
        // Shows the error layout and hides both the list and the loading view.
        this.mRecyclerView.setVisibility(8);
        this.lytError.setVisibility(0);
        this.lytLoading.setVisibility(8);
    }

    @Override
    public void upgradeLevel() {
        // Shows only the loading view, hiding the list and the error layout.
        this.mRecyclerView.setVisibility(8);
        this.lytError.setVisibility(8);
        this.lytLoading.setVisibility(0);
    }

    @Override
    public void showLevel(RoomLevelBean roomLevelBean) {
        // Shows the list and fills the header and reward adapter from the bean, passing moreLevel
        // and levelRewardList through unchanged.
        this.mRecyclerView.setVisibility(0);
        this.lytError.setVisibility(8);
        this.lytLoading.setVisibility(8);
        this.headerView.bind(this.roomExtra, roomLevelBean);
        this.rewardAdapter.setExpectedText(roomLevelBean.moreLevel);
        this.rewardAdapter.setRewards(roomLevelBean.levelRewardList);
    }
}
