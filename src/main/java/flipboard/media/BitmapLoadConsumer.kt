package flipboard.media

import android.graphics.Bitmap
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.reactivex.functions.Consumer

/**
 * Hands the loaded bitmap to the notification's bitmap callback.
 */
internal class BitmapLoadConsumer(
    val adapter: NotificationDescriptionAdapter,
    val callback: PlayerNotificationManager.BitmapCallback
) : Consumer<Bitmap> {
    /**
     * Forwards each loaded bitmap to the notification manager, which then updates the large icon.
     */
    override fun accept(t: Bitmap) {
        callback.onBitmap(t)
    }
}
