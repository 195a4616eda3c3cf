/*
 * flatMap step for GroupNotification that turns an optional avatar URL into an optional bitmap. A
 * present URL is loaded circle- and center-cropped at the platform's large-icon size, with a
 * 30-second timeout and the shared error fallback, then passed through LargeIconMapper; an absent
 * one yields an empty Optional at once.
 */
package flipboard.notifications;

import android.content.Context;
import android.graphics.Bitmap;

import flipboard.toolbox.rx.Optional;
import flipboard.util.ImageManager;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

class NotificationImageLoader implements Function<Optional<String>, Observable<Optional<Bitmap>>> {
    final GroupNotification owner;
    final Context context;

    NotificationImageLoader(GroupNotification owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public Observable<Optional<Bitmap>> apply(Optional<String> imageUrl) {
        String url = imageUrl.get();
        if (url != null) {
            // Width and height come from the platform's large-icon dimensions for the current
            // resources.
            int width = this.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = this.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            return ImageManager.createLoader(this.context).circleCrop().load(url).centerCrop().observeBitmap(width, height).timeout(30, TimeUnit.SECONDS).onErrorReturn(FlipboardNotification.bitmapErrorFallback).map(new LargeIconMapper(this));
        }
        // Emits one empty item rather than completing empty, so the inbox mapper still runs and
        // builds a notification without an icon.
        return Observable.just(new Optional<Bitmap>(null));
    }
}
