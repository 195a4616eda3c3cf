package flipboard.notifications;

import android.graphics.Bitmap;

import flipboard.toolbox.rx.Optional;
import io.reactivex.functions.Function;

/**
 * Wraps the loaded small image as the notification's large icon; an image that failed to load
 * becomes an empty wrapper, so the notification is shown without one.
 */
class SearchSectionHeader implements Function<Bitmap, Optional<Bitmap>> {
    final SmallImageNotification owner;

    SearchSectionHeader(SmallImageNotification owner) {
        this.owner = owner;
    }

    @Override
    public Optional<Bitmap> apply(Bitmap bitmap) {
        return new Optional<>(bitmap == BitmapErrorFallback.EMPTY ? null : bitmap);
    }
}
