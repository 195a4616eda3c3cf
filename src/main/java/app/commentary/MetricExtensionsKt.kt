/*
 * Gives a metric's label: its own display name, or one built from its type and raw count.
 */
package app.commentary

import flipboard.model.Metric

val Metric.displayNameOrDefault: String
    get() {
        val nonNullDisplayName = this.displayName
        return if (nonNullDisplayName == null) {
            CommentaryActions.getMetricDisplayName(this.type, this.raw)
        } else nonNullDisplayName
    }
