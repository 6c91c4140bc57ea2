/*
 * Lets the user invite others to a collaboration recording. It loads the recording named by the
 * intent's "id" extra and lists third-party share channels, backed by an upload controller for
 * videos. It also shows a friend list with follower and family checkboxes whose state it passes to
 * a presenter. The presenter updates the friend list through showFriendList, showLoading and
 * hideLoading, and the collapsing header fades between the title and the channels. Every exit,
 * including back and a missing recording, goes through the overridden finish, which logs whether
 * the user invited anyone and returns to MainActivity with the publish event.
 */
package com.lorrenia.quasato.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.fragment.mvp.BasePresenter;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.activity.MainActivity;
import com.lorrenia.quasato.general.bean.PublishRecordBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.general.manager.RecordingManager;
import com.lorrenia.quasato.general.view.RoundProgressBar;
import com.lorrenia.quasato.general.view.recyclerview.multitype.MultiTypeAdapter;
import com.lorrenia.quasato.general.view.recyclerview.multitype.TypeRecyclerView;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.publish.upload.UploadState;
import com.lorrenia.quasato.share.bind.InviteCollabCategoryBinder;
import com.lorrenia.quasato.share.bind.InviteCollabFriendBinder;
import com.lorrenia.quasato.share.core.ShareContract;
import com.lorrenia.quasato.share.entity.CheckableFriend;
import com.lorrenia.quasato.share.friend2.FriendSharePresenter;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.ui.ShareItemModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;

import java.util.List;

public class InviteCollabActivity extends BaseMvpActivity implements AppBarLayout.OnOffsetChangedListener, ShareContract.ShareView, InviteCollabFriendBinder.FriendInviteListener {

    /**
     * Holds both category headers (String items) and CheckableFriend rows; the binders registered
     * in initViews choose the row layout by class.
     */
    protected MultiTypeAdapter friendsAdapter = new MultiTypeAdapter();

    @BindView(R.id.lyt_container) protected View mLytContainer;
    @BindView(R.id.img_background) protected ImageView mImgBackground;
    @BindView(R.id.lyt_header) protected AppBarLayout mLytHeader;
    @BindView(R.id.lyt_topbar) protected CollapsingToolbarLayout mLytTopbar;
    @BindView(R.id.txt_title) protected TextView mTxtTitle;
    @BindView(R.id.tv_done) protected View mTvDone;
    @BindView(R.id.lyt_thirds) protected ViewGroup mLytThirds;
    @BindView(R.id.rcc_thirds) protected RecyclerView mRccThirds;
    @BindView(R.id.txt_invite_inapp) protected TextView mTxtInviteInapp;
    @BindView(R.id.lyt_empty) protected ViewGroup mLytEmpty;
    @BindView(R.id.rcc_friends) protected TypeRecyclerView mRccFriends;
    @BindView(R.id.cb_invite_followers) protected CheckBox mCbInviteFollowers;
    @BindView(R.id.cb_invite_family) protected CheckBox mCbInviteFamily;

    @BindView(R.id.tv_upload_video) protected TextView mTvUploadVideo;
    @BindView(R.id.tv_uploading_tip) protected TextView mTvUploadTip;
    @BindView(R.id.tv_uplpad_success_btn) protected TextView mTvUploadSuccessBtn;
    @BindView(R.id.pb_upload_video) protected RoundProgressBar mPbUploadVideo;

    private String collabId;
    /**
     * The recording being invited to; it is non-null once onCreate gets past its check.
     */
    private Recording collabBean;
    private UploadShareController uploader;
    /**
     * Set by Done or by picking a share channel, and reported by finish when the screen closes.
     */
    private boolean invited;

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public ShareContract.SharePresenter newPresenter() {
        return new FriendSharePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_collab);
        ButterKnife.bind(this);
        ((ShareContract.SharePresenter) getPresenter()).setIntent(getIntent());

        // Share info is requested only for a non-empty id, but the recording lookup runs with the
        // id even when it is empty or null.
        collabId = getIntent().getStringExtra("id");
        if (!TextUtils.isEmpty(collabId)) ShareHelper2.INSTANCE.loadShareInfo(collabId);
        collabBean = RecordingManager.getInstance().getRecording(collabId);
        // Without a recording the screen closes at once; because finish is overridden, this still
        // logs the close and opens MainActivity.
        if (collabBean == null) {
            finish();
            return;
        }

        // initViews reads collabBean throughout, so it must run only after the null check;
        // afterwards the presenter receives the saved follower and family choices, with family
        // forced off when the user has no family.
        initViews();

        ((ShareContract.SharePresenter) getPresenter()).loadFriends();
        ((ShareContract.SharePresenter) getPresenter()).setVisible(UserPreferences.INSTANCE.getLastInviteFansStatus());
        ((ShareContract.SharePresenter) getPresenter()).setRefreshing(!hasNoFamily() && UserPreferences.INSTANCE.getLastInviteFamilyStatus());
    }

    private void initViews() {
        mTvDone.setOnClickListener(view -> onDoneClick(view));
        // The checkboxes start from the last saved choices, and the family box is forced off when
        // there is no family, so both match what onCreate gives the presenter.
        mCbInviteFollowers.setChecked(UserPreferences.INSTANCE.getLastInviteFansStatus());
        if (!hasNoFamily()) {
            mCbInviteFamily.setChecked(UserPreferences.INSTANCE.getLastInviteFamilyStatus());
        } else {
            mCbInviteFamily.setChecked(false);
        }
        // The listeners are attached after the initial setChecked calls, so restoring the saved
        // state neither reaches the presenter nor opens the family dialog.
        mCbInviteFollowers.setOnCheckedChangeListener((button, checked) -> onFollowersChecked(button, checked));
        mCbInviteFamily.setOnCheckedChangeListener((button, checked) -> onFamilyChecked(button, checked));
        mRccFriends.setPullRefreshEnabled(false);
        mRccFriends.setLoadingMoreEnabled(false);
        mLytHeader.addOnOffsetChangedListener(this);

        // One upload controller for this recording is shared by the channel adapter, the
        // upload-success button and onShareItemSelected.
        uploader = new UploadShareController(mTvUploadVideo, mTvUploadTip, mTvUploadSuccessBtn, mPbUploadVideo, null, collabBean, getPageName());
        mTvUploadSuccessBtn.setOnClickListener(view -> onUploadSuccessClick(view));
        ShareRecordAdapter adapter = new ShareRecordAdapter();
        adapter.setDependencies(collabBean, uploader);
        adapter.setListener(item -> onShareItemSelected(item));
        mRccThirds.setAdapter(adapter);
        uploader.setUploadShareListener(new UploadShareController.UploadShareListener() {
            @Override
            public void onUploadFinished(long id, UploadState state) {
                // Rebinds every channel row whenever an upload finishes, whatever its state.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRetry() {
                uploader.showRetryDialog(InviteCollabActivity.this);
            }
        });
        // Whether the video is already on the device is passed to the channel filter, together
        // with the media type and the loaded channels.
        boolean isDownloaded = ShareFileUtils.isVideoDownloaded(collabBean.getSongName(), collabBean.getRecordingId());
        adapter.setItems(ShareHelper.INSTANCE.filterFriendsAndInApp(collabBean.isVideo(), isDownloaded, ShareHelper2.INSTANCE.getShareChannels()));

        friendsAdapter.register(String.class, new InviteCollabCategoryBinder(this));
        friendsAdapter.register(CheckableFriend.class, new InviteCollabFriendBinder(this, this));
        mRccFriends.setAdapter(friendsAdapter);

        // The cover art becomes the header background, with a placeholder shown while it loads.
        ImageLoader2.with(this).load(collabBean.getCoverUrl()).placeholder(R.mipmap.ic_launcher).transform(new AvatarBorderTransform(this, 10, 10)).into(mImgBackground);
        ShareTracker.logShowRecording(collabBean.getRecordingId(), collabBean.getMediaType());
    }

    private void onDoneClick(View view) {
        // Done counts as an invite even if nobody is selected; the presenter then refreshes the
        // share targets.
        invited = true;
        ((ShareContract.SharePresenter) getPresenter()).refreshShareTargets();
    }

    private void onFollowersChecked(CompoundButton button, boolean checked) {
        ((ShareContract.SharePresenter) getPresenter()).setVisible(checked);
    }

    private void onFamilyChecked(CompoundButton button, boolean checked) {
        // Without a family the box stays unchecked and the user is offered to join one
        if (hasNoFamily() && checked) {
            AlertDialog dialog = DialogUtils.createDialog(button.getContext(), null,
                    ResourceUtils.getString(R.string.dialog_invite_family),
                    ResourceUtils.getString(R.string.join_jamily),
                    (d, w) -> onInviteFamilyConfirmed(button, d, w),
                    ResourceUtils.getString(R.string.Cancel),
                    (d, w) -> onInviteFamilyCancelled(d, w));
            if (dialog != null) dialog.show();
            // Unchecking here fires this listener again with checked false, which takes the else
            // branch and passes false to the presenter.
            button.setChecked(false);
        } else {
            ((ShareContract.SharePresenter) getPresenter()).setRefreshing(checked);
        }
    }

    private static void onInviteFamilyConfirmed(CompoundButton button, DialogInterface d, int w) {
        UrlRouter.INSTANCE.openUrl(button.getContext(), DeepLinks.getFamilySquareUrl());
    }

    /**
     * Cancel only closes the dialog, because the box has already been unchecked.
     */
    private static void onInviteFamilyCancelled(DialogInterface d, int w) {
    }

    private void onUploadSuccessClick(View view) {
        // finish runs first, so MainActivity is started before the recording's comment page is
        // opened.
        finish();
        UrlRouter.INSTANCE.openUrl(this, DeepLinks.getPlayRecordingWithCommentUrl(collabId, collabBean.getSongId(), false));
    }

    private void onShareItemSelected(ShareItemModel item) {
        invited = true;
        // A channel that uploader allows is shared at once, with an invite title built from the
        // user and song names; otherwise uploader shows its dialog for that channel and nothing is
        // logged.
        if (uploader.canShare(item)) {
            ShareParams params = ShareHelper2.INSTANCE.buildCurrentRecordShareParams(collabBean);
            params.title = this.getString(R.string.share_invite_collab_subject, UserManager.UserManager.getUserName(), collabBean.getSongName());
            params.content = this.getString(R.string.share_default_description, AppConfig.INSTANCE.getAppShowName());
            ShareHelper4.INSTANCE.shareRecording(this, collabId, item.typeId, params);
            ShareTracker.logClickRecording(collabBean.getRecordingId(), item.shareTypeName, collabBean.getMediaType());
        } else {
            uploader.showShareDialog(item, this);
        }
    }

    /**
     * True when there is no user, no family object or an empty family id; any of these blocks the
     * family invite.
     */
    private boolean hasNoFamily() {
        return UserManager.UserManager.getCurrentUser() == null ||
                UserManager.UserManager.getCurrentUser().family == null ||
                TextUtils.isEmpty(UserManager.UserManager.getCurrentUser().family.getFamilyId());
    }

    @Override
    public void finish() {
        // Logging comes before super.finish, so every close path reports the invited flag.
        ShareTracker.logCloseShare(invited);
        super.finish();
        // CLEAR_TOP brings an existing MainActivity forward and removes the activities above it;
        // the "bean" extra is forwarded as "publish_event" and is null if the caller sent none.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("publish_record");
        PublishRecordBean bean = getIntent().getParcelableExtra("bean");
        intent.putExtra("publish_event", bean);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // uploader is still null if onCreate returned early, hence the check.
        if (uploader != null) {
            uploader.release();
            uploader = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same finish path instead of the default one.
        finish();
    }

    @Override
    public void showFriendList(List list) {
        Log.e(getPageName(), list.toString());
        friendsAdapter.setItems(list);
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        // Used as the log tag here and passed to the upload controller.
        return "strongshare";
    }

    @Override
    public void showLoading() {
        // Drop the header behavior so the empty view fills the remaining space
        ViewGroup.LayoutParams headerLayout = mLytHeader.getLayoutParams();
        if (headerLayout instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) headerLayout).setBehavior(null);
            mLytHeader.setLayoutParams(headerLayout);
        }

        mRccFriends.setVisibility(View.GONE);
        mLytEmpty.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mLytEmpty.getLayoutParams();
        // The empty view takes the height left below the header and the invite label; for example,
        // a 1800 px container with a 100 px label and a 600 px header leaves 1100 px.
        layoutParams.height = mLytContainer.getHeight() - mTxtInviteInapp.getHeight() - mLytHeader.getHeight();
        mLytEmpty.setLayoutParams(layoutParams);
    }

    @Override
    public void hideLoading() {
        // Restores the scrolling behavior that showLoading removed, setting a new one only when it
        // is missing so that repeated calls keep the existing behavior.
        CoordinatorLayout.LayoutParams headerLayout = (CoordinatorLayout.LayoutParams) mLytHeader.getLayoutParams();
        if (!(headerLayout.getBehavior() instanceof AppBarLayout.Behavior)) {
            headerLayout.setBehavior(new AppBarLayout.Behavior());
            mLytHeader.setLayoutParams(headerLayout);
        }

        mRccFriends.setVisibility(View.VISIBLE);
        mLytEmpty.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        ToastUtilsKt.showToast(message);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Fade the title in and the share channels out as the header collapses
        float mod = 1.0f * verticalOffset / (mLytTopbar.getHeight() - mLytTopbar.getMinimumHeight());
        // verticalOffset runs from 0 when the header is expanded to minus the scroll range when it
        // is collapsed, so mod goes from 0 to -1 and the even power makes the result positive; at
        // mod -0.5 the title alpha is about 0.001, at -0.9 about 0.35, and it reaches 1 only when
        // the header is fully collapsed.
        float percent = (float) Math.pow(mod, 10);
        mTxtTitle.setAlpha(percent);
        mLytThirds.setAlpha(1 - percent);
    }

    @Override
    public void onInviteClick(ViewGroup parent, View view, CheckableFriend model) {
        ((ShareContract.SharePresenter) getPresenter()).setSelectedFriend(model);
        // The selection change goes to the presenter first, then every row is rebound so the
        // checked states redraw.
        friendsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isImmersive() {
        return true;
    }
}
