/*
 * Drives the screen for creating a room. The user picks a cover image, a name, join and sing
 * rules, a content language, a room mode and an optional label. These choices collect in one
 * BaseRoomBean, which createRoom hands to the presenter together with the cropped cover path.
 * Picking a cover or a name opens another activity, and onActivityResult writes the result back
 * into the form; gallery and camera images go through a square crop first. The presenter reports
 * back through showLoading, showLabels, showRoom and showError, and a successful creation joins
 * the new room and then finishes the hosting activity.
 */
package com.lorrenia.ktvlib.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.lorrenia.common.view.dialog.ActionDialog;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BackHandlingFragment;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.log.source.LogSource;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.ktvlib.ActivityJumpUtil;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.contract.RoomLabelContract;
import com.lorrenia.ktvlib.presenter.KtvRoomPresenter;
import com.lorrenia.quasato.general.contentlanguage.ContentLanguageChangeForKTVEvent;
import com.lorrenia.quasato.general.contentlanguage.ContentLanguageKt;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.publish.ClipImageActivity;
import com.lorrenia.quasato.ktv.bean.BaseRoomBean;
import com.lorrenia.quasato.ktv.bean.JoinRule;
import com.lorrenia.quasato.ktv.bean.LocalContentLanguageBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.SingRule;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.voicex.RoomJoinRequester;
import com.lorrenia.voicex.bean.RoomLabelBean;
import com.lorrenia.voicex.bean.RoomLabelResponse;
import com.lorrenia.voicex.view.RoomLabelLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Takes the presenter's callbacks through RoomLabelContract.Presenter and serves as a LogSource,
 * so its page name and source name tag every event it logs.
 */
public class BuildCreateFragment extends BackHandlingFragment implements LogSource, RoomLabelContract.Presenter {
    @BindView(R.id.back_iv)
    ImageView mImgBackward;
    @BindView(R.id.search_iv)
    ImageView mImgSearch;
    @BindView(R.id.right_tv)
    TextView mTxtRight;
    @BindView(R.id.title_tv)
    TextView mTxtTitle;

    @BindView(R.id.img_cover)
    ImageView mImgCover;
    @BindView(R.id.img_renew)
    ImageView mImgRenew;
    @BindView(R.id.lyt_cover)
    View mLytCover;

    @BindView(R.id.lyt_name)
    View mLytName;
    @BindView(R.id.txt_name)
    TextView mTxtName;

    @BindView(R.id.lyt_joinrule)
    View mLytJoinRule;
    @BindView(R.id.txt_joinrule)
    TextView mTxtJoinRule;

    @BindView(R.id.lyt_singrule)
    View mLytSingRule;
    @BindView(R.id.txt_singrule)
    TextView mTxtSingRule;
    @BindView(R.id.txt_lanaguage_text)
    TextView mTxtLanguage;

    @BindView(R.id.lyt_room_mode)
    View mLytRoomMode;
    @BindView(R.id.txt_room_mode_type)
    TextView mTxtRoomModeType;

    @BindView(R.id.create_room_button)
    View createRoomButton;
    @BindView(R.id.room_tag_layout)
    RoomLabelLayout roomLabelLayout;

    @BindView(R.id.lyt_room_tag)
    View roomLabelContainer;

    @BindView(R.id.lyt_loading)
    View loadingLayout;

    @BindView(R.id.tv_update_cover_tips)
    TextView tvUpdateCoverTips;

    /**
     * Form state sent to the presenter by createRoom. The same instance is kept throughout, so
     * each selection overwrites one field in place.
     */
    private BaseRoomBean roomInfo = new BaseRoomBean();

    /**
     * Sing-rule labels indexed by SingRule ordinal. They are loaded once in onCreate and used both
     * for the initial text and for dialog selections.
     */
    private String[] singRuleOptions;

    /**
     * Path returned when a camera capture starts. It is read back when that request's result
     * arrives, because that branch crops this file rather than anything in the result intent.
     */
    private String capturedPhotoPath;

    /**
     * Converts between language codes and display names for the language row.
     */
    private LocalContentLanguageBean contentLanguage;

    /**
     * Name last returned by the name editor. Together with coverPath it decides which warning the
     * exit dialog shows.
     */
    private String roomName;

    /**
     * File path of the cropped cover. createRoom requires it to be non-empty and to point to a
     * file that exists.
     */
    private String coverPath;
    /**
     * Created lazily by getPresenter, which is the only place this field is read.
     */
    private RoomLabelContract.View2 presenter;

    /**
     * Label last tapped in the label layout, or null if none was tapped. createRoom turns null
     * into label id -1.
     */
    private RoomLabelBean selectedRoomLabel = null;

    @Override
    public BasePresenter getBasePresenter() {
        // The base class reaches the presenter through this method, which creates it on first use.
        return getPresenter();
    }

    @Override
    public void setPresenter(RoomLabelContract.View2 presenter) {
        attachPresenter((RoomLabelContract.View2) presenter);
    }

    /**
     * The arguments bundle is empty. The screen takes no inputs and starts from the defaults set
     * in onCreate.
     */
    public static BuildCreateFragment newInstance() {
        Bundle args = new Bundle();
        BuildCreateFragment fragment = new BuildCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void attachPresenter(RoomLabelContract.View2 presenter) {

    }

    /**
     * Creates the presenter on the first call and returns the same instance afterwards. Every
     * presenter access in this class goes through here, so the first access can come from any
     * lifecycle method or click path.
     */
    public RoomLabelContract.View2 getPresenter() {
        if (this.presenter == null) {
            this.presenter = new KtvRoomPresenter(this);
        }
        return this.presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults set before any view exists: anyone may join and sing, and mode 0 is the solo
        // mode that onViewCreated displays.
        roomInfo.joinRule = JoinRule.ANYONE;
        roomInfo.singRule = SingRule.ANYONE;
        roomInfo.roomMode = 0;
        // Loaded here rather than in onViewCreated because onSingRuleSelected also indexes into
        // it.
        singRuleOptions = getResources().getStringArray(R.array.party_room_limit_whocansing);
        contentLanguage = new LocalContentLanguageBean();
        // Observed on the main thread because onLanguageChanged updates a TextView.
        subscribeLanguageEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ktv_build_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Reuses the shared title bar. Search is hidden but keeps its space, and the right-hand
        // DONE action is set up but hidden, so the bottom create button is the visible trigger.
        mImgSearch.setVisibility(View.INVISIBLE);
        mTxtRight.setVisibility(View.GONE);
        mTxtRight.setText(R.string.DONE);
        mTxtRight.setTextColor(ResourceUtils.getColor(R.color.control_tray_control));
        mTxtTitle.setText(R.string.kiblib_create_my_room);
        mTxtRoomModeType.setText(R.string.party_room_info_room_mode_type_solo);
        String[] joinRuleOptions = getResources().getStringArray(R.array.party_room_limit_whocanjoin_with_family);
        // The label shown is the entry at the rule's ordinal. Each option array must therefore
        // list its entries in the same order as the matching enum's constants.
        mTxtJoinRule.setText(joinRuleOptions[roomInfo.joinRule.ordinal()]);
        mTxtSingRule.setText(singRuleOptions[roomInfo.singRule.ordinal()]);

        // Both this button and the right_tv action end in createRoom.
        createRoomButton.setOnClickListener(v -> onCreateRoomClick(v));
        setupDefaultLanguage();
        // Tapping a label only records it. Nothing is sent until createRoom runs.
        roomLabelLayout.setOnItemClickListener(labelBean -> setRoomLabel(labelBean));
    }

    private void onCreateRoomClick(View v) {
        createRoom();
    }

    private void setRoomLabel(RoomLabelBean labelBean) {
        this.selectedRoomLabel = labelBean;
    }

    /**
     * Locale.getLanguage returns only the language part, such as en for en_US. When no display
     * name matches it, the row and roomInfo.languageCode stay unchanged.
     */
    private void setupDefaultLanguage() {
        String locale = Locale.getDefault().getLanguage();
        String languageText = contentLanguage.getLanguageFromCode(locale);
        if (!TextUtils.isEmpty(languageText)) {
            mTxtLanguage.setText(languageText);
            // Stores the code mapped back from the display name rather than the raw locale string,
            // so the saved code is one the language bean recognises.
            roomInfo.languageCode = contentLanguage.getLanguageCode(languageText);
        }
    }

    private void subscribeLanguageEvent() {
        addDisposable(RxBus.getInstance().toObservable(ContentLanguageChangeForKTVEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onLanguageChanged(event))
        );
    }

    /**
     * The display text changes only when the event's code maps to a known name.
     * roomInfo.languageCode still takes the event's code in every case, including an empty one.
     */
    private void onLanguageChanged(ContentLanguageChangeForKTVEvent event) throws Exception {
        if (!TextUtils.isEmpty(event.getLanguageCode())) {
            String languageText = contentLanguage.getLanguageFromCode(event.getLanguageCode());
            if (!TextUtils.isEmpty(languageText)) {
                mTxtLanguage.setText(languageText);
            }
        }
        roomInfo.languageCode = event.getLanguageCode();
    }

    @Override
    public void onStop() {
        // Stops the presenter every time the fragment stops, before the base class handles onStop.
        getPresenter().stop();
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Any result other than RESULT_OK is ignored for every request code, leaving the current
        // form values in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The picked image arrives as a URI in the intent and goes straight to cropping. A
                // null intent is skipped.
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        cropPicture(uri);
                    }
                    break;
                // This branch ignores the intent and crops the file at the path saved by
                // onTakePhoto. It is skipped when no path was recorded.
                case 2:
                    if (!TextUtils.isEmpty(capturedPhotoPath)) {
                        cropPicture(FileUtils.getUriFromPath(capturedPhotoPath));
                    }
                    break;
                // Result of the crop screen started by cropPicture. The cropped file's path
                // becomes coverPath and is loaded into the cover image.
                case 203:
                    coverPath = CropImage.getActivityResult(data).getUri().getPath();
                    ImageLoader2
                            .with(this)
                            .load(coverPath)
                            .into(mImgCover);
                    // Hides the empty-cover placeholder while keeping its layout space, and
                    // switches the tip text to the has-cover colour.
                    mLytCover.setVisibility(View.INVISIBLE);
                    tvUpdateCoverTips.setTextColor(ResourceUtils.getColor(R.color.ktvlib_update_cover_tips_text_color_has_cover));
                    break;
                // Request code passed to the name editor in clickName. The edited text comes back
                // in the "result" extra and is copied to roomName, roomInfo.name and the name row.
                case 4097:
                    roomName = data.getStringExtra("result");
                    roomInfo.name = roomName;
                    mTxtName.setText(roomName);
                    break;
            }
        }
    }

    @Override
    public String getCurrentPageName() {
        return "create_room";
    }

    /**
     * 创建房间成功, showRoom回调, 需要根据创建成功后的房间信息启动加入房间流程
     *
     * @param roomInfo 创建成功后的房间信息
     */
    @Override
    public void showRoom(RoomBean roomInfo) {
        ToastUtilsKt.showLongToastResId(R.string.party_myroom_create_success);

        // Joins the newly created room right away, using a log record built from this page name
        // and source name. Whatever value the join emits, true or false, onRoomCreateResult then
        // finishes the hosting activity.
        addDisposable(new RoomJoinRequester(getContext())
                .requestJoinRoom(roomInfo, LogRecordBean.obtain(this.getCurrentPageName(), this.getSourceName()), null, null)
                .subscribe(result -> onRoomCreateResult(result)));

        // Logged immediately with result success, while the join is still pending.
        Map<String, Object> params = new HashMap<>();
        params.put("result", "success");
        EventLogger.getInstance().logEvent(this.getCurrentPageName(), "create", null, this.getSourceName(), params);

        AppsFlyerLib.getInstance().trackEvent(App.INSTANCE, "create_room_succ", null);
    }

    private void onRoomCreateResult(Boolean result) throws Exception {
        finishActivity();
    }

    /**
     * Shows the message and logs it as the result of the same create event used for success, so a
     * failure is told apart only by its message text.
     */
    @Override
    public void showError(String message) {
        ToastUtilsKt.showToast(message);

        Map<String, Object> params = new HashMap<>();
        params.put("result", message);
        EventLogger.getInstance().logEvent(this.getCurrentPageName(), "create", null, this.getSourceName(), params);
    }

    @Override
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the loading state in both branches. A null response hides the whole label section;
     * otherwise the labels are shown for selection.
     */
    @Override
    public void showLabels(RoomLabelResponse response) {
        loadingLayout.setVisibility(View.GONE);
        if (response == null) {
            roomLabelContainer.setVisibility(View.GONE);
        } else {
            roomLabelContainer.setVisibility(View.VISIBLE);
            roomLabelLayout.setLables(response.roomLabels);
        }
    }

    /**
     * Returning true consumes every back press. The screen closes only through the exit dialog's
     * confirm button.
     */
    @Override
    public boolean onBackPressed() {
        showExitDialog();
        return true;
    }

    @OnClick(R.id.back_iv)
    public void clickBack(View v) {
        onBackPressed();
    }

    @OnClick(R.id.right_tv)
    public void clickRight(View v) {
        createRoom();
    }

    /**
     * Both name and cover are required. The check reads the name row's text, not roomName, and the
     * cover file must still exist, so a cropped file deleted since cropping also opens the
     * missing-info dialog.
     */
    private void createRoom() {
        if (TextUtils.isEmpty(mTxtName.getText())
                || TextUtils.isEmpty(coverPath)
                || !new File(coverPath).exists()
        ) {
            showMissingInfoDialog();
        } else {
            BaseRoomBean roomInfo = this.roomInfo;
            RoomLabelBean label = selectedRoomLabel;
            roomInfo.roomLabel = label;
            // For example, with no label tapped, roomLabel is null and roomLabelId is -1; a tapped
            // label passes its own id.
            roomInfo.roomLabelId = label != null ? label.id : -1;
            getPresenter().createRoom(roomInfo, coverPath);
        }
    }

    @OnClick({R.id.img_renew, R.id.lyt_cover})
    public void clickSelectPicture(View v) {
        showCoverPicker();
    }

    @OnClick(R.id.lyt_name)
    public void clickName(View v) {
        // Opens the text editor with request code 4097, prefilled with the current name and capped
        // at the max_length_ktv_name resource. onActivityResult picks up the result.
        ActivityJumpUtil.startEditText(
                this,
                4097,
                getString(R.string.party_room_info_roomname),
                mTxtName.getText().toString(),
                getResources().getInteger(R.integer.max_length_ktv_name),
                null
        );
    }

    @OnClick(R.id.lyt_joinrule)
    public void clickJoinRule(View v) {
        showJoinRuleDialog();
    }

    @OnClick(R.id.lyt_singrule)
    public void clickSingRule(View v) {
        showSingRuleDialog();
    }

    @OnClick(R.id.lyt_language)
    public void clickLanguage(View v) {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached or has no activity, because the dialog is
        // built on the activity.
        if (!isAdded() || activity == null) {
            return;
        }
        ContentLanguageKt.showLanguageDialog(getActivity(), roomInfo.languageCode);
    }

    @OnClick(R.id.lyt_room_mode)
    public void clickRoomMode(View v) {
        // The mode dialog is gated by the ktv_room_mode preference, which defaults to false. While
        // it is off, the user only sees a toast and roomMode keeps its value.
        boolean switchOn = AppPreferences.instance.getPrefsHolder().getBoolean("ktv_room_mode", false);
        if (switchOn) {
            showRoomModeDialog();
        } else {
            ToastUtilsKt.showLongToastResId(R.string.party_multi_voice_tips_feature_not_open);
        }
    }

    /**
     * Bottom sheet with solo, multi and cancel choices. Each mode choice applies itself and then
     * cancels the sheet; cancel changes nothing.
     */
    private void showRoomModeDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_ktv_room_info_room_mode_select, null);
        view.findViewById(R.id.tv_mode_solo).setOnClickListener(v -> onSelectSoloMode(dialog, v));
        view.findViewById(R.id.tv_mode_multi).setOnClickListener(v -> onSelectMultiMode(dialog, v));
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> cancelDialog(dialog, v));
        dialog.setContentView(view);
        // Clears the bottom sheet container's background so only the inflated layout's own
        // background shows.
        dialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet)
                .setBackgroundColor(getResources().getColor(android.R.color.transparent));
        dialog.show();
    }

    /**
     * Mode 0 is solo and mode 1 is multi, matching the label each one sets.
     */
    private void onSelectSoloMode(BottomSheetDialog dialog, View v) {
        roomInfo.roomMode = 0;
        mTxtRoomModeType.setText(R.string.party_room_info_room_mode_type_solo);
        dialog.cancel();
    }

    private void onSelectMultiMode(BottomSheetDialog dialog, View v) {
        roomInfo.roomMode = 1;
        mTxtRoomModeType.setText(R.string.party_room_info_room_mode_type_multi);
        dialog.cancel();
    }

    private static void cancelDialog(BottomSheetDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Only the gallery and camera actions do anything here. Both start activities targeted at this
     * fragment, so their results return to onActivityResult.
     */
    private void showCoverPicker() {
        String title = com.lorrenia.framework.utils.ResourceUtils.getString(R.string.change_my_cover);
        new ActionDialog(getActivity(), title, new ActionDialog.ActionDialogListener() {

            @Override
            public void onPickFromGallery() {
                ImagePickUtils.pickImageFromFragment(BuildCreateFragment.this);
            }

            @Override
            public void onTakePhoto() {
                // Keeps the returned path so the camera result branch knows which file to crop.
                capturedPhotoPath = ImagePickUtils.takePhotoFromFragment(BuildCreateFragment.this);
            }

            @Override
            public void onOptionThree() {

            }

            @Override
            public void onOptionFour() {

            }

            @Override
            public void onOptionFive() {

            }
        });
    }

    /**
     * Offers the family-aware list only when the presenter allows family rooms; otherwise it shows
     * the shorter list.
     */
    private void showJoinRuleDialog() {
        int options = R.array.party_room_limit_whocanjoin;
        if (getPresenter().canCreateFamilyRoom()) {
            options = R.array.party_room_limit_whocanjoin_with_family;
        }
        String[] contents = com.lorrenia.framework.utils.ResourceUtils.getStringArray(options);
        FragmentActivity activity = getActivity();
        AlertDialog dialog = DialogUtils.createListDialog(
                activity,
                getString(R.string.party_room_info_whocanjoin),
                contents,
                (dialog2, which) -> onJoinRuleSelected(contents, dialog2, which),
                null);
        // Shows the dialog only if it was built and the activity is still alive.
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    private void onJoinRuleSelected(String[] contents, DialogInterface dialog, int which) {
        mTxtJoinRule.setText(contents[which]);
        // Maps the tapped position straight to the enum, so which 0 selects JoinRule.values()[0].
        // The list shown must therefore follow the enum's order.
        roomInfo.joinRule = JoinRule.values()[which];
    }

    private void showSingRuleDialog() {
        FragmentActivity activity = getActivity();
        AlertDialog dialog = DialogUtils.createListDialog(
                activity,
                getString(R.string.party_room_info_whocansing),
                getResources().getStringArray(R.array.party_room_limit_whocansing),
                (dialog2, which) -> onSingRuleSelected(dialog2, which),
                null
        );
        if (dialog != null && ActivityHelper.isActivityAlive(activity)) {
            dialog.show();
        }
    }

    /**
     * Uses the same positional mapping as the join rules. The label comes from singRuleOptions,
     * which is loaded from the same array resource the dialog displays.
     */
    private void onSingRuleSelected(DialogInterface dialog, int which) {
        mTxtSingRule.setText(singRuleOptions[which]);
        roomInfo.singRule = SingRule.values()[which];
    }

    private void showMissingInfoDialog() {
        AlertDialog dialog = DialogUtils.createConfirmDialog(getContext(),
                null,
                getString(R.string.party_myroom_missing_info_new),
                getString(R.string.txt_confirm),
                (dialog2, which) -> onMissingInfoDismiss(dialog2, which));
        if (dialog != null) {
            dialog.show();
        }
    }

    private static void onMissingInfoDismiss(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Chooses the warning from the form state. A missing name or cover gives the missing text;
     * otherwise a blue-verified current user gets the verified text, and anyone else, including no
     * current user, gets the general text.
     */
    private void showExitDialog() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String message;
        // Relies on roomName, which is set only from the name editor's result, together with
        // coverPath.
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(coverPath)) {
            message = getString(R.string.party_myroom_create_not_saving_missing);
        } else {
            UserModel user = UserManager.instance.getCurrentUser();
            boolean isVerified = user != null && user.isBlueVerify();
            if (isVerified) {
                message = getString(R.string.party_myroom_create_not_saving_verified);
            } else {
                message = getString(R.string.party_myroom_create_not_saving_general);
            }
        }
        AlertDialog dialog = DialogUtils.createConfirmDialog(context,
                null,
                message,
                getString(R.string.cancle),
                (dialog2, which) -> onCancelExit(dialog2, which),
                getString(R.string.dialog_exit),
                (dialog2, which) -> onExitConfirmed(dialog2, which),
                null);
        // Shown only while the context is alive. Cancel just dismisses the dialog; exit dismisses
        // it and finishes the activity.
        if (dialog != null && ActivityHelper.isContextAlive(context)) {
            dialog.show();
        }
    }

    private static void onCancelExit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finishActivity();
    }

    /**
     * Starts the crop screen with a fixed 1:1 aspect ratio and a requested size of 640 by 640, and
     * its result returns to onActivityResult. A null URI or a missing activity skips cropping and
     * leaves the cover unchanged.
     */
    private void cropPicture(Uri output) {
        FragmentActivity activity = getActivity();
        if (activity == null || output == null) {
            return;
        }
        CropImage
                .activity(output)
                .setAspectRatio(1, 1)
                .setRequestedSize(640, 640)
                .start(activity, this, ClipImageActivity.class);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Finishing the hosting activity is how this screen closes itself. When no activity is
     * attached, this does nothing.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public String getSourceName() {
        return "party_room";
    }
}
