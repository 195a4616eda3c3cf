/*
 * Handles one push message: it initializes the app core from the service first, then passes the
 * message's data map to FcmRegistrar.handleMessage.
 */
package flipboard.fcm

import com.google.firebase.messaging.RemoteMessage
import flipboard.app.CoreInitializer

internal class MessageHandlerTask(
        private val service: FlipboardFcmMessagingService,
        private val remoteMessage: RemoteMessage
) : Runnable {
    override fun run() {
        CoreInitializer.initialize(service)
        FcmRegistrar.handleMessage(service, remoteMessage.data)
    }
}
