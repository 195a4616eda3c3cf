package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for the Twitter Kit's sign-in client (the kit is not served): authorizing opens the
 * Twitter app's single sign-on screen, whose result carries the token ({@code tk}), its secret
 * ({@code ts}) and the user ({@code user_id}, {@code screen_name}). Without the app, or when the
 * user backs out, the callback hears of the failure.
 */
public class TwitterAuthClient {
    static final String ACTION_SINGLE_SIGN_ON = "com.twitter.android.action.SINGLE_SIGN_ON";
    private static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> callback;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Intent intent = new Intent(ACTION_SINGLE_SIGN_ON);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.failure(new TwitterException("Authorize failed, the Twitter app is not installed."));
            return;
        }
        this.callback = callback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra("tk"), data.getStringExtra("ts"));
            pending.success(new Result<>(new TwitterSession(token, data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
        } else {
            pending.failure(new TwitterException("Authorization failed, request was canceled."));
        }
    }
}
