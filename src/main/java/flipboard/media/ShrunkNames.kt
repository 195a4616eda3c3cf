package flipboard.media

import android.support.v4.media.MediaDescriptionCompat
import io.reactivex.Observable
import io.reactivex.functions.Consumer

// The shrunk library names that the media files call, pointed at the real members.

/** The title. */
internal fun MediaDescriptionCompat.e(): CharSequence? = title

/** The subtitle. */
internal fun MediaDescriptionCompat.d(): CharSequence? = subtitle

/** The icon's URI (the album art). */
internal fun MediaDescriptionCompat.a(): android.net.Uri? = iconUri

/** doOnNext. */
internal fun <T> Observable<T>.c(onNext: Consumer<in T>): Observable<T> = doOnNext(onNext)
