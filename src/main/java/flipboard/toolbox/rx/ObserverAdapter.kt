package flipboard.toolbox.rx

import android.util.Log
import io.reactivex.CompletableObserver
import io.reactivex.MaybeObserver
import io.reactivex.SingleObserver
import io.reactivex.observers.DisposableObserver

/**
 * An Rx observer whose callbacks do nothing unless overridden; errors are logged. It can be
 * subscribed to an Observable, Single, Maybe or Completable, and disposed like any subscription.
 * A value from an Observable reaches [onNext], which hands it to [onSuccess], so a subclass may
 * override either.
 */
open class ObserverAdapter<T : Any> : DisposableObserver<T>(), SingleObserver<T>, MaybeObserver<T>, CompletableObserver {

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onSuccess(t: T) {
    }

    override fun onError(e: Throwable) {
        Log.w(javaClass.simpleName, "observed error", e)
    }

    override fun onComplete() {
    }
}
