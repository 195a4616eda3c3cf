package com.google.android.gms.auth.api.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Play services' saved-credential client (Smart Lock for Passwords, not served): the
 * device keeps one saved sign-in per app in its own storage. A request answers that credential;
 * without one, the device's Google account is offered as a hint (its email, no password); without
 * either, the request fails.
 */
public final class CredentialsClient {
    private final Context context;

    CredentialsClient(Context context) {
        this.context = context;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("play_services_saved_credentials", Context.MODE_PRIVATE);
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        SharedPreferences store = store();
        String id = store.getString("id", null);
        if (id != null && request.passwordLoginSupported) {
            return Tasks.forResult(new CredentialRequestResponse(new Credential(id, store.getString("password", null), store.getString("name", null))));
        }
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        if (accounts.length > 0) {
            return Tasks.forResult(new CredentialRequestResponse(new Credential(accounts[0].name, null, null)));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> save(Credential credential) {
        store().edit().putString("id", credential.getId()).putString("password", credential.getPassword())
                .putString("name", credential.getName()).apply();
        return Tasks.forResult(null);
    }
}
