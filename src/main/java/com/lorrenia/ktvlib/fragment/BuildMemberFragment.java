/*
 * Shows a list of room members under a given title, with an optional title bar and an empty-state
 * message, and opens a user card when a member is tapped. The title, room, member list and
 * title-bar flag all come from the arguments. The member list feeds a multi-type adapter that
 * draws each RoomUserModel with a UserBinder. When a member-role change is posted on the RxBus,
 * the matching entry in that list is replaced and the adapter is redrawn. The fragment also
 * answers the user card's questions about the current user's role in the room and about the room's
 * id, level and mode.
 */
package com.lorrenia.ktvlib.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.binder.UserBinder;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.user.UserManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class BuildMemberFragment extends BackHandlingFragment implements UserInfoAdvanceFragment.UserCardCallback, OnItemClickListener {

    @BindView(R.id.title_bar)
    View titleBar;

    @BindView(R.id.back_iv)
    ImageView mImgBackward;
    @BindView(R.id.search_iv)
    ImageView mImgSearch;
    @BindView(R.id.title_tv)
    TextView mTxtTitle;
    @BindView(R.id.rcc_list)
    TypeRecyclerView mRccList;
    @BindView(R.id.layout_empty)
    protected View emptyView;
    @BindView(R.id.ll_nodata_refresh)
    protected View llNodataRefresh;
    @BindView(R.id.tv_message_2)
    protected TextView tvmessage2;

    private RoomExtraBean roomExtra;
    /**
     * Filled from the arguments. Role-change events replace entries in it before the adapter is
     * redrawn.
     */
    private List<RoomBean.RoomUserModel> users;

    MultiTypeAdapter userAdapter = new MultiTypeAdapter();
    private String title;
    private boolean showTitle;

    public static BuildMemberFragment newInstance(String title, RoomExtraBean roomExtraBean, List<RoomBean.RoomUserModel> users) {
        // This overload always shows the title bar.
        return newInstance(title, roomExtraBean, users, true);
    }

    public static BuildMemberFragment newInstance(String title, RoomExtraBean roomExtraBean, List<RoomBean.RoomUserModel> users, boolean showTitle) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putParcelable("room_extra", roomExtraBean);
        // The users are copied into an ArrayList because putParcelableArrayList only accepts an
        // ArrayList.
        args.putParcelableArrayList("users", new ArrayList<>(users));
        args.putBoolean("key_show_title", showTitle);
        BuildMemberFragment fragment = new BuildMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeUserUpdates();
        Bundle arguments = getArguments();
        // Without arguments, every field keeps its default: users and title stay null, and
        // showTitle stays false.
        if (arguments != null) {
            title = arguments.getString("title");
            roomExtra = arguments.getParcelable("room_extra");
            users = arguments.getParcelableArrayList("users");
            showTitle = arguments.getBoolean("key_show_title", true);
        }
        // Each RoomUserModel item is drawn by a UserBinder, which gets this fragment as its click
        // listener.
        userAdapter.register(RoomBean.RoomUserModel.class, new UserBinder(getContext(), this));
        userAdapter.setItems(users);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_build_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        if (showTitle){
            titleBar.setVisibility(View.VISIBLE);
        }else {
            titleBar.setVisibility(View.GONE);
        }

        mImgSearch.setVisibility(View.INVISIBLE);
        mTxtTitle.setText(title);

        mRccList.setAdapter(userAdapter);
        mRccList.setPullRefreshEnabled(false);
        mRccList.setLoadingMoreEnabled(false);
        // The list's built-in empty view is hidden; this fragment shows its own empty layout below
        // instead.
        mRccList.hideEmpty();

        // The empty state appears only when the list is non-null and empty; with null users
        // nothing here changes. The refresh control is hidden because pull-to-refresh and
        // load-more are turned off above.
        if (users != null && users.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            llNodataRefresh.setVisibility(View.INVISIBLE);
            mRccList.setVisibility(View.INVISIBLE);
            // The second message line is chosen by matching the title against three known title
            // strings. Any other title keeps the layout's default text.
            if (getString(R.string.party_room_info_founder_co_owner).equals(title)) {
                tvmessage2.setText(R.string.party_room_info_founder_co_owner_empty_des);
            } else if (getString(R.string.party_room_info_admin).equals(title)) {
                tvmessage2.setText(R.string.party_room_info_admin_empty_des);
            } else if (getString(R.string.party_room_info_contractsinger).equals(title)) {
                tvmessage2.setText(R.string.party_room_info_contractsinger_empty_des);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (isAdded()) {
            popBack();
            return true;
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @OnClick(R.id.back_iv)
    public void onClickBack(View view) {
        popBack();
    }

    @Override
    public void onItemClick(View view, Object o, Object... objects) {
        if (o instanceof RoomBean.RoomUserModel) {
            // The hosting context must implement LogSource, or this cast throws. Its page name is
            // passed to the user card along with the fixed source name roominfo.
            LogSource logSource = (LogSource) getContext();
            UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(), this, (RoomBean.RoomUserModel) o, logSource.getPageName(), "roominfo");
        }
    }

    @Override
    public void kickUser(String userId) {

    }

    @Override
    public boolean isHost() {
        // The creator id is converted to a string so it can be compared with the current user id.
        return TextUtils.equals(UserManager.UserManager.getCurrentUserId(), String.valueOf(roomExtra.room.creatorId));
    }

    @Override
    public boolean isOwner() {
        final List<RoomBean.RoomUserModel> coOwners = roomExtra.room.getCoOwners();
        // contains relies on RoomUserModel equality with the current user object. A null co-owner
        // list counts as not an owner.
        return coOwners != null && coOwners.contains(UserManager.UserManager.getCurrentUser());
    }

    @Override
    public boolean isAdmin() {
        final List<RoomBean.RoomUserModel> coHosts = roomExtra.room.getAdmins();
        // The same check as isOwner, against the admin list.
        return coHosts != null && coHosts.contains(UserManager.UserManager.getCurrentUser());
    }

    @Override
    public long getRoomId() {
        return roomExtra.room.id;
    }

    @Override
    public long getHostStatus() {
        // The room's level is returned as the host status.
        return roomExtra.room.level;
    }

    @Override
    public int getMultiChatPermission() {
        // The room mode is returned as the multi-chat permission.
        return roomExtra.room.roomMode;
    }

    private void subscribeUserUpdates() {
        // The subscription is handed to addDisposable rather than stored in this class.
        addDisposable(RxBus.getInstance().toObservable(MemberRoleChangedEvent.class)
                .subscribe(new Consumer<MemberRoleChangedEvent>() {
                    @Override
                    public void accept(MemberRoleChangedEvent event) throws Exception {
                        // Replace the changed user in the list and redraw it
                        RoomBean.RoomUserModel userBean = event.getUserBean();
                        // indexOf uses RoomUserModel equality, so the event's new object finds the
                        // old entry it matches. A user not in this list is skipped, but the
                        // adapter is redrawn anyway.
                        int i = users.indexOf(userBean);
                        if (i >= 0) {
                            users.set(i, userBean);
                        }
                        userAdapter.notifyDataSetChanged();
                    }
                }));
    }

    private void popBack() {
        // Removed through the parent's child manager when nested, otherwise through the activity's
        // manager, with only an exit animation.
        FragmentTransaction transaction = getParentFragment() != null
                ? getParentFragment().getChildFragmentManager().beginTransaction()
                : getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.slide_right_exit);
        transaction.remove(BuildMemberFragment.this);
        transaction.commit();
    }
}
