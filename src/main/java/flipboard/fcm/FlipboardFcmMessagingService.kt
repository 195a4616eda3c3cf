package flipboard.fcm

import android.os.Handler
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FlipboardFcmMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Handling is posted to the main thread, since this callback runs off the main thread.
        Handler(Looper.getMainLooper()).post(MessageHandlerTask(this, remoteMessage))
    }

    /** Firebase gave the device a new push token: it is sent on (to the app's server for a signed-in user). */
    override fun onNewToken(token: String) {
        Handler(Looper.getMainLooper()).post { FcmRegistrar.onNewToken() }
    }
}
