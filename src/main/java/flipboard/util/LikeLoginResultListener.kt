/*
 * Handles the result of the service login started from SocialLikeDialogListener. On RESULT_OK it
 * continues to the Facebook share prompt with the owner's item, section and navFrom. Any other
 * result flips the item's liked flag back.
 */
package flipboard.util

import android.app.Activity
import android.content.Intent
import flipboard.activities.FlipboardActivity

internal class LikeLoginResultListener(private val owner: SocialLikeDialogListener) : FlipboardActivity.ActivityResultListener {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Login successful - continue the social action
        if (resultCode == Activity.RESULT_OK) {
            SocialActions.shareWithFacebookPrompt(
                    owner.service,
                    owner.relatedItem,
                    owner.liked,
                    owner.activity,
                    owner.section,
                    owner.navFrom)
        } else {
            // Login did not succeed, revert the like state
            owner.item.liked = !owner.liked
        }
    }
}
