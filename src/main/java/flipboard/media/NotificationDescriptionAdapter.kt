/*
 * Supplies the playback notification's click intent, text and large icon from the metadata of the
 * service's media controller. The icon is loaded asynchronously: getCurrentLargeIcon starts a load
 * and returns null at once. The loaded bitmap then reaches the notification through a
 * BitmapLoadConsumer, which passes it to the given callback.
 */
package flipboard.media

import android.app.PendingIntent
import android.graphics.Bitmap
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import flipboard.util.ImageManager

/**
 * Description adapter for notification items.
 */
class NotificationDescriptionAdapter(
    private val service: MediaPlaybackService
) : PlayerNotificationManager.MediaDescriptionAdapter {

    override fun createCurrentContentIntent(player: Player): PendingIntent? =
        service.mediaController.sessionActivity

    /**
     * Falls back to an empty string because this method must return a non-null title.
     */
    override fun getCurrentContentTitle(player: Player): String =
        service.mediaController.metadata?.description?.e()?.toString().orEmpty()

    override fun getCurrentContentText(player: Player): String? =
        service.mediaController.metadata?.description?.d()?.toString()

    /**
     * Delegates to the interface's default implementation.
     */
    override fun getCurrentSubText(player: Player): String? =
        super.getCurrentSubText(player)

    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
        // Without metadata, or without a string at this spot, no load starts and the notification
        // has no large icon.
        service.mediaController.metadata?.description?.a()?.toString()?.let {
            // The image is requested at 500 by 500 and delivered on the main thread before the
            // callback receives it.
            ImageManager.createLoader(service)
                .load(it)
                .observeBitmap(500, 500)
                .observeOnMainThread()
                .c(BitmapLoadConsumer(this, callback))
                .subscribe(EventObserver())
        }

        return null
    }
}
