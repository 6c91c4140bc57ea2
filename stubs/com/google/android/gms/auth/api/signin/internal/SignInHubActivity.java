package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for play-services-auth's sign-in page (see {@code Auth}): with no Google Play services
 * there is no Google account to pick, so it ends at once, cancelled, with the status
 * SIGN_IN_FAILED (12500) under {@link #STATUS}.
 */
public class SignInHubActivity extends Activity {

    public static final String STATUS = "googleSignInStatus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(STATUS, new Status(12500, "Google Play services are missing")));
        finish();
    }
}
