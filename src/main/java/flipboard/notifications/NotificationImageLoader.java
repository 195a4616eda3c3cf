package flipboard.notifications;

import android.content.Context;
import android.graphics.Bitmap;

import flipboard.util.ImageManager;

import java.util.concurrent.TimeUnit;

/**
 * Turns an optional image URL into an optional large-icon bitmap.
 */
class NotificationImageLoader implements e.b.d.f_2<d.k.d.f_2<String>, e.b.p<d.k.d.f_2<Bitmap>>> {
    final GroupNotification owner;
    final Context context;

    NotificationImageLoader(GroupNotification owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public e.b.p<d.k.d.f_2<Bitmap>> apply(d.k.d.f_2<String> imageUrl) {
        String url = imageUrl.a();
        if (url != null) {
            // Size is read from the platform's large-icon dimensions, so the bitmap matches what
            // the system draws.
            int width = this.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            int height = this.context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            return ImageManager.createLoader(this.context).circleCrop().load(url).centerCrop().observeBitmap(width, height).f(30, TimeUnit.SECONDS).f(new FeedRowItem(this)).d(new LargeIconMapper(this));
        }
        // With no URL, nothing is loaded and an empty wrapper flows on.
        return e.b.p.b(new d.k.d.f_2<Bitmap>(null));
    }
}
