/*
 * Stand-in for the permission-request library com.permission.request (not served by the registry):
 * asks Android for runtime permissions and emits once whether all were granted. It hands the work
 * on to the RxPermissions stand-in (stubs/com/tbruyelle/rxpermissions2), which does the same.
 */
package com.permission.request;

import android.app.Activity;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

public class PermissionRequester {

    private final RxPermissions permissions;

    public PermissionRequester(Activity activity) {
        this.permissions = new RxPermissions(activity);
    }

    public Observable<Boolean> request(String... permissions) {
        return this.permissions.request(permissions);
    }
}
