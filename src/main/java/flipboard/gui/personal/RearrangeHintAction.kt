package flipboard.gui.personal

import android.view.ViewGroup
import androidx.core.content.edit
import flipboard.app.R
import flipboard.service.SharedPrefsProvider

internal class RearrangeHintAction(private val fragment: TocView) : e.b.d.e<Long> {

    override fun accept(l: Long?) {
        c.i.a.v.b(fragment.activity).apply {
            h(R.string.toc_rearrange_hint)
            a(6000L)
            a(true)
            a(fragment.frameLayout as ViewGroup)
        }
        // Records that the rearrange hint was shown; readers of this flag must use the same key.
        SharedPrefsProvider.getGlobalSharedPrefs().edit {
            putBoolean("has_show_rearrange_hint", true)
        }
    }
}
