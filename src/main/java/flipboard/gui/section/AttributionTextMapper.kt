/*
 * Maps an optional follower metric to a profile subtitle, as an Rx Function. The username part
 * appears only when the link has a non-blank username, and the metric part comes from
 * AvatarLoader.formatMetric.
 */
package flipboard.gui.section

import app.ui.StringFormatter
import flipboard.toolbox.rx.Optional
import flipboard.app.R
import flipboard.model.FeedSectionLink
import flipboard.model.Metric
import io.reactivex.functions.Function

/**
 * Builds a profile's subtitle: "@username · 12K Followers", leaving out what is unknown.
 */
internal class AttributionTextMapper(
    private val switcher: FastSectionSwitcher,
    private val profileSectionLink: FeedSectionLink?
) : Function<Optional<Metric>, CharSequence> {
    override fun apply(optionalMetric: Optional<Metric>): CharSequence {
        val context = switcher.activity
        val username = profileSectionLink?.username?.takeIf { it.isNotBlank() }
            ?.let { StringFormatter.format(context.getString(R.string.flipboard_username_format), it) }
        val followers = optionalMetric.value?.let { AvatarLoader.formatMetric(context, it) }
        // With only a username the result is "@name" with no separator; with neither part it is an
        // empty string.
        return listOfNotNull(username, followers).joinToString(context.getString(R.string.dot_separator))
    }
}
