/*
 * Shows the rearrange hint snackbar for six seconds over the fragment's frame layout. It then
 * stores a global preference flag saying the hint was shown.
 */
package flipboard.gui.personal

import android.view.ViewGroup
import com.nispok.snackbar.Snackbar
import flipboard.app.R
import flipboard.service.SharedPrefsProvider
import io.reactivex.functions.Consumer

internal class RearrangeHintAction(private val fragment: TocView) : Consumer<Long> {

    /**
     * The emitted value is ignored, and each emission shows the hint again.
     */
    override fun accept(l: Long) {
        Snackbar.with(fragment.activity).apply {
            text(R.string.toc_rearrange_hint)
            duration(6000L)
            animation(true)
            show(fragment.frameLayout as ViewGroup)
        }
        SharedPrefsProvider.getGlobalSharedPrefs().edit()
            .putBoolean("has_show_rearrange_hint", true)
            .apply()
    }
}
