package com.lorrenia.quasato.connect.permission.contacts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * The address-book permission: whether the app holds it, and asking for it. The answer comes back
 * to the activity's onRequestPermissionsResult with request code 10001.
 */
public class AppStoreUtils {

    public static final int REQUEST_CODE_CONTACTS = 10001;

    public static boolean hasContactsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestContactsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS},
                REQUEST_CODE_CONTACTS);
    }
}
