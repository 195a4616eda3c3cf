package app.experiments

import c.d.b.b.j.c_2
import c.d.b.b.j.h_2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Listener that activates the fetched Remote Config values once the fetch succeeded.
 */
object RemoteConfigActivator : c_2<Void> {
    /**
     * The object holds no state, so one instance is reused on every registration.
     */
    override fun a(task: h_2<Void>) {
        if (task.e()) {
            FirebaseRemoteConfig.getInstance().a()
        }
    }
}
