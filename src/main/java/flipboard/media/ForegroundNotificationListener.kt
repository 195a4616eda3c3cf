/*
 * Ties the service's foreground state to the playback notification. The first posted notification
 * promotes the service to the foreground, and cancelling it takes the service out of the
 * foreground and stops it.
 */
package flipboard.media

import android.app.Notification
import com.google.android.exoplayer2.SimpleExoPlayer as N
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * Listens for notification changes and updates service status.
 */
class ForegroundNotificationListener(
    private val service: MediaPlaybackService,
    private val player: N
) : PlayerNotificationManager.NotificationListener {
    /**
     * Keeps later notification updates from calling startForeground again, and lets a cancel act
     * only after a start.
     */
    private var foregroundStarted = false

    override fun onNotificationStarted(notificationId: Int, notification: Notification) {
        if (!foregroundStarted) {
            foregroundStarted = true
            service.startForeground(notificationId, notification)
        }
    }

    override fun onNotificationCancelled(notificationId: Int) {
        if (foregroundStarted) {
            foregroundStarted = false
            // Passing true also removes the notification; stopSelf then ends the service.
            service.stopForeground(true)
            service.stopSelf()
        }
    }
}
