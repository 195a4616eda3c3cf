/*
 * While the join button's view is attached, it keeps the button's joined state in step with
 * membership changes to this section. Section bus events go through bindToView on the button view
 * and are delivered on the main thread. MetaModifiedFilter then narrows them to this section
 * before MembershipRefresher applies them. Each attach subscribes again, and the detach callback
 * does nothing.
 */
package flipboard.gui.community

import android.view.View
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import flipboard.service.Section
import flipboard.util.bindToView

class JoinButtonAttachListener(val controller: CommunityJoinButton, val section: Section) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        Section.sectionEventsBus.events().bindToView(controller.joinButtonView)
                .observeOnMainThread()
                .filter(MetaModifiedFilter(this))
                .doOnNext(MembershipRefresher(this))
                .subscribe(EventObserver())
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
