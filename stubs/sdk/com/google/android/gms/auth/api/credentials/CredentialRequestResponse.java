package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' answer to a credential request (not served).
 */
public final class CredentialRequestResponse {
    private final Credential credential;

    CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
