/*
 * Runs the runtime permission request for audio recording, camera and external storage in a live
 * room, and reports the outcome to the room as a message code. handleMessage records which request
 * (53 or 56) is pending and calls requestPermissions. That method builds one PermissionHelper for
 * the three permissions and either goes straight to the granted path or adds a
 * RecordingPermissionFragment over root_layout. A grant removes the fragment and sends 54 or 57,
 * onPermissionFinished sends 55 or 58, and a denial opens this app's system settings page. The
 * helper only hears the host's permission results through onRequestPermissionsResult.
 */
package com.lorrenia.livelib.room.delegate;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.quasato.general.fragment.RecordingPermissionFragment;
import com.lorrenia.quasato.general.recorder.effect.PermissionHelper;

import java.util.Set;

public class LiveRoomPermissionDelegate extends LiveRoomPresenter {
    /**
     * Set from handleMessage. 53 maps to 54 on grant and 55 on finish. Any other value maps to
     * 57 and 58.
     */
    private int pendingRequest;
    /**
     * Non-null from the first showPermissionFragment until removePermissionFragment clears it;
     * isPermissionFragmentShown reports exactly this.
     */
    private RecordingPermissionFragment permissionFragment;
    private PermissionHelper permissionHelper;
    /**
     * Looked up on the first show and kept; while it is still null, removePermissionFragment does
     * nothing.
     */
    private FragmentManager fragmentManager;
    private String TAG = "LiveRoomVideoPermissionDelegate";

    public LiveRoomPermissionDelegate(Activity activity, LiveRoomCallback roomCallback) {
        super(activity, roomCallback);
    }

    /**
     * 检查权限
     */
    public void requestPermissions() {
        // Without an activity no helper is built and no message is sent, so the room never hears a
        // result.
        if (activity == null) return;

        // The helper is built once and reused, so retryPermission and later calls query the same
        // instance.
        if (permissionHelper == null) {
            permissionHelper = PermissionHelper.create(activity, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionsGranted(Set<String> result) {
                    // The result set is not used; the helper is asked again whether every
                    // requested permission is now granted.
                    if (permissionHelper.isGranted()) {
                        //全部权限允许
                        LiveRoomPermissionDelegate.this.onPermissionGranted();
                    } else {
                        //权限被拒绝,如果被彻底禁止，则需要手动去开启权限
                        if (!permissionHelper.shouldShowRationale()) {
                            // If the helper still allows a rationale, nothing happens here and the
                            // fragment stays up so the user can retry.
                            LiveRoomPermissionDelegate.this.openAppSettings();
                        }
                    }
                }

                @Override
                public void onPermissionsDenied() {
                    // A denial always leads to the settings page, and the helper is released
                    // afterwards; the field keeps pointing at that instance.
                    LiveRoomPermissionDelegate.this.openAppSettings();
                    if (permissionHelper != null) {
                        permissionHelper.release();
                    }
                }
            }, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // A null helper takes the granted path, the same as a helper that reports every permission
        // granted.
        if (permissionHelper == null || permissionHelper.isGranted()) {
            //全部权限允许
            this.onPermissionGranted();
        } else {
            //显示 fragment，请求权限
            this.showPermissionFragment();
        }
    }

    private void showPermissionFragment() {

        if (permissionFragment == null) {
            // The fragment is created once and reused by later shows until
            // removePermissionFragment drops it.
            permissionFragment = RecordingPermissionFragment.newInstance(2);
        }
        if (activity != null) {
            if (fragmentManager == null) {
                // The activity must be a FragmentActivity; this cast sits outside the try block.
                fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            }
            try {
                // commitAllowingStateLoss lets the add go through after state is saved; any
                // exception is printed and ignored, and the field keeps the instance.
                fragmentManager.beginTransaction().add(R.id.root_layout, permissionFragment, "permission").commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 权限流程结束，发送消息并移除fragment
     */
    public void onPermissionFinished() {
        // With pendingRequest 53 this sends 55; with 56, or 0 before any handleMessage, it sends
        // 58. The message goes out before the fragment is removed.
        int type = pendingRequest == 53 ? 55 : 58;
        sendLiveMessageWhat(type);
        removePermissionFragment();
    }

    /**
     * 移除权限fragment
     */
    public void removePermissionFragment() {
        if (permissionFragment == null) return;
        if (fragmentManager != null) {
            // The field is cleared only here, so a fragment that was created while no activity was
            // present stays referenced.
            fragmentManager.beginTransaction().remove(permissionFragment).commitAllowingStateLoss();
            permissionFragment = null;
        }
    }

    public boolean isPermissionFragmentShown() {
        return permissionFragment != null;
    }

    /**
     * 重新请求权限
     */
    public void retryPermission() {
        // A retry with an existing helper re-runs the system prompt or takes the granted path;
        // without one it runs the whole flow, fragment included.
        if (permissionHelper != null) {
            if (permissionHelper.isGranted()) {
                //权限已允许
                this.onPermissionGranted();
            } else {
                permissionHelper.requestPermissions();
            }
        } else {
            this.requestPermissions();
        }
    }

    public void openAppSettings() {
        Logger2.i(TAG, "showPermissionRefused");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        if (activity != null) {
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            // Opens the system details page for this package; the result comes back to the
            // activity with request code 3.
            activity.startActivityForResult(intent, 3);
        }
        // The fragment is removed even when there is no activity to open settings from.
        removePermissionFragment();
    }

    public void onPermissionGranted() {
        // Here the fragment is removed before the message is sent: 53 gives 54, anything else
        // gives 57.
        int type = pendingRequest == 53 ? 54 : 57;
        removePermissionFragment();
        sendLiveMessageWhat(type);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void handleMessage(Message message) {
        // Only 53 and 56 start a request; other codes are ignored and leave pendingRequest
        // unchanged.
        switch (message.what) {
            case 53:
                pendingRequest = 53;
                requestPermissions();
                break;
            case 56:
                pendingRequest = 56;
                requestPermissions();
                break;
        }
    }
}
