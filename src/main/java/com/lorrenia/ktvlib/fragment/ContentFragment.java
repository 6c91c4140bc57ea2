/*
 * Hosts one room content child fragment, MultiVoiceFragment or PartyFragment depending on room
 * mode, behind a loading overlay and a close icon. updateRoom, or a stream-info message with code
 * 700008, chooses the mode. showContentFragment commits the child and hides the overlay once the
 * child's view exists. switchContent removes the old child, disconnects RoomManager and shows the
 * overlay again. handleMessage turns error codes into PartyLogReporter reports plus a
 * non-cancelable dialog whose OK button finishes the activity, while back presses and exit tasks
 * go to an attached child or else leave the room.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.lorrenia.common.view.STLoadingView;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ext.ActivityUtils;
import com.lorrenia.ktvlib.KtvBaseActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.data.PartyRoomStats;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.settings.PartyLogReporter;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;

public class ContentFragment extends PartyFragment2 {
  /**
   * The one error dialog on screen; showDialog dismisses any earlier one before creating a new
   * one, so only one stays open.
   */
  private AlertDialog dialog;
  private PartyLogReporter logger;
  /**
   * Child placed in root_content_ktv; it is null before the first showContentFragment and for a
   * moment inside switchContent.
   */
  private PartyFragment2 contentFragment;
  private View loadingLayout;
  private STLoadingView loadingView;
  private FrameLayout rootView;
  private ImageView closeIcon;
  /**
   * Stays -1 until updateRoom or switchContent records a mode.
   */
  private int currentRoomMode = -1;
  /**
   * Mode from the latest stream-info message, compared with currentRoomMode to decide whether the
   * child must be swapped.
   */
  private int roomMode = -1;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Built on attach because handleMessage drops every message while logger is null; hostRef must
    // already hold the activity at this point.
    logger = new PartyLogReporter(hostRef.get().getSettings());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ktv_content,container,false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loadingLayout = view.findViewById(R.id.loading_layout);
    loadingView = view.findViewById(R.id.lyt_loading);
    rootView = view.findViewById(R.id.root_view);
    closeIcon = view.findViewById(R.id.icon_close);
    closeIcon.setOnClickListener(this::onCloseClick);
  }

  private void onCloseClick(View v) {
    // Passing null skips delegation to the child, so the close icon always exits and leaves the
    // room.
    postTask(null);
  }

  public void updateRoom(RoomBean room) {
    showContentFragment(room.roomMode);
    // The mode is recorded after showing, so a later stream-info message with the same mode does
    // not trigger switchContent.
    currentRoomMode = room.roomMode;
  }

  public void showLoadingLayout() {
    // Views are bound in onViewCreated, so calls that arrive after the fragment is detached must
    // not touch them.
    if(!isAdded())
      return;
    loadingLayout.setVisibility(View.VISIBLE);
    closeIcon.setVisibility(View.VISIBLE);
  }

  public void hideLoadingLayout() {
    if(!isAdded())
      return;
    loadingLayout.setVisibility(View.INVISIBLE);
    closeIcon.setVisibility(View.GONE);
    // The background is cleared only here, so the root view keeps its own background until the
    // child's view is first created.
    rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
  }

  public void showMessage(String message) {
    if(!isAdded())
      return;
    KtvBaseActivity activity = hostRef.get();
    if(!ActivityUtils.isActivityActive(activity))
      return;
    // runOnUiThread lets this be called from any thread while the dialog is still built on the UI
    // thread.
    activity.runOnUiThread(()-> showDialog(activity,message));

  }

  private void showDialog(KtvBaseActivity activity, String message) {
    try {
      if(dialog!=null&&ActivityUtils.isActivityActive(activity)) {
        dialog.dismiss();
        dialog = null;
      }

      dialog = DialogUtils.createDialog(activity, "", message, ResourceUtils.getString(R.string.OK), (dialog, which) -> onDialogConfirm(activity, dialog, which));
      if(dialog != null) {
        // Not cancelable, so OK, which finishes the activity, is the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.show();
      }
    } catch(Exception e) {
      Logger2.e(TAG, e.getLocalizedMessage());
    }
  }

  private void onDialogConfirm(KtvBaseActivity activity, DialogInterface dialog, int which) {
    try {
      if(ActivityUtils.isActivityActive(activity)) {
        // Clears the field, not the callback's parameter, so a later showDialog finds no stale
        // dialog to dismiss.
        if(this.dialog != null) {
          this.dialog.dismiss();
          this.dialog = null;
        }
        activity.finish();
      }
    } catch(Exception e) {
      Logger2.e(TAG, e.getLocalizedMessage());
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Rx subscriptions and the presenter are stopped on every stop, not only at destroy.
    disposables.clear();
    if(getBasePresenter()!=null)
      getBasePresenter().stop();


  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void handleMessage(Message msg) {
    KtvBaseActivity activity = hostRef.get();
    // Messages that arrive before onAttach has built the logger, or after the host is gone, are
    // dropped.
    if(activity == null || logger == null) {
      return;
    }
    super.handleMessage(msg);
    switch(msg.what) {
      case 700002:
        logger.reportLoginIpError("live uid sdk exception: " + msg.obj);
        showMessage(ResourceUtils.getString(R.string.tip_unknown_error));
        break;

      case 700004:
        logger.reportLoginError("login open socket exception: " + msg.obj);
        showMessage(ResourceUtils.getString(R.string.party_error_later_retry));
        break;

      case 700003:
        logger.reportLoginIpError((String) msg.obj);
        showMessage(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300001)");
        break;

      case 700005:
        logger.reportLoginError((String) msg.obj);
        showMessage(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300003)");
        break;

      // Both codes carry a nested Message in obj, whose what and obj are reported.
      case 700006:
      case 700007:
        Message error = (Message) msg.obj;
        logger.reportDisconnect(error.what, (String) error.obj);
        showMessage(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300004)");
        break;

      case 700008: {
        GetSingerStreamInfoRes info = (GetSingerStreamInfoRes) msg.obj;
        // Missing stream info, or no current room in settings, ends the activity.
        if(info==null||activity.getSettings().getRoom() == null) {
          activity.finish();
        } else {
          roomMode = info.roomMode;
          // The new mode is written into the shared room settings before switching. For example,
          // current 0 and info.roomMode 1 swaps in MultiVoiceFragment, and only a PartyFragment
          // child receives the info.
          activity.getSettings().getRoom().roomMode = roomMode;
          if(roomMode != currentRoomMode) {
            switchContent(roomMode);
          }
          if(contentFragment != null && contentFragment instanceof PartyFragment) {
            ((PartyFragment) contentFragment).onSingerStreamInfo(info);
          }
        }
      }
      break;

      case 700009:
        Throwable throwable = (Throwable) msg.obj;
        logger.reportRoomError("get stream exception : " + throwable.getMessage());
        showMessage(ResourceUtils.getString(R.string.network_is_unstable_tip) + "(" + ResourceUtils.getString(R.string.common_error_code_tips) + " : 300005)");
        break;

    }
  }

  private void showContentFragment(int roomMode) {
    if(!isAdded())
      return;
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    // An existing child is reused whatever roomMode is, so only switchContent, which nulls it
    // first, changes the child's type.
    if(contentFragment==null)
      contentFragment = createContentFragment(roomMode);
    updateModeState(roomMode);
    transaction.replace(R.id.root_content_ktv, contentFragment);
    transaction.commit();
    // commit is asynchronous, so when this runs on the main thread the callback is set before the
    // child's view is created.
    contentFragment.setCallback(new ViewCallback() {
      @Override
      public void onViewCreated(View view, Bundle savedInstanceState) {
        hideLoadingLayout();
      }

      @Override
      public void onResumed() {

      }
    });
  }

  /**
   * Maps room mode 0 to 1 and 1 to 2 in the static PartyRoomStats; any other mode leaves it
   * unchanged.
   */
  private void updateModeState(int roomMode) {
    switch(roomMode) {
      case 0:
        PartyRoomStats.roomMode = 1;
        break;
      case 1:
        PartyRoomStats.roomMode = 2;
        break;
    }
  }

  public void switchContent(int mode) {
    // When not visible nothing happens, and currentRoomMode keeps its old value.
    if(!isVisible())
      return;
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    if(contentFragment!=null) {
      transaction.remove(contentFragment);
      // Removes the child synchronously, so showContentFragment sees null and creates a child for
      // the new mode.
      transaction.commitNowAllowingStateLoss();
      contentFragment = null;
    }
    showContentFragment(mode);
    currentRoomMode = mode;
    RoomManager.INSTANCE.disconnect();
    showLoadingLayout();
  }

  /**
   * Mode 1 gives MultiVoiceFragment; every other mode, including -1, gives PartyFragment.
   */
  private PartyFragment2 createContentFragment(int roomMode) {
    switch(roomMode) {
      case 1:
        MultiVoiceFragment multiVoiceFragment = MultiVoiceFragment.newInstance();
        return multiVoiceFragment;
    }
    return PartyFragment.newInstance();
  }

  @Override
  public boolean onBackPressed() {
    // An attached child gets the back press first; false lets the host handle it.
    if(contentFragment!=null&&contentFragment.isAdded()&&contentFragment.onBackPressed())
      return true;
    return false;
  }

  @Override
  public void postTask(Runnable finishTask) {
    // Only a non-null task with an attached child is delegated; every other case exits and leaves
    // the room here.
    if(contentFragment!=null&&contentFragment.isAdded()&&finishTask!=null) {
      contentFragment.postTask(finishTask);
    } else {
      exitRoom();
      RoomManager.INSTANCE.leaveRoom();
    }
  }
}
