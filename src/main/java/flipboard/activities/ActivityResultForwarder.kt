/*
 * Adapts a two-argument callback to ActivityResultListener by passing on the result code and data
 * and dropping the request code.
 */
package flipboard.activities

import android.content.Intent

internal class ActivityResultForwarder(
    private val callback: (resultCode: Int, data: Intent?) -> Unit
) : FlipboardActivity.ActivityResultListener
{
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        callback(resultCode, data)
    }
}
