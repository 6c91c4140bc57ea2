/*
 * Shows a KTV room's settings page and lets users with the right role edit the name, announcement,
 * cover, join and sing rules, singing limits, language, label and room mode. All room data sits in
 * one shared RoomExtraBean. It comes from the fragment arguments, or later from the presenter
 * through showExtraInfo, and refreshRoomInfo redraws the page from it. Edits go to a
 * RoomSettingPresenter built from the same arguments. RxBus events for role, language and
 * room-info changes patch that bean and redraw. Sub-pages such as level, album, member lists,
 * block list and jukebox, and the text editor for name and announcement, each replace one another
 * in the stb_fragment child container.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.lorrenia.common.view.dialog.ActionDialog;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.fragment.mvp.MvpPageFragment;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.StringUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.ext.UriExtKt;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.RoomSettingPresenter;
import com.lorrenia.ktvlib.contract.RoomSettingView;
import com.lorrenia.ktvlib.event.MemberRoleChangedEvent;
import com.lorrenia.ktvlib.event.RoomInfoChangedEvent;
import com.lorrenia.ktvlib.helper.KtvRoomHelper;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.presenter.RoomModifyPresenter;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.contentlanguage.ContentLanguageChangeForKTVEvent;
import com.lorrenia.quasato.general.contentlanguage.ContentLanguageKt;
import com.lorrenia.quasato.general.fragment.EditTextFragment;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.publish.ClipImageActivity;
import com.lorrenia.quasato.general.view.dialog.DialogItemAdapter;
import com.lorrenia.quasato.general.view.dialog.STBaseDialogView;
import com.lorrenia.quasato.ktv.bean.JoinRule;
import com.lorrenia.quasato.ktv.bean.LocalContentLanguageBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.bean.SingCutLimit;
import com.lorrenia.quasato.ktv.bean.SingCutTime;
import com.lorrenia.quasato.ktv.bean.SingRule;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.voicex.bean.RoomLabelBean;
import com.lorrenia.voicex.view.RoomLabelLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the RoomSettingView the presenter reports to (onModifyType, showExtraInfo, showAlbum,
 * showMicCount) and answers its role and room queries (isHost, isOwner, isAdmin, getRoomId). It
 * also supplies the page and source names used for event logging, and is the callback handed to
 * the owner's user card.
 */
public class BuildModifyFragment extends MvpPageFragment implements LogSource, RoomSettingView, UserInfoAdvanceFragment.UserCardCallback {
    private static final String TAG = "BuildModifyFragment";

    /**
     * Created on the first refresh that has room data and reused afterwards to turn the room's
     * language code into display text.
     */
    private LocalContentLanguageBean languageBean;

    @BindView(R2.id.img_cover)
    ImageView mImgCover;
    @BindView(R2.id.lyt_cover)
    View mLytCover;
    @BindView(R2.id.txt_title)
    TextView mTxtTitle;
    @BindView(R2.id.img_search)
    ImageView mImgSearch;
    @BindView(R2.id.txt_roomID)
    TextView mTxtRoomID;
    @BindView(R2.id.img_level)
    ImageView mImgLevel;
    @BindView(R2.id.lyt_level)
    View mLytLevel;
    @BindView(R2.id.txt_name)
    TextView mTxtName;
    @BindView(R2.id.lyt_name)
    View mLytName;
    @BindView(R2.id.txt_roomModeType)
    TextView mTxtRoomModeType;
    @BindView(R2.id.txt_announce)
    TextView mTxtAnnounce;
    @BindView(R2.id.lyt_announce)
    View mLytAnnounce;
    @BindView(R2.id.img_album0)
    ImageView mImgAlbum0;
    @BindView(R2.id.lyt_album0)
    View mLytAlbum0;
    @BindView(R2.id.img_album1)
    ImageView mImgAlbum1;
    @BindView(R2.id.lyt_album1)
    View mLytAlbum1;
    @BindView(R2.id.img_album2)
    ImageView mImgAlbum2;
    @BindView(R2.id.lyt_album2)
    View mLytAlbum2;
    @BindView(R2.id.lyt_album)
    View mLytAlbum;
    @BindView(R2.id.img_owner)
    ImageView mImgOwner;
    @BindView(R2.id.lyt_owner)
    View mLytOwner;
    @BindView(R2.id.img_admin0)
    ImageView mImgAdmin0;
    @BindView(R2.id.img_admin1)
    ImageView mImgAdmin1;
    @BindView(R2.id.img_admin2)
    ImageView mImgAdmin2;
    @BindView(R2.id.lyt_admin)
    View mLytAdmin;
    @BindView(R2.id.img_blockList0)
    ImageView mImgBlockList0;
    @BindView(R2.id.img_blockList1)
    ImageView mImgBlockList1;
    @BindView(R2.id.img_blockList2)
    ImageView mImgBlockList2;
    @BindView(R2.id.lyt_blockList)
    View mLytBlockList;
    @BindView(R2.id.img_broad0)
    ImageView mImgBroad0;
    @BindView(R2.id.img_broad1)
    ImageView mImgBroad1;
    @BindView(R2.id.img_broad2)
    ImageView mImgBroad2;
    @BindView(R2.id.lyt_broad)
    View mLytBroad;
    @BindView(R2.id.img_coOwner0)
    ImageView mImgCoOwner0;
    @BindView(R2.id.img_coOwner1)
    ImageView mImgCoOwner1;
    @BindView(R2.id.img_coOwner2)
    ImageView mImgCoOwner2;
    @BindView(R2.id.lyt_coOwner)
    View mLytCoOwner;
    @BindView(R2.id.txt_manage_restricted_uses)
    TextView mTxtManageRestrictedUses;
    @BindView(R2.id.lyt_manage_restricted_uses)
    View mLytManageRestrictedUses;
    @BindView(R2.id.txt_joinRule)
    TextView mTxtJoinRule;
    @BindView(R2.id.lyt_joinRule)
    View mLytJoinRule;
    @BindView(R2.id.txt_singRule)
    TextView mTxtSingRule;
    @BindView(R2.id.lyt_singRule)
    View mLytSingRule;
    @BindView(R2.id.lyt_songs)
    View mLytSongs;
    @BindView(R2.id.lyt_summary)
    ViewGroup mLytSummary;
    @BindView(R2.id.img_backward)
    ImageView mImgBackward;
    @BindView(R2.id.txt_manage_singing_time)
    TextView mTxtManageSingingTime;
    @BindView(R2.id.lyt_manage_singing_time)
    View mLytManageSingingTime;
    @BindView(R2.id.txt_recommendations)
    TextView mTxtRecommendations;
    @BindView(R2.id.lyt_recommendations)
    View mLytRecommendations;

    @BindView(R2.id.txt_lanaguage)
    TextView mTxtLanguage;


    @BindView(R2.id.lyt_mode)
    View mLytRoomMode;
    @BindView(R2.id.lay_family)
    View mLayFamily;

    @BindView(R2.id.container_room_label)
    View roomLabelContainer;
    @BindView(R2.id.room_label_layout)
    RoomLabelLayout roomLabelLayout;


    /**
     * Shared room state read by almost every handler. showExtraInfo replaces it whole; role
     * events, album results and cover crops patch it in place. With newInstanceWithRoomId the
     * bundle has no ktv_room_extra_bean key, so it starts null until the presenter calls
     * showExtraInfo.
     */
    RoomExtraBean roomExtra;
    /**
     * Becomes true once the label list has been pushed to roomLabelLayout, so later refreshes skip
     * calling updateLabels again.
     */
    private boolean roomLabelInitialized = false;

    /**
     * Filled by onStopCapture in onCreate and indexed by the SingCutTime ordinal, both in
     * refreshRoomInfo and in the cut-time dialog.
     */
    private String[] singCutTimeNames;
    /**
     * Loaded in onCreate and indexed by the SingRule ordinal when drawing, and by the picked row
     * when a rule is chosen.
     */
    private String[] singRuleNames;
    /**
     * Two labels: index 0 is drawn for any limit other than ALL, index 1 for ALL, and the
     * restricted-use dialog lists them in that order.
     */
    private String[] restrictedUseNames;

    /**
     * The EditTextFragment open for the name or the announcement. Both edit listeners read its
     * text, and dismissEditDialog sets it back to null.
     */
    EditTextFragment editDialog;
    /**
     * Kept while the dialog exists so a second tap reuses it. The dismiss listener sets it to
     * null, so the next tap builds a new one.
     */
    private androidx.appcompat.app.AlertDialog restrictedUseDialog;
    private androidx.appcompat.app.AlertDialog singCutTimeDialog;

    /**
     * Path returned by takePhotoFromFragment. It is kept so that the result with request code 2
     * can crop the image at this path.
     */
    private String coverPath;

    /**
     * The MVP base calls this to get the presenter. It delegates to buildPresenter so the
     * presenter reads the same arguments as the fragment.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Stores the full room bean under ktv_room_extra_bean. onCreate reads it back into roomExtra,
     * so the page can draw as soon as its view exists.
     */
    public static BuildModifyFragment newInstance(RoomExtraBean extra) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ktv_room_extra_bean", extra);
        BuildModifyFragment fragment = new BuildModifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores only the room id. roomExtra stays null and refreshRoomInfo draws nothing until the
     * presenter delivers the bean through showExtraInfo.
     */
    public static BuildModifyFragment newInstanceWithRoomId(long roomId) {
        Bundle bundle = new Bundle();
        bundle.putLong("roomId", roomId);
        BuildModifyFragment fragment = new BuildModifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The presenter takes its input through setIntent, so the fragment arguments are copied into a
     * blank Intent. Whichever key the factory used, ktv_room_extra_bean or roomId, reaches it
     * unchanged. The arguments must already be set, and both factory methods set them.
     */
    public RoomSettingPresenter buildPresenter() {
        RoomSettingPresenter presenter = new RoomModifyPresenter();
        Intent intent = new Intent();
        intent.putExtras(getArguments());
        presenter.setIntent(intent);
        return presenter;
    }

    // Fragment的生命周期：{@link Fragment#onCreate(android.os.Bundle)}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the RxBus subscriptions through addDisposable before any view exists. Handlers
        // that redraw go through refreshRoomInfo, which returns early while the fragment is not
        // added.
        subscribeEvents();
        singRuleNames = getResources().getStringArray(R.array.party_room_limit_whocansing);
        restrictedUseNames = getResources().getStringArray(R.array.party_room_manage_restricted_uses);
        // getString needs the fragment attached to a context, which is why the cut-time labels are
        // built here and not when the field is declared.
        onStopCapture();
        roomExtra = getArguments().getParcelable("ktv_room_extra_bean");
    }

    /**
     * Builds the four cut-time labels in SingCutTime ordinal order. The loop counts i from 4 down
     * to 1 and writes slot 4 - i: i=4 fills slot 0 formatted with 4, i=3 fills slot 1 with 3, i=2
     * fills slot 2 with 2, and i=1 puts the separate no-limit string in slot 3.
     */
    private void onStopCapture() {
        singCutTimeNames = new String[4];
        for (int i = singCutTimeNames.length; i > 0; i--) {
            if (i == 1) {
                singCutTimeNames[singCutTimeNames.length - i] = getString(R.string.party_room_info_manage_singing_cut_time_null);
            } else {
                singCutTimeNames[singCutTimeNames.length - i] = String.format(getString(R.string.party_room_info_manage_singing_cut_time), i);
            }
        }
    }


    // 创建Fragment中的UI布局：{@link Fragment#onCreateView(android.view.LayoutInflater,
    // android.view.ViewGroup, android.os.Bundle)}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_ktv_build_modify, container, false);
    }

    // 初始化View，绑定事件：{@link Fragment#onViewCreated(android.view.View, android.os.Bundle)}
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A sub_page extra on the host activity's intent means the page opens straight onto a
        // sub-page. The summary then stays INVISIBLE until showExtraInfo opens that sub-page and
        // makes the summary visible.
        String subPage = getActivity() != null && getActivity().getIntent() != null ? getActivity().getIntent().getStringExtra("sub_page") : null;
        mLytSummary.setVisibility(subPage == null ? View.VISIBLE : View.INVISIBLE);
        mImgSearch.setVisibility(View.INVISIBLE);
        mTxtTitle.setText(R.string.party_room_title_edittheroom);

        roomLabelLayout.setOnItemClickListener(new RoomLabelLayout.ItemClickListener() {
            @Override
            public void onItemClickListener(RoomLabelBean labelBean) {
                // When the strip reports no label, a placeholder bean with id -1 and an empty name
                // takes its place, so setRoomLabel always gets a non-null bean.
                labelBean = labelBean != null ? labelBean : new RoomLabelBean(-1,"",0);
                ((RoomSettingPresenter) getPresenter()).setRoomLabel(labelBean);
            }
        });

        // Draws at once when the bean came in the arguments; otherwise this returns early because
        // roomExtra is still null.
        refreshRoomInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled pick, photo or crop leaves the cover as it was.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri;
            switch (requestCode) {
                // Request code 1 reads the image URI from the result intent and starts cropping
                // it. A null intent is ignored.
                case 1:
                    if (data != null) {
                        uri = data.getData();
                        startCrop(uri);
                    }
                    break;
                // Request code 2 does not read the result intent. It crops the path saved in
                // coverPath, and does nothing if that path is empty.
                case 2:
                    if (!TextUtils.isEmpty(coverPath)) {
                        uri = FileUtils.getUriFromPath(coverPath);
                        startCrop(uri);
                    }
                    break;
                // 203 is the crop request code of the CropImage library, used by startCrop. The
                // cropped file's path updates roomExtra and the cover preview at once, then goes
                // to the presenter through setTitle.
                case 203:
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    String path = result.getUri().getPath();
                    roomExtra.room.coverImage = path;
                    ImageLoader2.with(this).load(path).into(mImgCover);
                    ((RoomSettingPresenter) getPresenter()).setTitle(path);
                    break;
            }
        }
    }

    /**
     * Label and room-mode changes leave the text editor alone. Every other change type closes it,
     * and closing does nothing when no editor is open.
     */
    @Override
    public void onModifyType(RoomModifyPresenter.ModifyType type) {
        // 修改完一项则关闭弹窗
        if (type != RoomModifyPresenter.ModifyType.MODIFY_ROOM_LABEL && type != RoomModifyPresenter.ModifyType.MODIFY_ROOM_MODE) {
            dismissEditDialog();
        }
    }

    @Override
    public void showMicCount(int count) {
        // count is passed straight on as a string resource id for the toast.
        ToastUtilsKt.showToastResId(count);
    }

    @Override
    public void showExtraInfo(RoomExtraBean bean) {
        // The presenter's bean replaces the current one first, so the sub-page opened next and the
        // following redraw both see the new data.
        roomExtra = bean;
        handleSubPage();
        mLytSummary.setVisibility(View.VISIBLE);
        refreshRoomInfo();
    }

    @Override
    public void showAlbum(List<UserAlbum.UserAlbumPhoto> list) {
        // Stores the new album list in the shared room so the thumbnail strip and later sub-pages
        // see it, then redraws.
        roomExtra.room.albums = list;
        refreshRoomInfo();
    }

    @OnClick({R2.id.lyt_cover})
    public void clickCover(View v) {
        // canEditBasic gates the cover, name and announcement edits; without it the tap does
        // nothing.
        if (!roomExtra.canEditBasic) {
            return;
        }
        showCoverDialog();
    }

    @OnClick(R2.id.lyt_level)
    public void clickLevel(View v) {
        // Anyone may open the level page; showLevelFragment itself skips official rooms.
        showLevelFragment(true);
    }

    @OnClick(R2.id.lyt_name)
    public void clickName(View v) {
        if (!roomExtra.canEditBasic) {
            return;
        }
        // Opens the editor with the current name and a length cap from max_length_ktv_name.
        // nameListener decides whether the text changed and submits it.
        editDialog = EditTextFragment.Companion.newInstance(getString(R.string.party_room_info_roomname), mTxtName.getText().toString(), "",
                getResources().getInteger(R.integer.max_length_ktv_name));
        editDialog.setOnEditListener(nameListener);
        // The editor replaces whatever occupies stb_fragment, so it shares that container with the
        // sub-pages. It is tagged name.
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(R.anim.slide_left_enter, 0);
        fm.replace(R.id.stb_fragment, editDialog, "name");
        fm.commit();
    }

    @OnClick({R2.id.img_backward})
    public void clickBack(View v) {
        finishActivity();
    }

    @OnClick({R2.id.lyt_singRule})
    public void clickSingrule(View v) {
        // canEditRule gates both the sing rule and the join rule.
        if (!roomExtra.canEditRule) {
            return;
        }
        showSingRuleDialog();
    }

    @OnClick({R2.id.lyt_manage_singing_time})
    public void clickSwMicTime(View v) {
        Log.d(TAG, "clickSwMicTime: ");
        // The creator, an admin or a co-owner may change the singing cut time; for anyone else the
        // tap does nothing.
        if (isHost() || isAdmin() || isOwner()) {
            showSingCutTimeDialog();
        }
    }

    @OnClick({R2.id.lyt_manage_restricted_uses})
    public void clickSwMicLimit(View v) {
        Log.d(TAG, "clickSwMicLimit: ");
        // Same role check as the cut time: creator, admin or co-owner.
        if (isHost() || isAdmin() || isOwner()) {
            showRestrictedUseDialog();
        }
    }

    @OnClick({R2.id.lyt_mode})
    public void clickRoomMode(View v) {
        Log.d(TAG, "clickRoomMode: ");
        // Only the creator may switch modes, and only while the ktv_room_mode preference is true.
        // Otherwise a long toast appears instead of the dialog.
        if (isHost()) {
            if (AppPreferences.instance.getPrefsHolder().getBoolean("ktv_room_mode", false)) {
                showRoomModeDialog();
            } else {
                ToastUtilsKt.showLongToastResId(R.string.party_multi_voice_tips_feature_not_open);
            }
        }
    }


    @OnClick({R2.id.lyt_joinRule})
    public void clickJoinRule(View v) {
        if (!roomExtra.canEditRule) {
            return;
        }
        showJoinRuleDialog();
    }

    @OnClick({R2.id.lyt_songs})
    public void clickSongs(View v) {
        showSongsFragment(true);
    }

    @OnClick({R2.id.txt_lanaguage})
    public void clickLanguage(View v) {
        FragmentActivity activity = getActivity();
        // Open to the creator or a co-owner while the fragment is attached. The chosen language
        // comes back as a ContentLanguageChangeForKTVEvent and is handled by onShareTextEvent.
        if (isAdded() && activity != null && (isHost() || isOwner())) {
            String code = "";
            // Falls back to an empty code when there is no room data, so the dialog opens with no
            // language preselected.
            if (roomExtra != null && roomExtra.room != null) {
                code = roomExtra.room.languageCode;
            }
            ContentLanguageKt.showLanguageDialog(getActivity(), code);
        }
    }

    @OnClick({R2.id.lyt_broad})
    public void clickBroad(View v) {
        showBroadFragment(true);
    }

    @OnClick({R2.id.lyt_admin})
    public void clickAdmin(View v) {
        showAdminFragment(true);
    }

    @OnClick({R2.id.lyt_coOwner})
    public void clickCoOwner(View v) {
        showCoOwnerFragment(true);
    }

    @OnClick({R2.id.lyt_blockList})
    public void clickBlockList(View v) {
        showBlockListFragment(true);
    }

    @OnClick({R2.id.lyt_owner})
    public void clickOwner(View v) {
        // The card is shown only when owner data exists, with this fragment as its callback and
        // roominfo as the source label.
        RoomBean.RoomUserModel owner = roomExtra.room.getOwner();
        if (owner != null) {
            UserInfoAdvanceFragment.showUserCard(getChildFragmentManager(), this, owner, getCurrentPageName(), "roominfo");
        }
    }

    @OnClick({R2.id.lyt_announce})
    public void clickAnnounce(View v) {
        if (!roomExtra.canEditBasic) {
            return;
        }
        // Same flow as the name editor, but capped by max_length_ktv_announcement, tagged
        // announce, and checked by announceListener.
        editDialog = EditTextFragment.Companion.newInstance(getString(R.string.party_room_info_announcement), mTxtAnnounce.getText().toString(),
                "", getResources().getInteger(R.integer.max_length_ktv_announcement));
        editDialog.setOnEditListener(announceListener);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(R.anim.slide_left_enter, 0);
        fm.replace(R.id.stb_fragment, editDialog, "announce");
        fm.commit();
    }

    @OnClick({R2.id.lyt_album})
    public void clickAlbum(View v) {
        showAlbumFragment(true);
    }

    @Override
    public boolean isHost() {
        // Compares the signed-in user id with the creator id as strings: creatorId 42 matches a
        // user id of "42". A null user id never matches.
        return TextUtils.equals(UserManager.INSTANCE.getUserId(), String.valueOf(roomExtra.room.creatorId));
    }

    @Override
    public boolean isOwner() {
        // Returns false when the room, the user id or the co-owner list is missing, before any
        // comparison.
        if (roomExtra.room == null || UserManager.INSTANCE.getUserId() == null || roomExtra.room.getCoOwners() == null) {
            return false;
        }
        // A match means the current user's id string equals a co-owner's userID converted with
        // String.valueOf.
        for (RoomBean.RoomUserModel member : roomExtra.room.getCoOwners()) {
            if (TextUtils.equals(String.valueOf(member.userID), UserManager.INSTANCE.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAdmin() {
        List<RoomBean.RoomUserModel> admins = roomExtra.room.getAdmins();
        // Uses contains with the user object from UserManager, so a match depends on that object's
        // equals method against the admin entries.
        return admins != null && admins.contains(UserManager.INSTANCE.getUser());
    }

    @Override
    public long getRoomId() {
        return roomExtra.room.id;
    }

    @Override
    public long getHostStatus() {
        // Returns the room level for the presenter's host-status query.
        return roomExtra.room.level;
    }

    @Override
    public int getMultiChatPermission() {
        // Returns roomMode, which confirmRoomModeChange treats as 0 for solo and 1 for multi.
        return roomExtra.room.roomMode;
    }

    /**
     * Redraws every summary row from roomExtra. It returns while the fragment is not added or
     * there is no bean, so events and presenter callbacks may call it at any time.
     */
    private void refreshRoomInfo() {
        if (!isAdded() || roomExtra == null) {
            return;
        }
        updateRoomLabels();
        mTxtName.setText(roomExtra.room.name);
        mTxtRoomID.setText(getString(R.string.numeric, roomExtra.room.index));
        // Mode 1 shows the multi label; any other value shows solo.
        if (roomExtra.room.roomMode == 1) {
            mTxtRoomModeType.setText(R.string.party_room_info_room_mode_type_multi);
        } else {
            mTxtRoomModeType.setText(R.string.party_room_info_room_mode_type_solo);
        }

        ImageLoader2.with(this).load(roomExtra.room.levelImage).into(mImgLevel);
        ImageLoader2.with(this).load(roomExtra.room.coverImage).placeholder(R.drawable.place_holder_ktv_room_cover).into(mImgCover);

        // Each preview strip hides all three slots, then shows one slot per entry up to three. A
        // list of two shows slots 0 and 1; entries after the third are not previewed; a null list
        // leaves all slots hidden.
        mLytAlbum0.setVisibility(View.GONE);
        mLytAlbum1.setVisibility(View.GONE);
        mLytAlbum2.setVisibility(View.GONE);
        if (roomExtra.room.albums != null) {
            int albumSize = roomExtra.room.albums.size();
            if (albumSize > 0) {
                mLytAlbum0.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(roomExtra.room.albums.get(0).cloudUrl).into(mImgAlbum0);
            }
            if (albumSize > 1) {
                mLytAlbum1.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(roomExtra.room.albums.get(1).cloudUrl).into(mImgAlbum1);
            }
            if (albumSize > 2) {
                mLytAlbum2.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(roomExtra.room.albums.get(2).cloudUrl).into(mImgAlbum2);
            }
        }
        mTxtAnnounce.setText(roomExtra.room.getAnnouncement());

        if (roomExtra.room.getOwner() != null) {
            ImageLoader2.with(this).load(roomExtra.room.getOwner().avatar).placeholder(R.drawable.singer_place_holder).circleCrop().into(mImgOwner);
        }
        // Admin avatars follow the same three-slot pattern as the album strip.
        mImgAdmin0.setVisibility(View.GONE);
        mImgAdmin1.setVisibility(View.GONE);
        mImgAdmin2.setVisibility(View.GONE);
        if (roomExtra.room.getAdmins() != null) {
            List<RoomBean.RoomUserModel> admins = roomExtra.room.getAdmins();
            int adminSize = admins.size();
            if (adminSize > 0) {
                mImgAdmin0.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(admins.get(0).avatar).into(mImgAdmin0);
            }
            if (adminSize > 1) {
                mImgAdmin1.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(admins.get(1).avatar).into(mImgAdmin1);
            }
            if (adminSize > 2) {
                mImgAdmin2.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(admins.get(2).avatar).into(mImgAdmin2);
            }
        }

        // Block-list avatars are always hidden here. Only the row itself depends on role: it is
        // visible to a co-owner, an admin or the creator.
        mImgBlockList0.setVisibility(View.GONE);
        mImgBlockList1.setVisibility(View.GONE);
        mImgBlockList2.setVisibility(View.GONE);
        if (isOwner() || isAdmin() || isHost()) {
            mLytBlockList.setVisibility(View.VISIBLE);
        } else {
            mLytBlockList.setVisibility(View.GONE);
        }

        if (roomExtra.room.level <= 1) {
            mLytCoOwner.setVisibility(View.GONE);
        }
        else {
            mLytCoOwner.setVisibility(View.GONE);
            mImgCoOwner0.setVisibility(View.GONE);
            mImgCoOwner1.setVisibility(View.GONE);
            mImgCoOwner2.setVisibility(View.GONE);
            if (roomExtra.room.getCoOwners() != null) {
                List<RoomBean.RoomUserModel> coOwners = roomExtra.room.getCoOwners();
                int founderSize = coOwners.size();
                if (founderSize > 0) {
                    mImgCoOwner0.setVisibility(View.VISIBLE);
                    ImageLoader2.with(this).load(coOwners.get(0).avatar).into(mImgCoOwner0);
                }
                if (founderSize > 1) {
                    mImgCoOwner1.setVisibility(View.VISIBLE);
                    ImageLoader2.with(this).load(coOwners.get(1).avatar).into(mImgCoOwner1);
                }
                if (founderSize > 2) {
                    mImgCoOwner2.setVisibility(View.VISIBLE);
                    ImageLoader2.with(this).load(coOwners.get(2).avatar).into(mImgCoOwner2);
                }
            }
        }

        // Broad avatars follow the same three-slot pattern as the album and admin strips.
        mImgBroad0.setVisibility(View.GONE);
        mImgBroad1.setVisibility(View.GONE);
        mImgBroad2.setVisibility(View.GONE);
        if (roomExtra.room.getBroads() != null) {
            List<RoomBean.RoomUserModel> broads = roomExtra.room.getBroads();
            int broadSize = broads.size();
            if (broadSize > 0) {
                mImgBroad0.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(broads.get(0).avatar).into(mImgBroad0);
            }
            if (broadSize > 1) {
                mImgBroad1.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(broads.get(1).avatar).into(mImgBroad1);
            }
            if (broadSize > 2) {
                mImgBroad2.setVisibility(View.VISIBLE);
                ImageLoader2.with(this).load(broads.get(2).avatar).into(mImgBroad2);
            }
        }

        // Any limit other than ALL, including null, shows label 0; ALL shows label 1.
        int restrictedIndex = roomExtra.room.cutsingLimit != SingCutLimit.ALL ? 0 : 1;
        mTxtManageRestrictedUses.setText(restrictedUseNames[restrictedIndex]);
        // A null cut time shows index 0, the first label built in onStopCapture.
        int timeIndex = roomExtra.room.cutsingTime != null ? roomExtra.room.cutsingTime.ordinal() : 0;
        mTxtManageSingingTime.setText(singCutTimeNames[timeIndex]);
        // The current join rule is always looked up in the with-family array by JoinRule ordinal.
        // If the ordinal is past the end of the array, the exception is printed and the previous
        // text stays.
        String[] joinRuleNames = getResources().getStringArray(R.array.party_room_limit_whocanjoin_with_family);
        int joinIndex = roomExtra.room.joinRule != null ? roomExtra.room.joinRule.ordinal() : 0;
        try {
            mTxtJoinRule.setText(joinRuleNames[joinIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null sing rule shows index 0.
        int singIndex = roomExtra.room.singRule != null ? roomExtra.room.singRule.ordinal() : 0;
        mTxtSingRule.setText(singRuleNames[singIndex]);

        // The click handler is attached only when recommendations carry both a title and a URL,
        // because openRecommendation opens that URL.
        if (roomExtra.recommendations != null &&
                !StringUtils.isEmpty(roomExtra.recommendations.title) &&
                !StringUtils.isEmpty(roomExtra.recommendations.url)) {
            mTxtRecommendations.setText(R.string.party_room_build_modify_recommendation_title);
            mLytRecommendations.setVisibility(View.GONE);
            mLytRecommendations.setOnClickListener(this::openRecommendation);
        } else {
            mLytRecommendations.setVisibility(View.GONE);
        }

        if (roomExtra.room != null) {
            if(this.languageBean == null){
                this.languageBean = new LocalContentLanguageBean();
            }
            String langCode = roomExtra.room.languageCode;
            String langDisplayText = this.languageBean.getLanguageFromCode(langCode);
            // The text is set only when the lookup returns something, so an unknown code keeps
            // whatever was shown before.
            if(!TextUtils.isEmpty(langDisplayText)){
                mTxtLanguage.setText(langDisplayText);
            }
        }

        mLytRoomMode.setVisibility(View.GONE);

        if(roomExtra.familyInfo !=null && roomExtra.familyInfo.familyEntrance){
            mLayFamily.setOnClickListener(this::onFamilyClick);
            mLayFamily.setVisibility(View.GONE);


        }else{
            mLayFamily.setVisibility(View.GONE);
        }
    }

    /**
     * Creator or co-owner only. The URL opens only if the activity is not destroyed, but the
     * recommend event is logged either way.
     */
    private void openRecommendation(View v) {
        if (isHost() || isOwner()) {
            FragmentActivity activity = getActivity();
            if (!ActivityHelper.isContextDestroyed(activity)) {
                UrlRouter.INSTANCE.openUrl(activity, roomExtra.recommendations.url);
            }
            EventLogger.getInstance().logEvent(getCurrentPageName(), "recommend", getSourceName(), null);
        }
    }

    /**
     * Builds the family home deep link from familyId and opens it, unless isRoomOperator returns
     * true for the current room data.
     */
    private void onFamilyClick(View v) {

        if(KtvRoomHelper.INSTANCE.isRoomOperator(RoomManager.INSTANCE.getRoomData())) return;

        String url = DeepLinks.getFamilyHomeUrl(String.valueOf(roomExtra.familyInfo.familyId));
        UrlRouter.INSTANCE.openUrl(getContext(), url);
    }

    /**
     * Enables the label strip for room managers or users with canEditBasic, and pushes the label
     * list into it only once.
     */
    private void updateRoomLabels() {
        boolean canUpdateRoom = RoomManager.INSTANCE.getRoomData().isManager() ||
                roomExtra.canEditBasic;

        if (canUpdateRoom) {
            roomLabelLayout.setEnabled(true);
        }else{
            roomLabelLayout.setEnabled(false);
        }

        if (roomExtra != null && roomExtra.room != null && roomExtra.roomLabelList != null && !roomExtra.roomLabelList.isEmpty() && !roomLabelInitialized) {
            RoomLabelBean label = roomExtra.room.roomLabel;
            List<RoomLabelBean> labelLst = roomExtra.roomLabelList;
            // Stays -1 when the room has no label or its id is not in the list, and is passed to
            // updateLabels as it is. Example: list ids 5, 8, 9 with room label 8 gives index 1.
            int selectedLabelIndex = -1;
            if (labelLst != null && label != null) {
                for (int i = 0; i < labelLst.size(); i++) {
                    if (labelLst.get(i).id == label.id) {
                        selectedLabelIndex = i;
                        break;
                    }
                }
            }
            roomLabelLayout.updateLabels(labelLst, selectedLabelIndex);
            roomLabelInitialized = true;
        }
    }


    /**
     * Opens the sub-page named by sub_page without the slide animation. Known keys are level,
     * admins, broads, songs and album; any other value, and a missing extra, opens nothing.
     */
    private void handleSubPage() {
        if (getActivity().getIntent() == null) {
            return;
        }
        String subPage = getActivity().getIntent().getStringExtra("sub_page");
        if (subPage != null) {
            switch (subPage) {
                case "level":
                    showLevelFragment(false);
                    break;
                case "admins":
                    showAdminFragment(false);
                    break;
                case "broads":
                    showBroadFragment(false);
                    break;
                case "songs":
                    showSongsFragment(false);
                    break;
                case "album":
                    showAlbumFragment(false);
                    break;
            }
        }
    }

    /**
     * Official rooms never open the level page.
     */
    private void showLevelFragment(boolean isAnimation) {
        if (roomExtra.room != null && roomExtra.room.isOfficial()) {
            return;
        }
        Fragment fragment = BuildRoomLevelFragment.newInstance(roomExtra);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "level");
        fm.commit();
    }

    private void showAlbumFragment(boolean isAnimation) {
        Fragment fragment = BuildAlbumFragment.newInstance(roomExtra);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "album");
        fm.commit();
    }

    /**
     * A null admin list opens nothing; an empty list still opens the member page. The co-owner and
     * broad pages below follow the same rule.
     */
    private void showAdminFragment(boolean isAnimation) {
        List<RoomBean.RoomUserModel> admins = roomExtra.room.getAdmins();
        if (admins == null) {
            return;
        }
        Fragment fragment = BuildMemberFragment.newInstance(getString(R.string.party_room_info_admin), roomExtra, admins);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "admins");
        fm.commit();
    }

    private void showCoOwnerFragment(boolean isAnimation) {
        List<RoomBean.RoomUserModel> founders = roomExtra.room.getCoOwners();
        if (founders == null) {
            return;
        }
        Fragment fragment = BuildMemberFragment.newInstance(getString(R.string.party_room_info_founder_co_owner), roomExtra, founders);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "coOwners");
        fm.commit();
    }

    private void showBlockListFragment(boolean isAnimation) {
        // The block-list page gets the whole room bean and has no null check of its own.
        Fragment fragment = BuildBlockListFragment.newInstance(roomExtra);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "blockList");
        fm.commit();
    }

    private void showBroadFragment(boolean isAnimation) {
        List<RoomBean.RoomUserModel> boads = roomExtra.room.getBroads();
        if (boads == null) {
            return;
        }
        Fragment fragment = BuildMemberFragment.newInstance(getString(R.string.party_room_info_contractsinger), roomExtra, boads);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "broads");
        fm.commit();
    }

    private void showSongsFragment(boolean isAnimation) {
        // The jukebox page opens with the whole room bean, the same as the level and album pages.
        Fragment fragment = BuildJukeboxFragment.newInstance(roomExtra);
        androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        fm.setCustomAnimations(isAnimation ? R.anim.slide_left_enter : 0, 0);
        fm.replace(R.id.stb_fragment, fragment, "songs");
        fm.commit();
    }

    @Override
    public String getCurrentPageName() {
        return "modify_room";
    }

    @Override
    public String getSourceName() {
        return "party_room";
    }

    private void subscribeEvents() {
        addDisposable(RxBus.getInstance().toObservable(MemberRoleChangedEvent.class)
                .subscribe(new Consumer<MemberRoleChangedEvent>() {
                    @Override
                    public void accept(MemberRoleChangedEvent milestoneEvent) throws Exception {
                        onMemberRoleChanged(milestoneEvent);
                    }

                    // Applies one member's new roles to the room. The owner slot is replaced when
                    // the member is the creator. For each of the co-owner, admin and broad lists,
                    // a true flag adds the member once and a false flag removes them. A missing
                    // list is created and stored so the change is not lost. contains and remove
                    // depend on RoomUserModel equality.
                    public void onMemberRoleChanged(MemberRoleChangedEvent event) throws Exception {
                        if (roomExtra == null) {
                            return;
                        }
                        RoomBean.RoomUserModel member = event.getUserBean();
                        // userID is compared with creatorId converted to a string, the same way
                        // isHost compares.
                        if (TextUtils.equals(member.userID, String.valueOf(roomExtra.room.creatorId))) {
                            roomExtra.room.setOwner(member);
                        }

                        List<RoomBean.RoomUserModel> founders = roomExtra.room.getCoOwners();
                        if (founders == null) {
                            founders = new ArrayList<>();
                            roomExtra.room.setCoOwners(founders);
                        }
                        if (member.isCoOwner) {
                            if (!founders.contains(member)) {
                                founders.add(member);
                            }
                        } else {
                            founders.remove(member);
                        }

                        List<RoomBean.RoomUserModel> admins = roomExtra.room.getAdmins();
                        if (admins == null) {
                            admins = new ArrayList<>();
                            roomExtra.room.setAdmins(admins);
                        }
                        if (member.isAdmin()) {
                            if (!admins.contains(member)) {
                                admins.add(member);
                            }
                        } else {
                            admins.remove(member);
                        }
                        List<RoomBean.RoomUserModel> broads = roomExtra.room.getBroads();
                        if (broads == null) {
                            broads = new ArrayList<>();
                            roomExtra.room.setBroads(broads);
                        }

                        if (member.isBroad) {
                            if (!broads.contains(member)) {
                                broads.add(member);
                            }
                        } else {
                            broads.remove(member);
                        }

                        // fixRoleManual runs after all three lists are updated and before the
                        // redraw, so the page draws the room after that call.
                        roomExtra.room.fixRoleManual();

                        refreshRoomInfo();
                    }
                }));

        addDisposable(RxBus.getInstance().toObservable(ContentLanguageChangeForKTVEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ContentLanguageChangeForKTVEvent>() {
                    @Override
                    public void accept(ContentLanguageChangeForKTVEvent milestoneEvent) throws Exception {
                        // Language picks from the dialog opened in clickLanguage arrive here on
                        // the main thread.
                        onShareTextEvent(milestoneEvent);
                    }
                })
        );

        addDisposable(RxBus.getInstance().toObservable(RoomInfoChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomInfoChangedEvent>() {
                    @Override
                    public void accept(RoomInfoChangedEvent milestoneEvent) throws Exception {
                        // Room-info changes are handled on the main thread because the handler may
                        // write to a TextView.
                        onRoomUpdateEvent(milestoneEvent);
                    }
                })
        );
    }

    /**
     * Sends the chosen language code to the presenter through setPassword. An empty or null code
     * is ignored.
     */
    private void onShareTextEvent(ContentLanguageChangeForKTVEvent event) throws Exception {

        if (!TextUtils.isEmpty(event.getLanguageCode())) {
            // 将用户选中的语言 发到presenter 修改
            ((RoomSettingPresenter) getPresenter()).setPassword(event.getLanguageCode());
        }

    }

    /**
     * Type 9 copies the event's announcement into the view. Type 257 stores the cover image value
     * in roomExtra without reloading the preview. Any exception, such as a missing room, is
     * printed and swallowed, so one bad event does not end the subscription.
     */
    private void onRoomUpdateEvent(RoomInfoChangedEvent event) throws Exception {

        try {
            if (event.type == 9) {
                mTxtAnnounce.setText(event.room.getAnnouncement());
            }

            if (event.type == 257) {
                roomExtra.room.coverImage = event.room.coverImage;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 点击修改房间封面
     */
    private void showCoverDialog() {
        // Offers two working actions: taking a photo, which stores the returned path in coverPath
        // for request code 2, and picking an image. The other three options are empty.
        final String title = ResourceUtils.getString(R.string.change_my_cover);

        new ActionDialog(getActivity(), title, new ActionDialog.ActionDialogListener() {
            @Override
            public void onTakePhoto() {
                coverPath = ImagePickUtils.takePhotoFromFragment(BuildModifyFragment.this);
            }

            @Override
            public void onPickImage() {
                ImagePickUtils.pickImageFromFragment(BuildModifyFragment.this);
            }

            @Override
            public void onOptionC() {

            }

            @Override
            public void onOptionD() {

            }

            @Override
            public void onOptionE() {

            }


        });

    }


    /**
     * Counts as changed when the edited text differs from room.name. Confirming sends the text
     * through the presenter's setBackground.
     */
    private EditDialogListener nameListener = new EditDialogListener() {

        @Override
        boolean hasChanged() {
            return !TextUtils.equals(roomExtra.room.name, editDialog.getText());
        }

        @Override
        void confirmChange() {
            ((RoomSettingPresenter) getPresenter()).setBackground(editDialog.getText());
        }
    };


    /**
     * A null announcement is treated as an empty string, so leaving an empty announcement empty is
     * not flagged as a change.
     */
    private EditDialogListener announceListener = new EditDialogListener() {

        @Override
        boolean hasChanged() {
            return !TextUtils.equals(roomExtra.room.getAnnouncement() == null ? "" : roomExtra.room.getAnnouncement(), editDialog.getText());
        }

        @Override
        void confirmChange() {
            ((RoomSettingPresenter) getPresenter()).setNotice(editDialog.getText());
        }
    };

    /**
     * Shared flow for the two edit fields. It serves both the editor's result callback and the
     * unsaved-changes dialog's buttons, and subclasses only decide whether the text changed and
     * how to submit it.
     */
    abstract class EditDialogListener implements DialogInterface.OnClickListener, EditTextFragment.OnEditListener {

        @Override
        public void onResult(EditTextFragment fragment, int result) {
            // Result 0 closes the editor at once if nothing changed, or asks first through the
            // unsaved dialog, which uses this same listener. Result 1 checks the length and
            // submits. Any other result is ignored.
            if (result == 0) {
                if (hasChanged()) {
                    showUnsavedDialog(this);
                } else {
                    dismissEditDialog();
                }
            } else if (result == 1) {
                checkAndConfirm();
            }
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. Negative drops
            // the edit by closing the editor; positive submits through the same path as result 1.
            if (which == -2) {
                dismissEditDialog();
            } else if (which == -1) {
                checkAndConfirm();
            }
        }

        /**
         * Submitting does not close the editor; onModifyType does that once the presenter reports
         * the change.
         */
        private void checkAndConfirm() {
            if (editDialog == null) {
                return;
            }
            // A max count of 0 means no limit. Over the limit, the method returns without a
            // message and the editor stays open: with a max of 20, a count of 21 submits nothing.
            if (editDialog.getMaxCount() != 0 && UriExtKt.countCodePoints(editDialog.getText()) > editDialog.getMaxCount()) {
                return;
            }
            confirmChange();
        }

        abstract boolean hasChanged();

        abstract void confirmChange();
    }

    /**
     * One listener serves both buttons, and the which value tells them apart. The dialog is shown
     * only if it was created and the context is still alive.
     */
    private void showUnsavedDialog(DialogInterface.OnClickListener listener) {
        Context context = getContext();
        androidx.appcompat.app.AlertDialog unsavedDialog = DialogUtils.showDialog(context,
                null, getString(R.string.party_myroom_modify_not_saving),
                getString(R.string.save), listener, getString(R.string.dialog_exit), listener, null);
        if (unsavedDialog != null && !ActivityHelper.isContextDestroyed(context)) {
            unsavedDialog.show();
        }
    }

    private void showJoinRuleDialog() {
        // The family join options are offered only when the room has a nonzero family id and the
        // preference allows it. Otherwise the shorter array is used.
        boolean showFamilyJoinRule = roomExtra.familyInfo != null && roomExtra.familyInfo.familyId != 0 && AppPreferences.instance.getShowFamilyMemberJoinRule();
        final String[] joinRuleNames = ResourceUtils.getStringArray(showFamilyJoinRule ? R.array.party_room_limit_whocanjoin_with_family : R.array.party_room_limit_whocanjoin);
        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog dialog = DialogUtils.showItemsDialog(activity,
                getString(R.string.party_room_info_whocanjoin), joinRuleNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label changes locally right away, and row index which becomes
                        // JoinRule.values()[which], so row order must follow the enum order.
                        mTxtJoinRule.setText(joinRuleNames[which]);
                        ((RoomSettingPresenter) getPresenter()).setJoinRule(JoinRule.values()[which]);
                    }
                }, null);
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    private void showSingRuleDialog() {
        FragmentActivity activity = getActivity();
        androidx.appcompat.app.AlertDialog dialog = DialogUtils.showItemsDialog(activity,
                getString(R.string.party_room_info_whocansing), getResources().getStringArray(R.array.party_room_limit_whocansing), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pattern as the join rule: the label updates at once and row which
                        // becomes SingRule.values()[which].
                        mTxtSingRule.setText(singRuleNames[which]);
                        ((RoomSettingPresenter) getPresenter()).setSingRule(SingRule.values()[which]);
                    }
                }, null);
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    /**
     * Built once and reused until dismissed; its dismiss listener clears the field. It is shown
     * only while the activity is alive.
     */
    private void showRestrictedUseDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (restrictedUseDialog == null) {
            restrictedUseDialog = DialogUtils.showDialog(activity, new STBaseDialogView.Builder(activity)
                    .setCancelable(true).setTitle(R.string.party_room_info_manage_singing_restricte_title)
                    .setGravity(Gravity.CENTER).setShowCloseButton(true)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14)
                    .setAdapter(new DialogItemAdapter(restrictedUseNames, activity))
                    .setOnItemClickListener(this::onRestrictedUseSelected)
                    .build(), true);
            if (restrictedUseDialog != null) {
                restrictedUseDialog.setOnDismissListener(this::onRestrictedUseDialogDismissed);
            }
        }
        if (ActivityHelper.isActivityAlive(activity) && restrictedUseDialog != null) {
            restrictedUseDialog.show();
        }
    }

    /**
     * Row 0 is compared as ORDINARY and row 1 as ALL, while the value sent is
     * SingCutLimit.values()[1 - i]: row 0 sends values()[1] and row 1 sends values()[0]. Nothing
     * is sent when the current limit is null or unchanged, and the dialog is always dismissed.
     */
    private void onRestrictedUseSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (roomExtra.room.cutsingLimit != null &&
                roomExtra.room.cutsingLimit != (i == 0 ? SingCutLimit.ORDINARY : SingCutLimit.ALL)) {
            mTxtManageRestrictedUses.setText(restrictedUseNames[i]);
            ((RoomSettingPresenter) getPresenter()).setSingCutLimit(SingCutLimit.values()[1 - i]);
        }
        if (restrictedUseDialog != null) {
            restrictedUseDialog.dismiss();
        }
    }

    private void onRestrictedUseDialogDismissed(DialogInterface dialogInterface) {
        restrictedUseDialog = null;
    }

    /**
     * Same build-once, clear-on-dismiss lifecycle as the restricted-use dialog, listing the labels
     * from onStopCapture.
     */
    private void showSingCutTimeDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (singCutTimeDialog == null) {
            singCutTimeDialog = DialogUtils.showDialog(activity, new STBaseDialogView.Builder(activity)
                    .setCancelable(true).setGravity(Gravity.CENTER).setShowCloseButton(true)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, 14)
                    .setTitle(R.string.party_room_info_manage_singing_cut_time_title)
                    .setAdapter(new DialogItemAdapter(singCutTimeNames, activity))
                    .setOnItemClickListener(this::onSingCutTimeSelected)
                    .build(), true);
            if (singCutTimeDialog != null) {
                singCutTimeDialog.setOnDismissListener(this::onSingCutTimeDialogDismissed);
            }
        }
        if (ActivityHelper.isActivityAlive(activity) && singCutTimeDialog != null) {
            singCutTimeDialog.show();
        }
    }

    private void onSingCutTimeSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // A null cut time counts as ordinal 0. Row i sends SingCutTime.values()[i] only when it
        // differs: with current ordinal 2, tapping row 2 sends nothing.
        int currentIndex = roomExtra.room.cutsingTime != null ? roomExtra.room.cutsingTime.ordinal() : 0;
        if (i != currentIndex) {
            ((RoomSettingPresenter) getPresenter()).setSingCutTime(SingCutTime.values()[i]);
        }
        if (singCutTimeDialog != null) {
            singCutTimeDialog.dismiss();
        }
    }

    private void onSingCutTimeDialogDismissed(DialogInterface dialogInterface) {
        singCutTimeDialog = null;
    }

    /**
     * Crops to a 1:1 square at a requested 640 by 640 using ClipImageActivity. The result returns
     * to this fragment under request code 203. A null URI starts nothing.
     */
    private void startCrop(Uri uri) {
        if (uri != null) {
            CropImage.activity(uri)
                    .setAspectRatio(1, 1)
                    .setRequestedSize(640, 640)
                    .start(getActivity(), this, ClipImageActivity.class);
        }
    }

    /**
     * Acts only while the editor is attached. It removes the editor with the slide-out animation,
     * then detaches the listener and clears the field, so checkAndConfirm and later calls find no
     * editor.
     */
    private void dismissEditDialog() {
        if (editDialog != null && editDialog.isAdded()) {
            androidx.fragment.app.FragmentTransaction fm = getChildFragmentManager().beginTransaction();
            fm.setCustomAnimations(0, R.anim.slide_right_exit);
            fm.remove(editDialog);
            fm.commit();
            editDialog.setOnEditListener(null);
            editDialog = null;
        }
    }

    private void finishActivity() {
        // A detached fragment has no activity, so the back tap then does nothing.
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }


    /**
     * 显示选择房间模式的dialog
     */
    private void showRoomModeDialog() {
        // Shows a bottom sheet with solo, multi and cancel options, each of which closes the
        // sheet. The sheet's design_bottom_sheet container is made transparent so only the
        // inflated layout's own background shows.
        FragmentActivity activity = getActivity();
        if (null == activity) return;

        BottomSheetDialog sheet = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ktv_room_info_room_mode_select, null);
        view.findViewById(R.id.tv_mode_solo).setOnClickListener(v -> onChangeToSoloClick(sheet, v));
        view.findViewById(R.id.tv_mode_multi).setOnClickListener(v -> onChangeToMultiClick(sheet, v));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> onCancelModeClick(sheet, v));
        sheet.setContentView(view);
        sheet.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        sheet.show();
    }


    /**
     * 改变为 solo 模式
     *
     * @param dialog dialog
     * @param view   view
     */
    private void onChangeToSoloClick(BottomSheetDialog dialog, View view) {
        // The content string id alone tells confirmRoomModeChange which mode was picked.
        confirmRoomModeChange(R.string.party_room_info_room_mode_change_dialog_content_change_to_solo);
        dialog.cancel();
    }


    /**
     * 改变为 multi 模式
     *
     * @param dialog1 dialog
     * @param view    view
     */
    private void onChangeToMultiClick(BottomSheetDialog dialog1, View view) {
        confirmRoomModeChange(R.string.party_room_info_room_mode_change_dialog_content_change_to_multi);
        dialog1.cancel();
    }


    /**
     * Closes the sheet without changing anything.
     */
    private static void onCancelModeClick(BottomSheetDialog dialog, View view) {
        dialog.cancel();
    }


    /**
     * 显示确定的dialog
     *
     * @param contentResId 弹窗的content
     */
    private void confirmRoomModeChange(int contentResId) {
        FragmentActivity fragmentActivity = getActivity();
        if (null == fragmentActivity) {
            return;
        }

        // The mode comes from the resource id: the multi string gives 1, anything else 0. If it
        // equals the current roomMode, no dialog appears; with roomMode 1, tapping multi returns
        // here.
        int roomMode = 0;  //solo 模式：0  multi 模式：1
        if (contentResId == R.string.party_room_info_room_mode_change_dialog_content_change_to_multi) {
            roomMode = 1;
        }

        if (getMultiChatPermission() == roomMode) {
            return;
        }
        // A final copy so the confirm lambda can capture the chosen mode.
        final int finalMode = roomMode;
        String content = ResourceUtils.getString(contentResId);
        DialogUtils.showDialog(fragmentActivity, ResourceUtils.getString(R.string.party_room_info_room_mode_change_dialog_title), content,
                getString(R.string.OK), (dialog, which) -> onRoomModeConfirm(finalMode, dialog, which),
                getString(R.string.Cancel), (dialog, which) -> onRoomModeCancel(dialog, which)
        ).show();

    }

    /**
     * Sends the mode to the presenter through setPlayerLimits, together with the message id used
     * when the change fails, then closes the dialog.
     */
    private void onRoomModeConfirm(int finalMode, DialogInterface dialog, int which) {
        ((RoomSettingPresenter) getPresenter()).setPlayerLimits(finalMode, R.string.party_myroom_modify_failed);
        dialog.cancel();
    }

    private static void onRoomModeCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    /**
     * Always false for this page.
     */
    @Override
    public boolean isRestricted() {
        return false;
    }

    @Override
    public void kickUser(String userId) {

    }
}
