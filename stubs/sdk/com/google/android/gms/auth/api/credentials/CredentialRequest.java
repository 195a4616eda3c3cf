package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Play services' credential request (not served).
 */
public final class CredentialRequest {
    final boolean passwordLoginSupported;

    private CredentialRequest(boolean passwordLoginSupported) {
        this.passwordLoginSupported = passwordLoginSupported;
    }

    public static final class Builder {
        private boolean passwordLoginSupported;

        public Builder setPasswordLoginSupported(boolean supported) {
            passwordLoginSupported = supported;
            return this;
        }

        /**
         * Builds even when no sign-in method was asked for; the SDK's build throws
         * IllegalStateException then.
         */
        public CredentialRequest build() {
            return new CredentialRequest(passwordLoginSupported);
        }
    }
}
