/*
 * Static Java entry point that forwards deleting a magazine, given by its target string, to
 * MagazineActions with the calling activity.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity

/**
 * The same as [MagazineActions.deleteMagazine].
 */
object MagazineUtil {
    @JvmStatic
    fun deleteMagazine(activity: FlipboardActivity, magazineTarget: String) = MagazineActions.deleteMagazine(activity, magazineTarget)
}
