/*
 * Shows the lyric selection for a song in a party room, but only once recording and storage
 * permissions are granted. showLyricDownload builds the fragment with a LyricPresenter and adds it
 * to the back stack. Each onStart then either starts the presenter or shows a child permission
 * fragment. The presenter reports back through showMediaSong, which caches the song response in
 * songCache and opens the lyric picker, or through showSongError, which closes the fragment.
 * Closing after an error, a cancel or a trip to the settings screen goes through finishSelf.
 */
package com.lorrenia.ktvlib.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.App;
import com.lorrenia.framework.fragment.BaseFragment3;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.ktvlib.PartyActivity;
import com.lorrenia.ktvlib.R;
import com.lorrenia.ktvlib.R2;
import com.lorrenia.ktvlib.contract.SongMediaContract;
import com.lorrenia.ktvlib.data.KtvRoomState;
import com.lorrenia.ktvlib.party.di.DaggerPartyComponent;
import com.lorrenia.ktvlib.party.di.PartyModule;
import com.lorrenia.recorder.recorderlib.helper.RecorderUtils;
import com.lorrenia.ktvlib.presenter.LyricPresenter;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment;
import com.lorrenia.quasato.general.recorder.effect.RuntimePermissionsHelper;

import java.util.Set;

public class PartyLyricDownloadFragment extends BaseFragment3 implements SongMediaContract.Presenter, RecordingPermissionFragment.OnPermissionActionListener,
        RuntimePermissionsHelper.PermissionListener {
    private static final String TAG = PartyLyricDownloadFragment.class.getSimpleName();

    @BindView(R2.id.lyt_loading)
    View loadingView;
    private RecordingPermissionFragment permissionFragment;
    private RuntimePermissionsHelper permissionHelper;
    private FinishSelfListener finishListener;
    /**
     * Not assigned in this class; it must be non-null before showMediaSong runs while the fragment
     * is added.
     */
    public KtvRoomState songCache;

    /**
     * Set by newInstance or setPresenter and may be null, which onDestroyView and showContent both
     * check.
     */
    private SongMediaContract.View2 presenter;

    @Override
    public BasePresenter getBasePresenter() {
        return getPresenter();
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a SongMediaContract.View2.
        attachPresenter((SongMediaContract.View2) presenter);
    }

    public void setFinishListener(FinishSelfListener listener) {
        finishListener = listener;
    }

    /**
     * The fragment is added, not replaced, with a fade in both directions; addToBackStack lets
     * finishSelf remove it with popBackStack, and commitAllowingStateLoss lets it show even after
     * the host has saved its state.
     */
    public static void showLyricDownload(FragmentManager fragmentManager, SMMediaBean smMediaBean, FinishSelfListener listener) {
        PartyLyricDownloadFragment fragment = PartyLyricDownloadFragment.newInstance(smMediaBean);
        fragment.setFinishListener(listener);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .add(R.id.fragment_lyric_download_content, fragment)
                .addToBackStack((String) null)
                .commitAllowingStateLoss();
    }

    /**
     * The presenter is attached directly, not through arguments, so a fragment the system
     * recreates with the no-argument constructor starts with no presenter.
     */
    public static PartyLyricDownloadFragment newInstance(SMMediaBean smMediaBean) {
        PartyLyricDownloadFragment fragment = new PartyLyricDownloadFragment();
        LyricPresenter lyricPresenter = new LyricPresenter(fragment, smMediaBean);
        fragment.attachPresenter(lyricPresenter);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Without an activity nothing is bound or injected, and permissionHelper stays null.
        if (activity == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(R.layout.fragment_party_lyric_select, container, false);
        ButterKnife.bind(this, view);
        // The cast requires the host to be a PartyActivity; any other host throws
        // ClassCastException here.
        DaggerPartyComponent.builder().setPartyModule(new PartyModule((PartyActivity) activity)).build().injectPartyLyricDownloadFragment(this);
        permissionHelper = RuntimePermissionsHelper.create(this, this,
                "android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start, so permissions granted while the fragment was stopped lead
        // straight to the content.
        if (permissionHelper.hasPermissions()) {
            showContent();
        } else {
            showPermissionRequest();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the start call in showContent, so the presenter stops once the view is gone.
        if (presenter != null) {
            presenter.stop();
        }
    }

    public SongMediaContract.View2 getPresenter() {
        return presenter;
    }

    public void attachPresenter(SongMediaContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSongError(String message) {
        // The toast shows a fixed string resource, not message, and only while the fragment is
        // visible; the fragment closes either way.
        if (isVisible()) {
            ToastUtilsKt.showToastResId(R.string.party_room_song_download_error);
        }
        finishSelf();
    }

    @Override
    public void showMediaSong(SMMediaBean mediaBean, GetUserSongResponse songResponse) {
        // The loading view is hidden even when the fragment is detached; the rest needs a host,
        // because getChildFragmentManager throws when the fragment is not attached.
        loadingView.setVisibility(View.GONE);
        if (isAdded()) {
            songCache.setResponseCache(songResponse);
            RecorderUtils.showLyricSelect(getChildFragmentManager(), R.id.root_layout, songResponse.getLyricInfo(getContext()), mediaBean.song.id, mediaBean.getSongName(), mediaBean.getStartRecordingPlayer());
        }
    }

    private void finishSelf() {
        // Inside PartyActivity, closing is left to the listener, and nothing happens if none was
        // set; elsewhere the fragment pops the back stack of whichever manager holds it. Any
        // exception is dropped.
        try {
            if (getActivity() instanceof PartyActivity) {
                if (finishListener != null) {
                    finishListener.onFinishSelf();
                }
            } else {
                FragmentManager fragmentManager = null;
                Fragment parentFragment = getParentFragment();
                FragmentActivity activity = getActivity();
                if (parentFragment != null) {
                    fragmentManager = parentFragment.getChildFragmentManager();
                } else if (activity != null) {
                    fragmentManager = activity.getSupportFragmentManager();
                }

                if (fragmentManager != null) {
                    fragmentManager.popBackStack();
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void showContent() {
        // The permission fragment is removed, but the reference is kept, so a later request reuses
        // the same instance.
        if (permissionFragment != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(permissionFragment)
                    .commitAllowingStateLoss();
        }

        if (presenter != null) {
            presenter.start();
        }
    }

    private void showPermissionRequest() {

        if (permissionFragment == null) {
            // Created once and then reused across starts, with this fragment listening for confirm
            // and cancel.
            permissionFragment = RecordingPermissionFragment.newInstance(1);
            permissionFragment.setListener(this);
        }

        try {
            // replace puts the permission screen in root_layout, the same container that
            // showMediaSong later uses for the lyric picker; a failed commit is only logged.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.root_layout, permissionFragment, "PermissionFragment")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the helper can handle the result of the request that onConfirm started.
        permissionHelper.onRequestResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfirm() {
        permissionHelper.requestPermissions();
    }

    @Override
    public void onCancel() {
        finishSelf();
    }

    /**
     * The permissions set is not read; hasPermissions checks every requested permission again,
     * since only some may have been granted. If a rationale may still be shown, nothing happens
     * and the permission screen stays up.
     */
    @Override
    public void onPermissionsGranted(Set<String> permissions) {
        if (permissionHelper.hasPermissions()) {
            showContent();
        } else {
            // The system dialog will no longer appear, so send the user to the app settings
            if (!permissionHelper.shouldShowRationale()) {
                openAppSettings();
            }
        }
    }

    @Override
    public void onPermissionDenied() {
        openAppSettings();
    }

    private void openAppSettings() {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", App.INSTANCE.getPackageName(), null));
        // finishSelf runs right after the settings screen launches, so this fragment does not stay
        // to receive that result.
        startActivityForResult(i, 5201);
        finishSelf();
    }

    /**
     * Called by finishSelf only when the host is a PartyActivity.
     */
    public interface FinishSelfListener {
        void onFinishSelf();
    }
}
