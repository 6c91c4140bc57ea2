/*
 * Shows a room's photo album in a three-column grid and lets users with edit rights select photos
 * for the presenter or add one by taking or picking an image and cropping it square. A
 * RoomExtraBean read from the arguments decides whether editing is allowed and which room the
 * lazily created RoomAlbumPresenter serves. showPhotos refills the shared photos list that the
 * span lookup and album browser also read. Changes set dirty, and onStop then posts a
 * RoomInfoChangedEvent once. Back presses close the browser, then leave edit mode, then remove the
 * fragment.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.theartofdev.edmodo.cropper.CropImage;
import com.lorrenia.common.view.dialog.ActionDialog;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.adapter.AlbumAdapter;
import com.lorrenia.ktvlib.contract.UserAlbumContract;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.presenter.RoomAlbumPresenter;
import com.lorrenia.quasato.general.album.AlbumBrowserConfig;
import com.lorrenia.quasato.general.album.base.AlbumBrowserFragment;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.publish.ClipImageActivity;
import com.lorrenia.quasato.general.view.recyclerview.OnItemClickListener;
import com.lorrenia.quasato.general.view.recyclerview.SpacingItemDecoration;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;

import java.util.ArrayList;
import java.util.List;

public class BuildAlbumFragment extends BackHandlingFragment implements
    UserAlbumContract.Presenter, XRecyclerView.LoadingListener,
    OnItemClickListener {

  @BindView(R2.id.back_iv) ImageView mImgBackward;
  @BindView(R2.id.search_iv) ImageView mImgSearch;
  @BindView(R2.id.right_tv) TextView mTxtRight;
  @BindView(R2.id.title_tv) TextView mTxtTitle;
  @BindView(R2.id.rcc_list) XRecyclerView mRccList;
  AlbumAdapter adapter;

  /**
   * The adapter, the span lookup and the album browser all read this list, and showPhotos refills
   * it in place, so they always see the current photos.
   */
  List<UserAlbum.UserAlbumPhoto> photos = new ArrayList<>();
  AlbumBrowserFragment albumBrowser;

  private UserAlbumContract.View2 presenter;
  private RoomExtraBean roomExtra;
  /**
   * Set when photos are selected or a cropped photo is added; onStop clears it after posting the
   * change event.
   */
  private boolean dirty;
  /**
   * The path returned by the take-photo call, read back by the result case that crops from
   * coverPath.
   */
  private String coverPath;


  @Override public BasePresenter getBasePresenter() {
    return getPresenter();
  }

  @Override public void setPresenter(UserAlbumContract.View2 presenter) {
    attachPresenter((UserAlbumContract.View2) presenter);
  }

  /**
   * Use this factory: onCreate reads roomExtra back under the same key and needs it to build the
   * adapter and the presenter.
   */
  public static BuildAlbumFragment newInstance(RoomExtraBean roomExtra) {
    Bundle args = new Bundle();
    args.putParcelable("ktv_room_extra_bean", roomExtra);
    BuildAlbumFragment buildAlbumFragment = new BuildAlbumFragment();
    buildAlbumFragment.setArguments(args);
    return buildAlbumFragment;
  }

  public UserAlbumContract.View2 getPresenter() {
    // The presenter is created on first use with roomExtra's room, so this must not run before
    // onCreate has read the arguments.
    if (null == presenter) presenter = new RoomAlbumPresenter(this, roomExtra.room);
    return presenter;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    roomExtra = getArguments().getParcelable("ktv_room_extra_bean");
    // canEditBasic is fixed in the adapter when it is built here in onCreate, before any view
    // exists.
    adapter = new AlbumAdapter(getContext(), roomExtra.canEditBasic, this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ktv_build_album, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    mImgSearch.setVisibility(View.INVISIBLE);
    mTxtRight.setText(R.string.album_edit);
    mTxtTitle.setText(R.string.party_room_info_album);
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        // Rows 0 and photos.size()+1 span all three columns; with 4 photos, positions 0 and 5 are
        // full width and positions 1 to 4 are single cells.
        return position == 0 || position == photos.size() + 1 ? 3 : 1;
      }
    });
    mRccList.setLayoutManager(layoutManager);
    mRccList.addItemDecoration(new SpacingItemDecoration(getContext(), R.dimen.margin_normal_8));
    mRccList.setAdapter(adapter);
    mRccList.setLoadingListener(this);
  }

  @Override public void onStop() {
    if (dirty) {
      // dirty is reset after posting, so a later stop with no new changes posts nothing.
      RxBus.getInstance().post(new RoomInfoChangedEvent(roomExtra.room.id, null, 1));
      dirty = false;
    }
    getPresenter().stop();
    super.onStop();
  }

  public void setLoadingState(boolean isLoading) {
  }

  @Override public void showEmptyState() {
  }

  @Override public void setBusy(boolean busy) {
    // The busy flag is ignored; both the pull-refresh and the load-more indicators are ended.
    mRccList.refreshComplete();
    mRccList.loadMoreComplete();
  }

  @Override public void showPhotos(List<UserAlbum.UserAlbumPhoto> photos) {
    // Every new list puts the screen back into view mode.
    setEditMode(false);
    this.photos.clear();
    this.photos.addAll(photos);
    adapter.setPhotos(this.photos);
    adapter.notifyDataSetChanged();
    // The edit action shows only when the user may edit and at least one photo exists; an empty
    // list hides it.
    if (roomExtra.canEditBasic && photos.size() > 0) mTxtRight.setVisibility(View.VISIBLE);
    else mTxtRight.setVisibility(View.GONE);
  }

  @OnClick(R2.id.back_iv) public void clickBack(View view) {
    closeFragment();
  }

  @OnClick(R2.id.right_tv) public void clickRight(View view) {
    // The first tap enters edit mode; in edit mode a tap hands the selected photos to the
    // presenter as an array, or shows a prompt when none are selected.
    if (!adapter.isSelectionMode()) setEditMode(true);
    else if (adapter.getSelectedPhotos().size() > 0) {
      UserAlbum.UserAlbumPhoto[] photos = new UserAlbum.UserAlbumPhoto[adapter.getSelectedPhotos()
          .size()];
      adapter.getSelectedPhotos().toArray(photos);
      getPresenter().selectPhotos(photos);
      dirty |= true;
    } else {
      ToastUtilsKt.showToastResId(R.string.album_delete_choose_photo);
    }
  }

  @Override public void onRefresh() {
    getPresenter().openAlbum();
  }

  @Override public void onLoadMore() {
    getPresenter().clearSelection();
  }

  @Override public void onItemClick(View view, Object item, Object... extras) {
    // A null item opens the cover dialog and a photo opens the browser at that photo; other item
    // types are ignored.
    if (item == null) {
      showCoverDialog();
    } else if (item instanceof UserAlbum.UserAlbumPhoto) {
      showAlbumBrowser((UserAlbum.UserAlbumPhoto) item);
    }
  }

  public void attachPresenter(UserAlbumContract.View2 presenter) {
  }

  private void setEditMode(boolean mode) {
    // Edit mode cannot be entered with no photos, but leaving it is always allowed.
    if (mode && adapter.getPhotos().size() <= 0) return;
    adapter.setSelectionMode(mode);
    mTxtRight.setText(mode ? R.string.album_delete : R.string.album_edit);
  }

  private void showCoverDialog() {
    String title = ResourceUtils.getString(R.string.change_my_cover);
    new ActionDialog(getActivity(), title, new ActionDialog.ActionDialogListener() {
      @Override public void onTakePhoto() {
        // Only the camera path keeps a file path; a gallery pick comes back as a URI in the result
        // intent.
        coverPath = ImagePickUtils.takePhotoFromFragment(BuildAlbumFragment.this);
      }

      @Override public void onPickFromGallery() {
        ImagePickUtils.pickImageFromFragment(BuildAlbumFragment.this);
      }

      @Override public void onRemovePhoto() {
      }

      @Override public void onViewPhoto() {
      }

      @Override public void onCancel() {
      }
    }, true);
  }


  private void showAlbumBrowser(UserAlbum.UserAlbumPhoto photo) {
    albumBrowser = new AlbumBrowserFragment();
    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setTransition(4099);
    transaction.replace(R.id.stb_album, albumBrowser);
    transaction.commit();
    // commit is asynchronous, so the browser gets its photos before the transaction actually
    // attaches it.
    albumBrowser.setPhotos(photos, photo, AlbumBrowserConfig.create(1));
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled or failed results are dropped before the request code is checked.
    if (resultCode != Activity.RESULT_OK) return;
    switch (requestCode) {
      case 1:
        if (null != data) cropImage(data.getData());
        break;
      case 2:
        // This case builds the URI from the saved coverPath, since it reads nothing from data.
        if (!TextUtils.isEmpty(coverPath)) cropImage(FileUtils.toUri(coverPath));
        break;
      case 203:
        // The cropped file becomes a not-yet-uploaded photo holding its local path, is handed to
        // the presenter, and marks the album changed.
        CropImage.ActivityResult cropResult = CropImage.getActivityResult(data);
        UserAlbum.UserAlbumPhoto photo = new UserAlbum.UserAlbumPhoto();
        photo.uploaded = false;
        photo.localPath = cropResult.getUri().getPath();
        getPresenter().selectPhoto(photo);
        dirty |= true;
        break;
      default:
        break;
    }
  }

  private void cropImage(Uri uri) {
    // Crops to a 1:1 aspect at a requested 640 by 640 size with ClipImageActivity as the crop
    // screen; its result comes back through onActivityResult.
    if (null == uri) return;
    CropImage
        .activity(uri)
        .setAspectRatio(1, 1)
        .setRequestedSize(640, 640)
        .start(getActivity(), this, ClipImageActivity.class);
  }

  @Override public boolean onBackPressed() {
    // Returns false only when not attached; otherwise the press is always consumed by the first
    // step that applies: close the browser, leave edit mode, or close the fragment.
    if (!isAdded()) return false;
    if (null != albumBrowser && albumBrowser.isAdded()) {
      FragmentManager fm = getChildFragmentManager();
      FragmentTransaction transaction = fm.beginTransaction();
      transaction.remove(albumBrowser);
      transaction.commit();
    } else if (adapter.isSelectionMode()) {
      setEditMode(false);
    } else {
      closeFragment();
    }
    return true;
  }

  private void closeFragment() {
    FragmentManager fm;
    // A nested fragment removes itself through its parent's child manager, and otherwise through
    // the activity's manager, using the slide-right exit animation.
    if (null != getParentFragment()) fm = getParentFragment().getChildFragmentManager();
    else fm = getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.setCustomAnimations(0, R.anim.slide_right_exit);
    transaction.remove(this);
    transaction.commit();
  }
}
