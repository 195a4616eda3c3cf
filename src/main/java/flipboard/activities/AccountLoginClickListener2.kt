/*
 * Routes each click on its attached view to the activity's startLoginFlow.
 */
package flipboard.activities

import android.view.View

internal class AccountLoginClickListener2(private val activity: AccountLoginActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.startLoginFlow()
    }
}
