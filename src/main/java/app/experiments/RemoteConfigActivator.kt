package app.experiments

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Listener that activates the fetched Remote Config values once the fetch succeeded.
 */
object RemoteConfigActivator : OnCompleteListener<Void> {
    /**
     * The object holds no state, so one instance is reused on every registration.
     */
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            FirebaseRemoteConfig.getInstance().activateFetched()
        }
    }
}
