/*
 * Stops Android method tracing and shows a long toast on the app context saying the trace is done.
 */
package flipboard.service

import android.os.Debug
import android.widget.Toast

internal class StopTracingRunnable(private val manager: FlipboardManager) : Runnable {
    override fun run() {
        Debug.stopMethodTracing()
        Toast.makeText(manager.appContext, "Trace done!", Toast.LENGTH_LONG).show()
    }
}
