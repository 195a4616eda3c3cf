package flipboard.notifications;

import android.graphics.Bitmap;

import io.reactivex.functions.Function;

/**
 * Stands in for an image that could not be loaded. Rx streams cannot carry null, so a failed load
 * yields {@link #EMPTY}, which the notification mappers treat as "no image".
 */
class BitmapErrorFallback implements Function<Throwable, Bitmap> {
    static final Bitmap EMPTY = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    @Override
    public Bitmap apply(Throwable throwable) {
        FlipboardNotification.notificationLog.warn("notification image failed to load: %s", throwable);
        return EMPTY;
    }
}
