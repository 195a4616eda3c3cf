/*
 * Each time the view is attached to a window, this listener subscribes to section-change events
 * and hands them, debounced, to a SectionsChangedConsumer built around this listener. Detaching
 * does nothing here, so every new attach adds a new subscription.
 */
package flipboard.gui.personal

import android.view.View
import app.ui.observeOnMainThread
import flipboard.service.User
import flipboard.util.bindToView
import java.util.concurrent.TimeUnit

internal class SectionsAttachListener(owner: TocView) : View.OnAttachStateChangeListener {
    val owner = owner

    override fun onViewAttachedToWindow(view: View) {
        observeSectionsChangedEvents(view)
    }

    override fun onViewDetachedFromWindow(view: View) {
    }

    // Section change events from the user's event bus, bound to the attached view
    private fun observeSectionsChangedEvents(view: View) {
        // The 300 ms debounce turns a burst into one call carrying the last event: three events
        // 100 ms apart give a single consumer call. Switching to the main thread comes after the
        // debounce so the consumer runs there.
        User.eventBus.events().filter(SectionsChangedPredicate).bindToView(view).debounce(300L, TimeUnit.MILLISECONDS).observeOnMainThread().doOnNext(SectionsChangedConsumer(this)).subscribe()
    }
}
