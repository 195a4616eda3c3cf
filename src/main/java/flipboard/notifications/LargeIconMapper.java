package flipboard.notifications;

import android.graphics.Bitmap;

import flipboard.toolbox.rx.Optional;
import io.reactivex.functions.Function;

/**
 * Wraps a loaded large icon; an image that failed to load becomes an empty wrapper.
 */
class LargeIconMapper implements Function<Bitmap, Optional<Bitmap>> {
    final NotificationImageLoader owner;

    LargeIconMapper(NotificationImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public Optional<Bitmap> apply(Bitmap bitmap) {
        return new Optional<>(bitmap == BitmapErrorFallback.EMPTY ? null : bitmap);
    }
}
