package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Stand-in for Play services' Google Sign-In client (not served): its intent opens Play services'
 * account picker for the options.
 */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
