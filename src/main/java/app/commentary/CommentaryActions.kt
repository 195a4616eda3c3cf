/*
 * Keeps one account's like and share entries on a commentary item in step with its toggles, and
 * turns metric types into labels. setLiked and setShared first ask isLikedBy or isSharedBy whether
 * the account already has an entry of that type. If so, a request for the current state changes
 * nothing. Otherwise they remove the account's first matching entry or insert a new one, and move
 * the counters by one. getMetricDisplayName maps a type and count to a singular or plural string
 * resource.
 */
package app.commentary

import flipboard.app.R.string as StringRes
import app.ui.isNotEmpty
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.utils.ConversionHelper
import flipboard.service.Account
import flipboard.service.FlipboardManager

object CommentaryActions {

    /* CommentaryResult Helper */

    fun setLiked(commentaryItem: CommentaryResult.Item, liked: Boolean, account: Account): Boolean {
        // Asking for the state already held returns false with no change, so repeated calls cannot
        // move the counts twice.
        if (liked != isLikedBy(commentaryItem, account)) {
            if (!liked) {
                val it = commentaryItem.commentary.iterator()
                while (it.hasNext()) {
                    val c = it.next()
                    // The break stops the scan at the first like that matches this account, so one
                    // call removes at most one entry and takes one from each count.
                    if (c.type == "like" && account.matchesUser(c.service, c.userid)) {
                        it.remove()
                        commentaryItem.likeCount--
                        commentaryItem.global?.let { it.likeCount-- }
                        break
                    }
                }
            } else {
                val commentary: Commentary = ConversionHelper.accountToCommentary("like", null, account)
                // The new entry, built from the account, goes in at index 0 so it heads the list.
                commentaryItem.commentary.add(0, commentary)
                commentaryItem.likeCount++
                commentaryItem.global?.let { it.likeCount++ }
            }
            return true
        }

        return false
    }

    fun setShared(commentaryItem: CommentaryResult.Item, shared: Boolean, account: Account) {
        if (shared != isSharedBy(commentaryItem, account)) {
            if (!shared) {
                val it = commentaryItem.commentary.iterator()
                while (it.hasNext()) {
                    val c = it.next()
                    if (c.type == "share" && account.matchesUser(c.service, c.userid)) {
                        it.remove()
                        commentaryItem.shareCount -= 1
                        break
                    }
                }
            } else {
                val commentary: Commentary = ConversionHelper.accountToCommentary("share", null, account)
                commentaryItem.commentary.add(0, commentary)
                commentaryItem.shareCount += 1
            }
        }
    }

    private fun isSharedBy(commentaryItem: CommentaryResult.Item, account: Account?): Boolean {
        // A null account never counts as having shared; matchesUser compares each entry's service
        // and user id with the account.
        if (account != null && commentaryItem.commentary.filter { "share" == it.type && account.matchesUser(it.service, it.userid) }.isNotEmpty()) {
            return true
        }
        return false
    }

    fun isLikedBy(commentaryItem: CommentaryResult.Item, account: Account?): Boolean {
        if (account != null && commentaryItem.commentary.filter { "like" == it.type && account.matchesUser(it.service, it.userid) }.isNotEmpty()) {
            return true
        }

        return false
    }

    /* Metric Helper */

    @JvmStatic
    fun getMetricDisplayName(metricType: String?, metricCount: Int): String {
        var displayNameResId = 0
        // Only a count of exactly 1 is singular; 0 and 2 both pick the plural resource.
        val singular = metricCount == 1
        when (metricType) {
            "magazineCount" -> displayNameResId = if (singular) StringRes.profile_metric_magazines_singular else StringRes.profile_metric_magazines_plural
            "groupCount" -> displayNameResId = if (singular) StringRes.profile_metric_groups_singular else StringRes.profile_metric_groups_plural
            "articles" -> displayNameResId = if (singular) StringRes.profile_metric_article_singular else StringRes.profile_metric_articles_plural
            "favorite" -> displayNameResId = if (singular) StringRes.profile_metric_likes_singular else StringRes.profile_metric_likes_plural
        }
        // Types other than the four known ones leave the id at 0 and return an empty string
        // without any lookup.
        return if (displayNameResId == 0) "" else FlipboardManager.instance.resources.getString(displayNameResId)
    }
}
