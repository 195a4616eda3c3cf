package com.google.android.gms.auth.api.credentials;

import android.content.Context;

/**
 * Stand-in for Play services' saved-credential store (Smart Lock for Passwords, not served).
 */
public final class Credentials {
    private Credentials() {
    }

    public static CredentialsClient getClient(Context context) {
        return new CredentialsClient(context.getApplicationContext());
    }
}
