package flipboard.service

import android.content.SharedPreferences

/**
 * Counts the user's likes and flips, which the rate-me and happy-user prompts look at.
 */
class SocialState(private val prefs: SharedPreferences) {

    val likeCount: Int get() = prefs.getInt("social_like_count", 0)

    fun recordLike(liked: Boolean) {
        if (liked) {
            prefs.edit().putInt("social_like_count", likeCount + 1).apply()
        }
    }

    /** Remembers whether the last like action liked or unliked. */
    fun updateLikeState(liked: Boolean) {
        prefs.edit().putBoolean("social_last_liked", liked).apply()
    }

    fun markFlipped(flipped: Boolean) {
        prefs.edit().putBoolean("social_has_flipped", flipped).apply()
    }
}
