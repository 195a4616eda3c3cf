package flipboard.app.screenshot

import android.view.View
import flipboard.app.flipping.FlipView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app-wide stream of page flip events. A flipping view posts its flips with [post];
 * [events] delivers them to the current subscribers.
 */
object FlipView2 {

    enum class Message {
        FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED
    }

    /** A flip of [view]; [source] is the same view and [type] the same message. */
    class FlipEvent(message: Message, view: View) : FlipView.FlipEvent(message, view)

    private val subject = PublishSubject.create<FlipEvent>().toSerialized()

    @JvmStatic
    fun events(): Observable<FlipEvent> = subject.hide()

    @JvmStatic
    fun post(message: Message, view: View) {
        subject.onNext(FlipEvent(message, view))
    }
}
