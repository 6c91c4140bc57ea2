/*
 * Shows a room's song list in a pull-to-refresh list, and lets room editors select songs to remove
 * or open a screen to add more. onCreate reads the room from the arguments, and the
 * SongLibraryPresenter is built the first time it is needed. Refresh, load-more and remove actions
 * go to the presenter, and results come back through showSongs, showLoading, hideLoading,
 * onLoadFinished and refresh. A local copy of the songs on screen is kept in step with the
 * adapter, so each new list can be diffed against the last one. Selection state is held in the
 * adapter, and the toggle label and the remove confirmation both read it.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.adapter.SongAdapter;
import com.lorrenia.ktvlib.contract.SongContract;
import com.lorrenia.ktvlib.helper.SongEditNavigator;
import com.lorrenia.ktvlib.presenter.SongLibraryPresenter;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;
import com.lorrenia.quasato.general.bean.SongBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;

import java.util.ArrayList;
import java.util.List;

public class BuildJukeboxFragment extends BackHandlingFragment implements
        SongContract.Presenter, XRecyclerView.LoadingListener, OnItemClickListener {

    @BindView(R.id.back_iv)
    ImageView mImgBackward;
    @BindView(R.id.search_iv)
    ImageView mImgSearch;
    @BindView(R.id.right_tv)
    TextView mTxtRight;
    @BindView(R.id.title_tv)
    TextView mTxtTitle;
    @BindView(R.id.lyt_error)
    View mLytError;
    @BindView(R.id.lyt_empty)
    View mLytEmpty;
    @BindView(R.id.lyt_toggle)
    View mLytToggle;
    @BindView(R.id.txt_toggle)
    TextView mTxtToggle;
    @BindView(R.id.lyt_content)
    View mLytContent;
    @BindView(R.id.rcc_list)
    XRecyclerView mRccList;
    @BindView(R.id.imb_append)
    ImageView mImbAppend;
    @BindView(R.id.btn_remove)
    TextView mBtnRemove;

    private RoomExtraBean roomExtra;
    /**
     * Copy of the list last passed to showSongs. It is the old side of each diff, and it is the
     * source for select-all and for the ids sent when appending.
     */
    List<SongBean> songs = new ArrayList<>();
    SongAdapter songAdapter;

    private SongContract.View2 presenter;
    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(SongContract.View2 o) {
        attachPresenter((SongContract.View2) o);
    }

    /**
     * The room extra is stored under the same key that onCreate reads back.
     */
    public static BuildJukeboxFragment newInstance(RoomExtraBean roomExtraBean) {
        Bundle args = new Bundle();
        args.putParcelable("ktv_room_extra_bean", roomExtraBean);
        BuildJukeboxFragment fragment = new BuildJukeboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the presenter from roomExtra.room the first time it is called. It must not run before
     * onCreate has read the arguments, or roomExtra is still null.
     */
    public SongContract.View2 getPresenter(){
        if (presenter == null){
            presenter = new SongLibraryPresenter(this, roomExtra.room);
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        roomExtra = getArguments().getParcelable("ktv_room_extra_bean");
        // The adapter is created once per fragment instance, not per view, so it keeps its songs
        // and selection if the view is inflated again.
        songAdapter = new SongAdapter(getContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_build_jukebox, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Editors see a different title from other viewers. The same canEditBasic flag also
        // decides whether the edit and append controls are shown.
        mTxtTitle.setText(roomExtra.canEditBasic ? R.string.party_room_songs_title : R.string.party_room_info_songlist);

        // INVISIBLE rather than GONE, so the search icon still takes up its space in the title
        // bar.
        mImgSearch.setVisibility(View.INVISIBLE);
        // Only the label is set here. showSongs makes it visible for editors, and showLoading
        // hides it.
        mTxtRight.setText(R.string.album_edit);

        mRccList.setLoadingListener(this);
        mRccList.setAdapter(songAdapter);

        mImbAppend.setVisibility(roomExtra.canEditBasic ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStop() {
        // The presenter is stopped before the base class stops. Calling getPresenter here creates
        // a presenter if none exists yet.
        getPresenter().stop();
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        if(isAdded()) {
            popBack();
            return true;
        }
        return false;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onLoadFinished(boolean hasMore) {
        // Both the refresh indicator and the load-more indicator are ended whatever hasMore says,
        // so this one callback closes whichever of the two was running.
        mRccList.refreshComplete();
        mRccList.loadMoreComplete();
    }

    @Override
    public void refresh() {
        // A presenter refresh leaves selection mode, which resets the right label, the toggle row
        // and the remove button.
        setEditMode(false);
    }

    @Override
    public void showSongs(final List<SongBean> songList) {
        mLytError.setVisibility(View.INVISIBLE);
        mLytContent.setVisibility(View.VISIBLE);
        mRccList.setVisibility(View.VISIBLE);
        mLytEmpty.setVisibility(View.INVISIBLE);

        // The callback reads the old songs copy, so the diff must be computed before that copy is
        // refilled below. Items match by id, and contents always count as equal, so only inserts
        // and removals are dispatched, never item updates. Moves are not detected (false).
        // Example: old ids a,b,c and new ids a,c,d give a removal at position 1 and an insertion
        // after c.
        DiffUtil
                .calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return songs.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return songList.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        return TextUtils.equals(songs.get(oldItemPosition).id, songList.get(newItemPosition).id);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        return true;
                    }
                }, false)
                .dispatchUpdatesTo(songAdapter);

        songAdapter.setSongs(songList);
        // The local copy now matches what the adapter shows and becomes the old list for the next
        // diff.
        songs.clear();
        songs.addAll(songList);

        // Only editors get the edit control back once songs arrive; showLoading hides it for
        // everyone.
        if (roomExtra.canEditBasic) {
            mTxtRight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        mLytError.setVisibility(View.INVISIBLE);
        mLytContent.setVisibility(View.VISIBLE);
        // While loading, the list is hidden and the empty layout takes its place inside the
        // content area.
        mRccList.setVisibility(View.INVISIBLE);
        mLytEmpty.setVisibility(View.VISIBLE);
        mTxtRight.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        // Shows the error layout and hides the whole content area, including both the list and the
        // empty layout.
        mLytError.setVisibility(View.VISIBLE);
        mLytContent.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.back_iv)
    public void clickBack(View view) {
        popBack();
    }

    @OnClick(R.id.right_tv)
    public void clickRight(View view) {
        // Flips selection mode. setEditMode refuses to enter it when the adapter has no songs.
        setEditMode(!songAdapter.isSelectionMode());
    }

    @OnClick(R.id.lyt_toggle)
    public void clickToggle(View view) {
        // Any existing selection, even a single song, makes the toggle clear everything; only an
        // empty selection selects all. Example: with 2 of 5 songs selected, one tap leaves 0 and a
        // second tap selects all 5.
        if (songAdapter.getSelectedSongs().size() > 0) {
            songAdapter.getSelectedSongs().clear();
        } else {
            songAdapter.getSelectedSongs().addAll(songs);
        }

        // The selection list is changed directly, so the adapter has to be told to redraw every
        // row.
        songAdapter.notifyDataSetChanged();
        updateToggleText();
    }

    @OnClick(R.id.ll_nodata_refresh)
    public void clickRefresh (View view) {
        // Does the same as pull-to-refresh: it calls the presenter's clearSongs.
        getPresenter().clearSongs();
    }

    @OnClick(R.id.imb_append)
    public void clickAppend(View view) {
        // Collects the id of every listed song, in list order, and opens the song editor for this
        // room with those ids.
        ArrayList<String> ids = new ArrayList<>();
        for (SongBean songBean : songs) {
            ids.add(songBean.id);
        }
        RoomEditSongBean editSongBean = new RoomEditSongBean(roomExtra.room.id, ids);
        SongEditNavigator.openEditSongs(getActivity(), editSongBean);
    }

    @OnClick(R.id.btn_remove)
    public void clickRemove(View view) {
        // With nothing selected, the tap does nothing; otherwise removal waits for the user to
        // confirm.
        if (songAdapter.getSelectedSongs().size() > 0) {
            confirmRemove();
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().clearSongs();
    }

    @Override
    public void onLoadMore() {
        // Loading more is forwarded to the presenter's onSubmit.
        getPresenter().onSubmit();
    }

    @Override
    public void onItemClick(View view, Object o, Object... objects) {
        // An item click only refreshes the toggle label, so it matches the adapter's current
        // selection count.
        updateToggleText();
    }

    private void updateToggleText() {
        mTxtToggle.setText(songAdapter.getSelectedSongs().size() > 0 ? R.string.unselect_all : R.string.select_all);
    }

    private void setEditMode(boolean editMode) {
        // Entering edit mode needs at least one song in the adapter. Leaving it is always allowed.
        if (editMode && songAdapter.getSongs().size() <= 0) return;

        songAdapter.setSelectionMode(editMode);
        mTxtRight.setText(editMode ? R.string.CANCEL : R.string.album_edit);

        mLytToggle.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Append and remove swap places: append shows outside edit mode (to editors, as in
        // onViewCreated), remove inside it.
        mImbAppend.setVisibility(editMode ? View.GONE : roomExtra.canEditBasic ? View.VISIBLE : View.INVISIBLE);
        mBtnRemove.setVisibility(editMode ? View.VISIBLE : View.GONE);

        updateToggleText();
    }

    private void confirmRemove() {
        Context context = getContext();
        AlertDialog dialog = DialogUtils.createConfirmDialog(context, null, getString(R.string.party_myroom_songs_delete_confirm),
                getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The adapter's own selected list is passed to the presenter as the set of
                        // songs to remove.
                        getPresenter().showSelected(songAdapter.getSelectedSongs());
                    }
                }, getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null);

        // The dialog is shown only if the helper returned one and the context has not been
        // destroyed.
        if (dialog != null && !ActivityHelper.isContextDestroyed(context)) {
            dialog.show();
        }
    }

    private void popBack() {
        // When this fragment is nested, it is removed through the parent's child fragment manager;
        // otherwise it goes through the activity's manager.
        FragmentTransaction transaction = getParentFragment() != null
                ? getParentFragment().getChildFragmentManager().beginTransaction()
                : getActivity().getSupportFragmentManager().beginTransaction();
        // There is no enter animation; slide_right_exit plays as this fragment leaves.
        transaction.setCustomAnimations(0, R.anim.slide_right_exit);
        transaction.remove(this);
        transaction.commit();
    }

    public void attachPresenter(SongContract.View2 presenter) {
    }
}
