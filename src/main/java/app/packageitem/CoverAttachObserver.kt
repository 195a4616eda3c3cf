/*
 * When the cover view attaches, listens on the section event bus for contributor updates, turns
 * each distinct event into that section's contributors for the cover's feed item, and on the main
 * thread writes them into the author byline through setTextOrHide.
 */
package app.packageitem

import android.view.View
import flipboard.toolbox.rx.ObserverAdapter as EventObserver
import app.ui.observeOnMainThread
import app.ui.setTextOrHide
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.bindToView
import flipboard.util.buildCoverByline

class CoverAttachObserver(internal val owner: MagazineHeaderViewHolder) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // The subscription's lifetime is tied to the item view through bindToView; detaching does
        // nothing here, so each attach starts a new subscription.
        Section.sectionEventsBus.events()
            .filter(ContributorsUpdatedFilter(this))
            .distinctUntilChanged()
            .map { sectionEvent ->
                AvatarLoader.contributorsFor(sectionEvent.section, owner.coverItem.legacyItem as FeedItem)
            }
            .observeOnMainThread()
            .doOnNext { contributors ->
                setTextOrHide(owner.author, buildCoverByline(contributors, owner.itemView.context))
            }
            .bindToView(owner.itemView)
            .subscribe(EventObserver())
    }

    override fun onViewDetachedFromWindow(v: View) {}
}
