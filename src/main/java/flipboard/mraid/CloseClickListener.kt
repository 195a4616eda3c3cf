/*
 * Forwards a click on the attached view to the bridge's close().
 */
package flipboard.mraid

import android.view.View

internal class CloseClickListener(private val mji: MraidView.MraidJavascriptInterface) : View.OnClickListener {
    override fun onClick(v: View?) {
        mji.close()
    }
}
