/*
 * Part of the stand-in for RxPermissions (com.tbruyelle.rxpermissions2; see RxPermissions.java): the
 * answer for one permission, and whether Android would still show a rationale for it (false after
 * "don't ask again").
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
