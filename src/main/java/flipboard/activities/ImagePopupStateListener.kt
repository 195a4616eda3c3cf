/*
 * Reacts to popup container state changes. The activity's chrome fades in over 150 ms when the
 * popup shows and fades out when it will dismiss, and the popup is torn down once it is dismissed.
 */
package flipboard.activities

import android.view.View

/**
 * handles state changes to the PopupViewContainer created by ImagePopupActivity
 */
class ImagePopupStateListener(private val activity: ImagePopupActivity) :
        Function2<View, ImagePopupActivity.PopupViewContainer.State, Unit> {

    override fun invoke(container: View, state: ImagePopupActivity.PopupViewContainer.State) {
        when (state) {
            ImagePopupActivity.PopupViewContainer.State.SHOWING ->
                activity.chrome.animate().setDuration(150).alpha(1.0f)

            ImagePopupActivity.PopupViewContainer.State.WILL_DISMISS ->
                activity.chrome.animate().setDuration(150).alpha(0.0f)

            ImagePopupActivity.PopupViewContainer.State.DISMISSED -> {
                // Teardown order: the container view is removed and the activity's reference to it
                // is cleared before finish. Calling overridePendingTransition(0, 0) after finish
                // turns off the exit animation.
                activity.root.removeView(container)
                ImagePopupActivity.setPopupViewContainer(activity, null)
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }

            else -> {
                // no-op
            }
        }
    }
}
