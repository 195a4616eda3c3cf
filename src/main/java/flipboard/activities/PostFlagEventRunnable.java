/*
 * When run, publishes a one-entry map that marks the given key as true to the activity's shared
 * permission-results subject.
 */
package flipboard.activities;

import android.support.v4.util.ArrayMap;

class PostFlagEventRunnable implements Runnable {
    final FlipboardActivity activity;
    final String key;

    PostFlagEventRunnable(FlipboardActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void run() {
        ArrayMap<String, Boolean> finalAnswer = new ArrayMap<String, Boolean>();
        finalAnswer.put(key, true);
        FlipboardActivity.permissionResultsSubject.onNext(finalAnswer);
    }
}
