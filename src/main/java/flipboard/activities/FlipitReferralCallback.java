/*
 * Opens the lengthened URL from a first-launch lengthen-URL request and finishes the activity, but
 * only if the response comes within two seconds of startTime.
 */
package flipboard.activities;

import android.os.SystemClock;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.LengthenURLResponse;
import flipboard.util.FlipLogger;
import flipboard.util.LengthenUrlUtils;

/**
 * Event handler that handles the flipit redirect response.
 */
class FlipitReferralCallback extends ObserverAdapter<LengthenURLResponse> {
    private final FirstLaunchCategoryPickerActivity activity;
    /**
     * Must come from SystemClock.elapsedRealtime, the clock onNext compares against.
     */
    private final long startTime;

    FlipitReferralCallback(FirstLaunchCategoryPickerActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public void onNext(LengthenURLResponse lengthenURLResponse) {
        // a response arriving more than 2 seconds after the request is ignored
        long waitTime = SystemClock.elapsedRealtime() - startTime;
        // A wait of exactly 2000 ms still counts as in time; at 2001 ms the response is dropped
        // and the activity stays open.
        if (waitTime > 2000) {
            FlipLogger.MAIN.info("FirstLaunchCategoryPickerActivity handle timeout");
            return;
        }

        FlipLogger.MAIN.info("FirstLaunchCategoryPickerActivity handling flipit referral");
        LengthenUrlUtils.openLengthenedUrl(activity, lengthenURLResponse.result, "firstlaunch", null);
        activity.finish();
    }

    /**
     * Errors are ignored, leaving the activity where it is.
     */
    @Override
    public void onError(Throwable e) {
    }
}
