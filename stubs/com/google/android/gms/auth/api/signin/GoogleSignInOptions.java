/*
 * Requests are only stored: Play services' Builder throws IllegalArgumentException when two
 * different server client IDs are requested, while this one keeps both.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for play-services-auth's GoogleSignInOptions (see {@code Auth}): what a sign-in asks
 * for, kept as the app sets it.
 */
public class GoogleSignInOptions implements Api.ApiOptions.HasOptions {

    /**
     * Empty here, while Play services' DEFAULT_SIGN_IN also requests the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().build();

    private final Set<Scope> scopes;
    private final String idTokenClientId;
    private final String serverClientId;

    private GoogleSignInOptions(Builder builder) {
        scopes = new HashSet<>(builder.scopes);
        idTokenClientId = builder.idTokenClientId;
        serverClientId = builder.serverClientId;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new HashSet<>();
        private String idTokenClientId;
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idTokenClientId = options.idTokenClientId;
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String clientId) {
            idTokenClientId = clientId;
            return this;
        }

        public Builder requestServerAuthCode(String clientId) {
            serverClientId = clientId;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestProfile() {
            scopes.add(new Scope("profile"));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
