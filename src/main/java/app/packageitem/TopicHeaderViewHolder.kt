/*
 * Binds a topic header: the title is set at once with hashtag decoration, while the follower count
 * arrives asynchronously.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.section.AvatarLoader
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import app.ui.setTextOrHide
import flipboard.util.bindToView
import flipboard.util.decorateHashtag

class TopicHeaderViewHolder(parent: ViewGroup) : PackageViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.feed_header_topic, parent, false)) {

    private val titleView: TextView = itemView.findViewById(R.id.feed_header_topic_title) as TextView
    private val followersCountView: TextView = itemView.findViewById(
        R.id.feed_header_topic_followers_count) as TextView

    override fun bind(packageItem: PackageItem) {
        val section = (packageItem as TopicHeaderItem).section

        titleView.text = section.displayTitle?.decorateHashtag()

        // A missing follower metric value maps to an empty string, which setTextOrHide receives.
        // Results are moved to the main thread before touching the view, and the subscription is
        // tied to itemView through bindToView.
        section.getMetric("follower")
            .map { optionalMetric ->
                optionalMetric.value?.let { metric ->
                    AvatarLoader.formatMetric(itemView.context, metric)
                } ?: ""
            }
            .observeOnMainThread()
            .doOnNext { text -> followersCountView.setTextOrHide(text) }
            .bindToView(itemView)
            .subscribe(EmptyObserver())
    }
}
