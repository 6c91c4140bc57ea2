/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2; the registry serves no version of it).
 * request() asks Android for runtime permissions through a headless fragment and emits once:
 * true when every permission is granted (at once when they already are), false otherwise.
 * requestEach() emits one Permission per permission asked for; isGranted() only checks.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;
    private final androidx.fragment.app.Fragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(androidx.fragment.app.Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        return activity != null ? activity : fragment.requireActivity();
    }

    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).toList().map(answers -> {
            for (Permission answer : answers) {
                if (!answer.granted) return false;
            }
            return true;
        }).toObservable();
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            if (allGranted(permissions)) {
                List<Permission> answers = new ArrayList<>();
                for (String permission : permissions) answers.add(new Permission(permission, true, false));
                return Observable.fromIterable(answers);
            }
            // When any permission is missing, every permission is asked for again, and a new
            // request replaces the subject of any pending one; RxPermissions itself keeps one
            // subject per permission name and asks only for those not yet granted.
            RequestFragment fragment = requestFragment();
            PublishSubject<Permission> result = PublishSubject.create();
            fragment.result = result;
            fragment.requestPermissions(permissions, REQUEST_CODE);
            return result;
        });
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < 23 || activity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean allGranted(String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(permission)) return false;
        }
        return true;
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity().getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        PublishSubject<Permission> result;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The request code is not checked here, unlike RxPermissions, which ignores results
            // whose code is not its own.
            PublishSubject<Permission> pending = result;
            result = null;
            if (pending == null) return;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && Build.VERSION.SDK_INT >= 23 && shouldShowRequestPermissionRationale(permissions[i]);
                pending.onNext(new Permission(permissions[i], granted, rationale));
            }
            pending.onComplete();
        }
    }
}
