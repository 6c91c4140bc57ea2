/*
 * Drives the top bar of a multi-voice party room: the host seat, the star and online counters, the
 * room name, level and experience, the room task and a polled top-three rank strip. Nearly all
 * updates arrive through onHostMessage, which switches on numeric message codes and routes each
 * payload to a helper that updates views. Outgoing requests go the other way through
 * sendMessageWhat, sendMessageObject and sendMessageInt, each with its own code. The latest seat
 * list and the host SeatInfo are kept in fields and shared by the seat dialogs, the host click
 * handler and the invited-id set. Views are bound, the Dagger component injected and RxBus events
 * subscribed in onCreateView; onDestroy dismisses the seat dialog, disposes the presenter and
 * clears the handler that keeps rank polling alive.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.opensource.svgaplayer.SVGAImageView;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.common.view.avatar.BadgeAvatarView;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.ext.ViewExtKt;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.LobbyActivity;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.bean.RoomTaskBean.RoomTaskBean;
import com.lorrenia.ktvlib.contract.SimpleContract;
import com.lorrenia.ktvlib.controller.SeatUserSelector;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.presenter.LobbyStatePresenter;
import com.lorrenia.ktvlib.view.ChooseSeatView;
import com.lorrenia.ktvlib.view.MultiVoiceSeatAnimView;
import com.lorrenia.ktvlib.view.RoomLevelExpView;
import com.lorrenia.ktvlib.view.RoomTaskView;
import com.lorrenia.ktvlib.view.dialog.RoomNoticeDialog;
import com.lorrenia.live.model.GiftPlayModel;
import com.lorrenia.live.utils.LiveGiftCounter;
import com.lorrenia.quasato.general.bean.ChatFinishEvent;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.KtvFamilyRoomPrivilegeMsg;
import com.lorrenia.quasato.ktv.bean.RankUserBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExpBean;
import com.lorrenia.quasato.ktv.bean.RoomTopRankUserResponseBean;
import com.lorrenia.quasato.ktv.bean.SeatInfo;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.RoomTaskProccesorBean;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.online.smgateway.bean.command.RoomMessageCommand;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomGift;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncRoomProp;
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatItem;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager;
import com.lorrenia.quasato.online.userlist2.OnlineUserListDialog;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.voicex.bean.RoomLockUpdateBean;
import com.lorrenia.voicex.event.EmptyEvent;
import com.lorrenia.voicex.fragment.RoomRankListFragment;
import com.lorrenia.voicex.network.ApiProvider;
import com.lorrenia.voicex.view.RoomRankTopThreeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MultiVoiceHeadFragment extends PartyFragment2
    implements SimpleContract.SimpleView, View.OnClickListener {

  /**
   * Wall-clock time of onCreate; clickFinishActivity compares the current time against it to
   * choose between leaving at once and going through ChatFinishEvent.
   */
  private long createdTime = 0;

  @BindView(R.id.avatar_level_img_guardian) AvatarView viewHeadImageGuardian;

  @BindView(R.id.top_room_ly) RelativeLayout rootView;
  @BindView(R.id.host_head_iv) BadgeAvatarView hostHeadIV;
  @BindView(R.id.host_mute_iv) ImageView hostMuteIV;
  @BindView(R.id.host_name_tv) TextView hostNameTV;
  @BindView(R.id.host_seat_iv) ImageView hostSeatIV;
  @BindView(R.id.head_bar_ly_star) LinearLayout headBarLyStar;

  @BindView(R.id.lyt_host) LinearLayout lytHost;

  @BindView(R.id.system_message_iv) ImageView systemMessageIv;
  @BindView(R.id.rip_view) MultiVoiceSeatAnimView ripView;
  @BindView(R.id.host_star_tv) TextView hostStarTV;
  @BindView(R.id.rl_host_head) RelativeLayout hostHeadFl;
  @BindView(R.id.fl_background) View backgroundFl;
  @BindView(R.id.ll_star) LinearLayout starLL;
  @BindView(R.id.tv_view_num) TextView tvViewNum;
  @BindView(R.id.tv_room_id) TextView tvRoomId;

  @BindView(R.id.room_level_exp_view) RoomLevelExpView roomLevelExpView;
  @BindView(R.id.svga_emoji) SVGAImageView emojiSVGAImageView;

  @BindView(R.id.view_room_top_rank) RoomRankTopThreeView roomRankTopThreeView;
  @BindView(R.id.tv_room_name) TextView tvRoomName;
  @BindView(R.id.party_room_task) RoomTaskView taskView;

  /**
   * Created with the looper of the thread that constructs the fragment. It carries only the rank
   * refresh task, and onDestroy clears it with removeCallbacksAndMessages(null).
   */
  private Handler handler = new Handler();
  /**
   * Delay in milliseconds between rank requests. It is 120000 (two minutes) until a response
   * replaces it with looperInterval seconds times 1000, so 30 becomes 30000. A value of 0 or less
   * stops the polling after the current request.
   */
  private int rankRefreshInterval = 1000 * 120;

  /**
   * Each run issues one rank request, and that request's onFinish posts this same task again.
   * Polling is therefore a chain of single delayed posts rather than a repeating timer.
   */
  private Runnable rankRefreshTask = () -> {
    loadRoomTopRank();
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createdTime = System.currentTimeMillis();
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Without an activity, the layout is not inflated here: nothing is bound, injected or
    // subscribed.
    if (getActivity() == null) {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
    View view = inflater.inflate(R.layout.fragment_multi_voice_head, container, false);
    // Binding must come before subscribeEvents and initHostViews below, because both read the
    // bound views.
    ButterKnife.bind(this, view);

    // The cast requires the host activity to be a PartyActivity; any other activity throws
    // ClassCastException here.
    DaggerPartyComponent.builder()
        .setPartyModule(new PartyModule((PartyActivity) getActivity()))
        .build()
        .injectMultiVoiceHeadFragment(this);
    subscribeEvents();
    initHostViews();
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    tvRoomName.setOnClickListener(this);
  }

  /**
   * Null or empty text hides the view entirely (GONE, so it takes no layout space); otherwise the
   * view is shown with the text.
   */
  private void setTextOrHide(TextView tv, String text) {
    if (TextUtils.isEmpty(text)) {
      tv.setVisibility(View.GONE);
    } else {
      tv.setVisibility(View.VISIBLE);
      tv.setText(text);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * Creates a LobbyStatePresenter on the first call and reuses it afterwards. setPresenter ignores
   * its argument, so this is the only place the field is set.
   */
  public SimpleContract.SimplePresenter getPresenter() {
    if (presenter == null) {
      presenter = new LobbyStatePresenter(this);
    }
    return presenter;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * State of the seat whose id is 100. A seat list (720001) updates it in place, while 700410
   * replaces it with a new object; onClick and kickSeatUser read it.
   */
  private SeatInfo hostSeatInfo = new SeatInfo();

  /**
   * Not assigned by code in this class; most of its readers null-check it first.
   */
  KtvRoomState roomManager;

  public void initHostViews() {
    // INVISIBLE rather than GONE keeps the avatar's space, so the placeholder host image occupies
    // the same layout until updateHostSeat shows a user.
    hostHeadIV.setVisibility(View.INVISIBLE);
    lytHost.setOnClickListener(this);
    systemMessageIv.setOnClickListener(this);

    starLL.setVisibility(View.GONE);
    hostSeatIV.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_host_head));

    updateOnlineNum();
  }

  /**
   * Fetches the top-rank list for the current room. On data it rebinds the three-item view and
   * takes the server's refresh interval.
   */
  private void loadRoomTopRank() {
    ApiProvider.INSTANCE
        .getApi4()
        .getRoomTopRank(String.valueOf(getRoomId()))
        .compose(RxCache.passThroughTransformer())
        .subscribe(
            new ApiSubscriber<BaseResponseBean<RoomTopRankUserResponseBean>>() {
              @Override
              public void showError(int error, String message) {}

              @Override
              public void onNetworkError() {}

              @Override
              public void onData(BaseResponseBean<RoomTopRankUserResponseBean> data) {
                // A response without data leaves both the view and the previous interval
                // unchanged, so polling continues at the old rate.
                if (data.data != null) {
                  roomRankTopThreeView.bindRankList(data.data.getList());
                  rankRefreshInterval = data.data.getLooperInterval() * 1000;
                }
              }

              @Override
              public void onFinish() {
                // Rescheduling is done in onFinish instead of onData, so it does not depend on
                // data being non-null.
                if (rankRefreshInterval > 0) {
                  handler.postDelayed(rankRefreshTask, rankRefreshInterval);
                }
              }

              @Override
              public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                // Handing the subscription to addDisposable ties the request to the fragment's
                // disposables.
                addDisposable(disposable);
              }
            });
  }

  @Override
  public void onHostMessage(Message msg) {
    // Messages may arrive after detach or before the view exists. Almost every branch below
    // touches bound views, so both cases are dropped.
    if (!isAdded()) {
      return;
    }
    if (getView() == null) {
      return;
    }
    switch (msg.what) {
      // Both codes carry a JoinRoomRes, which updateStars casts; a payload of any other type would
      // throw there.
      case 700010:
      case 700011:
        updateStars(msg.obj);
        updateOnlineNum();
        break;
      case 700106:
        userInfoList = (List<UserInfo>) msg.obj;
        updateOnlineNum();
        break;
      case 700107:
        updateOnlineNum();
        break;

      case 700203: {
        IncrSyncRoomGift gift = (IncrSyncRoomGift) msg.obj;

        // Star value of a gift event: the gift's gold times the count, multiplied by the recipient
        // count for a batch of type 1 with a recipient list. For example, count 3 at gold 10 is
        // 30, and sent to 4 listed uids it becomes 120.
        int value = gift.playGift.count * gift.playGift.gift.gold;
        boolean isAllGift = gift.batchType == 1 && !TextUtils.isEmpty(gift.batchToUids);
        if (isAllGift) {
          value = value * LiveGiftCounter.countUids(gift.batchToUids);
        }

        // The room total is kept in roomManager; onStarLightChanged then redraws the text from
        // that total rather than from value.
        if (roomManager != null) {
          roomManager.addStars(value);
        }
        onStarLightChanged(value);
      }
      break;
      case 700204:
        if (msg.obj instanceof GuardianBean) {
        }
        break;
      case 700206: {
        // The new experience object replaces the room's current one before the level view is
        // rebound.
        RoomBean bean = getRoomBean();
        bean.exp = (RoomExpBean) msg.obj;
        if (isAdded()) {
          roomLevelExpView.bindRoom(bean);
        }
      }
      break;
      case 700207:
        // Only level and levelImage are copied from the payload into the current RoomBean; the
        // payload's other fields are not applied.
        RoomBean levelBean = (RoomBean) msg.obj;
        RoomBean newBean = getRoomBean();
        if (newBean != null) {
          newBean.level = levelBean.level;
          newBean.levelImage = levelBean.levelImage;
          updateRoomInfo(newBean);
          // Broadcasts the change with type 259. This fragment's own subscriber in onRoomEvent
          // acts only on types 4 and 256, so it does not react to this post.
          RxBus.getInstance()
                  .post(
                          new RoomInfoChangedEvent(
                                  newBean.id, newBean, 259));
        }
        break;
      case 700209: // 房间任务进度更新
        RoomTaskProccesorBean roomTaskBean = (RoomTaskProccesorBean) msg.obj;
        if (isAdded()) {
          taskView.setTaskProgress(roomTaskBean);
        }
        break;
      case 700210:
        RoomTaskBean obj = (RoomTaskBean) msg.obj;
        updateRoomTask(obj);
        break;
      case 700213:
        // Returns instead of breaking, which has the same effect here because no code follows the
        // switch.
        if (!(msg.obj instanceof IncrSyncRoomProp)) {
          return;
        }
        increaseRoomExp(((IncrSyncRoomProp) msg.obj).getPlayGift());
        break;
      case 720001:
        if (msg.obj instanceof GetSeatRes) {
          // Keeps the whole list for later use by the seat sheet, the online-user dialog and
          // getInvitedUserIds.
          seatItems = ((GetSeatRes) msg.obj).seatItems;
          for (SeatItem seatItem : seatItems) {
            // Only the seat with id 100 updates the host views; every other seat is only stored in
            // the list.
            if (seatItem.seatId == 100) {
              hostSeatInfo.updateSeatItem(seatItem);
              hostSeatInfo.setUserInfo(seatItem.userId <= 0 ? null // a free host seat has no user
                  : SmGatewayManager.getInstance().getUserInfo(Long.valueOf(seatItem.userId), seatItem.userName));
              updateHostSeat(hostSeatInfo);

              // Tags the host head view with its seat id and posts a map from the seat's userId to
              // that view under code 700305.
              HashMap<Long, View> mapInfo = new HashMap<>();
              if (hostHeadFl != null) {
                hostHeadFl.setTag(seatItem.seatId);
                mapInfo.put(seatItem.userId, hostHeadFl);

                sendMessageObject(700305, mapInfo);
              }
            }
          }
          // The seat sheet takes an ArrayList, so a list of any other implementation is not pushed
          // to an open sheet.
          if (seatItems instanceof ArrayList) {
            if (isAdded() && seatSheet != null && seatSheet.isShowing()) {
              seatListView.setSeatItem((ArrayList<SeatItem>) seatItems);
            }
          }

          // Refreshes the open online-user dialog's id set with the new seat occupants, then sends
          // the founder-only seat request at most once per fragment.
          refreshSeatDialog();
          requestSeatOnce();
        }
        break;
      case 720202:
        kickSeatUser();
        break;
      case 700406:
        // Opens the online-user dialog in type 1, with the payload seat as the target for the user
        // who gets picked.
        showSeatDialog(1, (SeatItem) msg.obj);
        break;
      case 700407:
        showSeatListDialog((UserInfo) msg.obj);
        break;
      case 700410: // 用户点击上麦
        if (msg.obj instanceof SeatItem) {
          SeatItem seatItem = (SeatItem) msg.obj;
          if (seatItem.seatId == 100) { // 上麦
            // A new SeatInfo replaces hostSeatInfo here instead of updating the existing one in
            // place.
            SeatInfo seatInfo = new SeatInfo();
            seatInfo.updateSeatItem(seatItem);
            seatInfo.setUserInfo(seatItem.userId <= 0 ? null
                : SmGatewayManager.getInstance().getUserInfo(Long.valueOf(seatItem.userId), seatItem.userName));
            hostSeatInfo = seatInfo;
            updateHostSeat(hostSeatInfo);
          }
        }
        break;
      case 700412:
        if (msg.obj instanceof BaseUserModel) {
          BaseUserModel baseUserModel = (BaseUserModel) msg.obj;
          // The seat id travels in arg1 and the user in obj.
          int seatId = msg.arg1;
          long uid = 0L;
          // A userID that is not a valid long abandons the message, and so does a user that
          // KtvRoomHelper.findUserInfo cannot find.
          try {
            uid = Long.parseLong(baseUserModel.userID);
          } catch (Exception e) {
            e.printStackTrace();
            return;
          }
          UserInfo userInfo1 = KtvRoomHelper.findUserInfo(uid, baseUserModel.stageName);
          if (userInfo1 == null) {
            return;
          }
          showSeatOptions(userInfo1, seatId);
        }
        break;
      case 900401:
        if (msg.obj instanceof RoomMessageCommand) {
          RoomMessageCommand command = (RoomMessageCommand) msg.obj;
          // Empty content is dropped before any type check.
          if (TextUtils.isEmpty(command.tinyContent)) {
            return;
          }
          try {
            // tinyType 6 plays the payload as an SVGA emoji. tinyType 10 carries a RoomBean as
            // JSON, and only its name is applied. Parse or playback errors are caught and printed.
            if (command.tinyType == 6) {
              KtvRoomHelper.playEmojiMessage(emojiSVGAImageView, command);
            } else if (command.tinyType == 10) {
              RoomBean newRoomBean =
                      new Gson().fromJson(command.tinyContent, RoomBean.class);
              setTextOrHide(tvRoomName, newRoomBean.name);
            }
          } catch (Exception exception) {
            exception.printStackTrace();
          }
        }
        break;
      case 700217:
        if (msg.obj instanceof KtvFamilyRoomPrivilegeMsg) {
          KtvFamilyRoomPrivilegeMsg vals = (KtvFamilyRoomPrivilegeMsg) msg.obj;
          onFamilyPrivilegeChanged(vals.isOpened());
        }
        break;
      case 700218:
        if (msg.obj instanceof RoomLockUpdateBean) {
          RoomLockUpdateBean roomLockUpdateBean = (RoomLockUpdateBean) msg.obj;
          // Stores the new lock value on the room before restyling, so a later updateRoomInfo uses
          // the same value.
          getRoomBean().roomLock = roomLockUpdateBean.getRoomLock();
          KtvRoomHelper.setOnlineNumberStyle(tvViewNum, false, getRoomBean().roomLock);
        }
        break;
      case 723015: // enableHostRank
        if (msg.obj instanceof Boolean) {
          boolean enableHostRank = (Boolean) msg.obj;
          if (enableHostRank) {
            // Runs the first rank request immediately; its onFinish keeps the polling going from
            // there.
            rankRefreshTask.run();
            roomRankTopThreeView.setOnItemClickListener(
                bean -> {
                  showRankUserInfo(bean);
                });
            roomRankTopThreeView.setVisibility(View.VISIBLE);
            headBarLyStar.setVisibility(View.VISIBLE);
            EventLogger.getInstance()
                .logImpression(
                    getCurrentPageName(),
                    "room_rank_enter",
                    getSourceName(),
                    null);
            EventLogger.getInstance()
                .logImpression(
                    getCurrentPageName(),
                    "room_top_rank_item",
                    getSourceName(),
                    null);
          } else {
            roomRankTopThreeView.setVisibility(View.GONE);
            headBarLyStar.setVisibility(View.GONE);
          }
        }
        break;
      case 750001:
        updateRoomInfo(getRoomBean());
        break;
    }
  }

  private void showRankUserInfo(RankUserBean bean) {
    // A null item is ignored. Otherwise the user card opens as a child fragment and the click is
    // logged.
    if (bean == null) {
      return;
    }
    UserInfoAdvanceFragment.showUserCard(
        getChildFragmentManager(),
        this,
        bean.toRoomUserBean(),
        getCurrentPageName(),
        getSourceName());
    EventLogger.getInstance().logClick(getCurrentPageName(), "room_top_rank_item", getSourceName(), null);
  }

  /** 获取麦位信息，只执行一次 */
  private void requestSeatOnce() {
    // The flag is set on the first call regardless of role, so a non-founder never sends 720201
    // from here on a later call either.
    if (!taskRequested) {
      taskRequested = true;
      if (RoomManager.INSTANCE.getRoomData().isFounder()) {
        sendMessageWhat(720201);
      }
    }
  }

  private boolean taskRequested = false;

  private List<SeatItem> seatItems;

  public void updateOnlineNum() {
    if (ActivityHelper.isActivityDestroyed(getActivity())) {
      return;
    }
    // A missing roomManager yields -1. The count is shown when the index is positive or the room
    // is joined: joined with index 0 shows 0. Otherwise the view is hidden with INVISIBLE, which
    // keeps its space.
    int seatIndex = roomManager == null ? -1 : roomManager.getSeatIndex();
    if (seatIndex > 0 || RoomManager.INSTANCE.getJoined()) {
      tvViewNum.setText(StringUtils.formatNumber(seatIndex));
      tvViewNum.setVisibility(View.VISIBLE);
    } else {
      tvViewNum.setText("1");
      tvViewNum.setVisibility(View.INVISIBLE);
    }
  }

  public void increaseRoomExp(GiftPlayModel playGift) {
    if (playGift == null || playGift.gift == null || playGift.gift.getPropsFormat() == null) {
      return;
    }
    // The experience value serves only as a guard: zero or less logs an error and stops. The
    // stored total then comes from playGift.expInfo, not from this value.
    int gold = playGift.gift.getPropsFormat().getValue_exp();
    if (gold <= 0) {
      Logger2.error(TAG, "multivoice increaseRoomExpLimit,增加经验值上限异常:" + gold);
      return;
    }
    if (getRoomBean() != null && getRoomBean().exp != null) {
      getRoomBean().exp.setTotal((int) playGift.expInfo.getTotal());
    }
    // Without a room or an exp object, the view is set to 0.
    roomLevelExpView.setExp(getRoomBean() != null && getRoomBean().exp != null ? getRoomBean().exp.getTotal() : 0);
  }

  public void updateHostSeat(SeatInfo seatinfo) {
    try {
      if (seatinfo != null && isAdded()) {

        SeatItem seatItem = seatinfo.getSeatItem();

        UserInfo userInfo = seatinfo.getUserInfo();
        if (seatItem != null) {
          // An update flagged for the speaking animation only clears the flag, so a later update
          // of the same item redraws fully. It starts the ripple if the seat is speaking with a
          // user present and leaves every other view untouched.
          if (seatItem.onlyUpdateSpeakAnim) {
            /** 只需要更新动画 */
            seatItem.onlyUpdateSpeakAnim = false;
            if (seatItem.isSpeaking == 1 && userInfo != null) {
              ripView.setVisibility(View.VISIBLE);
              if (!ripView.isRunning()) {
                ripView.start();
              }
            }
            return;
          }

          // On a full update, the star count text is set first, then the mute icon, which is shown
          // only when a user is present and seatStatus is 1.
          hostStarTV.setText(String.valueOf(seatItem.starLight));
          if (userInfo != null && seatItem.seatStatus == 1) {
            hostMuteIV.setVisibility(View.VISIBLE);
          } else {
            hostMuteIV.setVisibility(View.GONE);
          }
        }

        // With a user, the avatar and name replace the placeholder. Without one, the placeholder
        // image, the default host label in a dimmed color and the circle background are restored.
        if (userInfo != null) {
          hostHeadIV.setAvatar(
              userInfo.profile_image,
              Integer.valueOf(-1),
                  KtvRoomHelper.getPendantUrl(userInfo.extraBean),
              Integer.valueOf(KtvRoomHelper.getPendantType(userInfo.extraBean)),
              KtvRoomHelper.getPendantSmallRes(userInfo.extraBean));
          hostSeatIV.setVisibility(View.INVISIBLE);
          hostHeadIV.setVisibility(View.VISIBLE);
          hostNameTV.setText(userInfo.nickName);
          hostNameTV.setTextColor(Color.WHITE);
          starLL.setVisibility(View.GONE);
          backgroundFl.setBackground(null);
        } else {
          hostNameTV.setText(ResourceUtils.getString(R.string.party_room_host));
          hostNameTV.setTextColor(ResourceUtils.getColor(R.color.c_99FFFFFF));
          hostSeatIV.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_host_head));
          hostHeadIV.setVisibility(View.INVISIBLE);
          hostSeatIV.setVisibility(View.VISIBLE);
          starLL.setVisibility(View.GONE);
          backgroundFl.setBackground(ResourceUtils.getDrawable(R.drawable.bg_multi_voice_full_circle_selector));
        }
      }
    } catch (Exception exp) {
      // Any exception while drawing is printed and swallowed, which can leave the views partly
      // updated.
      exp.printStackTrace();
    }
  }

  /**
   * Ignores the supplied presenter, because getPresenter creates its own.
   */
  @Override
  public void setPresenter(SimpleContract.SimplePresenter presenter) {}

  @OnClick(R.id.layout_task_root)
  public void clickHeadBarTask() {
    FragmentActivity activity = getActivity();
    // When the login check returns true, the click is dropped. The dialog also needs an activity
    // and a room.
    if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(activity)) {
      return;
    }
    if (activity != null && getRoomBean() != null)
      TaskProgressDialogFragment.showDialog(getFragmentManager(), getRoomBean(), "");
  }

  @OnClick(R.id.click_more)
  public void clickFinishActivity() {
    // Within 20000 ms (20 s) of onCreate the room is left at once; after that the exit goes
    // through ChatFinishEvent with requestExitRoom as its callback.
    if (System.currentTimeMillis() - createdTime > 20000) {
      ChatFinishEvent.send(
          new Runnable() {
            @Override
            public void run() {
              requestExitRoom();
            }
          },
          1);
    } else {
      requestExitRoom();
    }
  }

  @OnClick(R.id.head_bar_ly_star)
  public void clickHeadBarStar() {
    // Shows the rank list with state loss allowed, then logs the click.
    ViewExtKt.showAllowingStateLoss(RoomRankListFragment.Companion.newInstance(), getFragmentManager(), "");
    EventLogger.getInstance().logClick(getCurrentPageName(), "room_rank_enter", getSourceName(), null);
  }

  /**
   * While attached, the exit is requested through message 740001. Once detached, the room is left
   * and the activity is closed here directly.
   */
  private void requestExitRoom() {
    if (isAdded()) {
      sendMessageWhat(740001);
    } else {
      RoomManager.INSTANCE.leaveRoom();
      exitRoom();
    }
  }

  @Override
  public void exitRoom() {
    Activity activity = getActivity();
    if (activity != null) {
      Intent intent = new Intent();
      // Only a task-root activity opens a successor: the splash deep link when logged out, the
      // lobby otherwise. In every case, result 10001 is set with the intent (empty unless the
      // lobby was started) and the activity finishes.
      if (activity.isTaskRoot()) {
        if (!UserManager.INSTANCE.isLoggedIn()) {
          UrlRouter.INSTANCE.openUrl(activity, DeepLinks.getSplashUrl());
        } else {
          intent.setClass(activity, LobbyActivity.class);
          activity.startActivity(intent);
        }
      }
      activity.setResult(10001, intent);
      activity.finish();
    }
  }

  @OnClick(R.id.ll_view_num)
  public void clickOnlineNum(View view) {
    // Type 0 opens the online-user list without a target seat; picking a user leads to
    // showSeatOptions with seat id 0.
    showSeatDialog(0, null);
  }

  private void showSeatOptions(UserInfo user, int seatId) {
    // Prefers the room's cached UserInfo for the uid and falls back to the passed user when none
    // is found.
    UserInfo userInfo = KtvRoomHelper.findUserInfo(user.uid);
    if (userInfo == null) {
      userInfo = user;
    }

    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }

    // The activity must implement LogSource for the page-name cast. The click callback passes on
    // the original user and seat id, not the cached lookup.
    UserInfoAdvanceFragment.showUserCardWithClick(
        getChildFragmentManager(),
        this,
        RoomBean.Companion.buildUserBeanByUserInfo(userInfo),
        ((LogSource) activity).getCurrentPageName(),
        "public_chat_multi_voice_seat_opt",
        (advance, clickView) -> {
          onSeatOptionClicked(user, seatId, advance, clickView);
        });
  }

  private void onSeatOptionClicked(UserInfo user, int seatId, UserInfoAdvanceFragment advance, View view) {
    int id = view.getId();
    // The mic button sends 700408 for a user who is on a seat and 700407 for one who is not; this
    // fragment handles 700407 by opening the seat sheet for that user. The at button acts only for
    // seat id 10001.
    if (id == R.id.btn_request_mic) {
      if (advance.seatState == UserInfoAdvanceFragment.SeatState.SEAT_ON_SEAT) {
        /** 主持人操作用户的下麦 */
        sendMessageObject(700408, user);
      } else if (advance.seatState == UserInfoAdvanceFragment.SeatState.SEAT_NO_ON_SEAT) {
        sendMessageObject(700407, user);
      }
    } else if (id == R.id.btn_at) {
      if (seatId == 10001) {
        sendMessageWhat(700308);
      }
    }
    // Both the card and the online-user dialog close after any option click, including ids not
    // handled above.
    advance.dismissAllowingStateLoss();
    dismissSeatDialog();
  }

  private void dismissSeatDialog() {
    // Nulling the field after dismiss lets refreshSeatDialog and onDestroy skip a closed dialog.
    if (seatDialog != null) {
      seatDialog.dismiss();
      seatDialog = null;
    }
  }

  OnlineUserListDialog seatDialog;

  private void showSeatDialog(int type, SeatItem seatItem) {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // Each call builds a new dialog and overwrites the field. The callback captures type and
    // seatItem, so onSeatUserPicked can route the pick.
    seatDialog =
        new OnlineUserListDialog(
            context,
            RoomManager.INSTANCE.getHttpGateway(),
            getRoomId() + "",
            "ktv",
            type,
            userInfo -> onSeatUserPicked(type, seatItem, userInfo));
    // Only type 1 receives the invited-id set, which holds the current user, the room creator and
    // every occupied seat.
    if (type == 1) {
      seatDialog.updateUserIds(getInvitedUserIds());
    }
    seatDialog.show();
  }

  private void onSeatUserPicked(int type, SeatItem seatItem, UserInfo userInfo) {
    if (type == 0) {
      showSeatOptions(userInfo, 0);
    } else if (type == 1) {
      // Only a manager with a target seat fills the seat item with the picked user and sends it as
      // 700409. The item is changed in place, so the caller's SeatItem changes too.
      seatDialog.dismiss();
      if (roomManager != null && roomManager.isManager() && seatItem != null) {
        /** 主持人操作用户上麦 */
        seatItem.userName = userInfo.nickName;
        seatItem.userId = userInfo.uid;
        sendMessageObject(700409, seatItem);
      }
    }
  }

  private void refreshSeatDialog() {
    // Only an open dialog is refreshed; seat updates that arrive while it is closed do nothing
    // here.
    if (seatDialog != null && seatDialog.isShowing()) {
      seatDialog.updateUserIds(getInvitedUserIds());
    }
  }

  @NotNull
  private Set<Long> getInvitedUserIds() {
    // A set removes duplicates, so a creator who also sits on a seat appears once.
    Set<Long> ids = new HashSet<>();
    // If the current user id fails to parse, both ids are skipped; a missing roomManager skips
    // only the creator. The seat ids below are added either way.
    try {
      long uid = Long.valueOf(UserManager.INSTANCE.getCurrentUserId());

      ids.add(uid);
      ids.add(roomManager.getRoom().creatorId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (seatItems != null) {
      for (SeatItem item : seatItems) {
        if (item == null) {
          continue;
        }
        // Empty seats carry a userId of 0 or less and are skipped.
        if (item.userId <= 0) {
          continue;
        }
        ids.add(item.userId);
      }
    }
    return ids;
  }

  BottomSheetDialog seatSheet;

  private ChooseSeatView seatListView;

  List<UserInfo> userInfoList;

  private void showSeatListDialog(UserInfo user) {

    if (getContext() == null) {
      return;
    }
    // Any older sheet is dismissed and replaced, so the field tracks at most one sheet.
    if (seatSheet != null) {
      seatSheet.dismiss();
      seatSheet = null;
    }
    seatSheet = new BottomSheetDialog(getContext());
    seatListView = new ChooseSeatView(getContext());
    seatSheet.setContentView(seatListView);
    if (seatItems instanceof ArrayList) {
      seatListView.setSeatItem((ArrayList<SeatItem>) seatItems);
    }
    // The selector holds the sheet and the target user, and it serves as the listener for the
    // view, its close button and its seat clicks.
    SeatUserSelector userSelector = new SeatUserSelector(seatSheet);
    userSelector.user = user;

    seatListView.setOnClickListener(userSelector);
    seatListView.getCloseIV().setOnClickListener(userSelector);
    seatListView.setClickListener(userSelector);
    seatSheet.show();
  }


  private void updateStars(Object msg) {
    // The cast assumes a JoinRoomRes payload; a null payload or a missing roomManager leaves the
    // stars unchanged.
    JoinRoomRes joinRoomRes = (JoinRoomRes) msg;
    if (roomManager != null && joinRoomRes != null) {
      roomManager.setStars(joinRoomRes.starlight);
      updateStarText();
    }
  }

  public void updateStarText() {
    if (getActivity() == null) {
      return;
    }
    // starText is bound from the layout and is null if binding never happened.
    if (starText != null) {
      starText.setText(formatStarCount(roomManager.getStars()));
      starText.setVisibility(View.VISIBLE);
    }
  }

  public void onFamilyPrivilegeChanged(boolean isOpened) {
  }

  /**
   * The parameter is not used for the text; the text is redrawn from roomManager's total.
   */
  public void onStarLightChanged(int starLight) {
    if (!isAdded()) {
      return;
    }
    if (roomManager != null) {
      starText.setText(formatStarCount(roomManager.getStars()));
    }
  }

  /** 格式化,超过1K要用k替换 */
  @NotNull
  private String formatStarCount(long count) {
    // Counts above 1000 get one decimal and a k suffix in English number format: 1500 gives 1.5k
    // and 1001 gives 1.0k. Exactly 1000 gives 1k, and smaller counts are printed as they are.
    if (count > 1000) {
      return String.format(Locale.ENGLISH, "%.1f%s", count * 1.0f / 1000, "k");
    }
    if (count == 1000) {
      return "1k";
    }
    return String.valueOf(count);
  }

  @BindView(R.id.tv_view_multi_num) TextView starText;

  @OnClick(R.id.room_level_exp_view)
  public void clickLevel() {
    // Official rooms and a missing room do not open the level page.
    if (getRoomBean() != null && !getRoomBean().isOfficial()) {
      ActivityJumpUtil.startBuildWithRoomExtra(getContext(), getRoomExtraBean(), "level");
    }
  }

  @OnClick(R.id.layout_angel)
  public void clickGuardian() {
    sendMessageWhat(800001);
  }

  public void updateRoomInfo(RoomBean roomInfo) {
    // Requires the fragment to be attached with a context; otherwise the whole refresh is skipped.
    if (isAdded() && getContext() != null) {
      roomLevelExpView.setLevelImageDrawable(roomInfo);

      // The room id text is built from the room's index, not from its id field.
      tvRoomId.setText(
          ResourceUtils.getString(R.string.party_room_id, String.valueOf(roomInfo.index)));

      viewHeadImageGuardian.setVisibility(View.GONE);

      roomLevelExpView.bindRoom(roomInfo);

      // 更新任务
      updateRoomTask(roomInfo.task);

      setTextOrHide(tvRoomName, roomInfo.name);
      KtvRoomHelper.setOnlineNumberStyle(tvViewNum, false, roomInfo.roomLock);
    }
  }

  private SimpleContract.SimplePresenter presenter;

  RoomNoticeDialog announcementView;

  @Override
  public void onClick(View v) {
    // A click on the host area first passes the login check. For an empty host seat, the founder
    // sends 720201 and anyone else gets a toast. For an occupied seat, the founder sends
    // hostSeatInfo as 700404 and others send the host's user model as 700412.
    if (v == lytHost) {
      if (KtvRoomHelper.INSTANCE.checkLoginWithDefault(v.getContext())) {
        return;
      }
      if (hostSeatInfo.getUserInfo() == null) {
        if (roomManager.isFounder()) {
          sendMessageWhat(720201);
        } else {
          ToastUtilsKt.showToastResId(R.string.ktvlib_multi_host_seat_limit_tips);
        }
      } else {
        if (roomManager.isFounder()) {
          sendMessageObject(700404, hostSeatInfo);
        } else {
          try {
            sendMessageObject(700412, hostSeatInfo.getUserInfo().transformToUserModel());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } else if (v == systemMessageIv) {
      // Any earlier notice dialog is dismissed before a new one is created, and the new one shows
      // a notice only when a room is available.
      if (announcementView != null) {
        announcementView.dismiss();
      }
      if (getActivity() != null && ActivityHelper.isActivityAlive(getActivity())) {
        announcementView = new RoomNoticeDialog(getActivity());
        RoomBean bean = getRoomBean();
        if (bean != null) {
          announcementView.showNotice(bean.getAnnouncement());
        }
      }
    } else if (v == tvRoomName) {
      // Only the founder can open the room edit page from the name; errors from the jump are
      // caught and printed.
      boolean isFounder = RoomManager.INSTANCE.getRoomData().isFounder();
      if (isFounder) {
        try {
          ActivityJumpUtil.startBuild(getActivity(), getRoomBean());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private void kickSeatUser() {
    // Sends the host seat's id as 700405 only when the host seat item exists and has a positive
    // id.
    if (hostSeatInfo.getSeatItem() != null && hostSeatInfo.getSeatItem().seatId > 0) {
      sendMessageInt(700405, hostSeatInfo.getSeatItem().seatId);
    }
  }

  public void updateRoomTask(RoomTaskBean taskBean) {
    if (isAdded()) {
      // A null task or a taskId of 0 hides the task view.
      if (taskBean != null && taskBean.taskId != 0) {
        taskView.setVisibility(View.VISIBLE);
        taskView.setTask(taskBean);
      } else {
        taskView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void postTask(Runnable runnable) {
    // Shows a loading indicator and disposes the presenter. Then, on the main thread, it hides the
    // loading, leaves the room, runs the caller's runnable and exits, so the room is already left
    // when the runnable runs.
    showLoading2();
    if (getPresenter() != null) {
      getPresenter().dispose();
    }

    AndroidSchedulers.mainThread()
        .scheduleDirect(
            () -> {
              hideLoading2();
              RoomManager.INSTANCE.leaveRoom();
              if (runnable != null) {
                runnable.run();
              }
              exitRoom();
            });
  }

  private void subscribeEvents() {
    // Both subscriptions observe on the main thread, because their handlers touch views, and both
    // are handed to addDisposable.
    addDisposable(
        RxBus.getInstance()
            .toObservable(RoomInfoChangedEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                event -> {
                  onRoomEvent(event);
                }));

    addDisposable(
        RxBus.getInstance()
            .toObservable(EmptyEvent.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                event -> {
                  onSeatEvent(event);
                }));
  }

  private void onRoomEvent(RoomInfoChangedEvent event) throws Exception {
    if (isAdded()) {
      try {
        // Type 4 sends 800002 to this fragment, and type 256 applies the new room name; other
        // types are ignored here.
        if (event.type == 4) {
          sendFragmentMessage(this, 800002);
        }

        if (event.type == 256) {
          if (event.room != null) {
            setTextOrHide(tvRoomName, event.room.name);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Any EmptyEvent closes the online-user dialog while the fragment is attached.
   */
  private void onSeatEvent(EmptyEvent event) throws Exception {
    if (isAdded()) {
      dismissSeatDialog();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Closes a dialog that is still open and disposes the presenter, creating one first if none
    // existed. It then removes pending callbacks, which ends the rank polling chain.
    if (seatDialog != null && seatDialog.isShowing()) {
      seatDialog.dismiss();
    }
    getPresenter().dispose();
    handler.removeCallbacksAndMessages(null);
  }
}
