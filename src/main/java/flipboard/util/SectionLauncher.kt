package flipboard.util

import android.content.Context

/**
 * Opens a section's screen; the same as [IntentFactory.openSection].
 */
object SectionLauncher {
    @JvmStatic
    fun open(context: Context, sectionId: String, navFrom: String) = IntentFactory.openSection(context, sectionId, navFrom)
}
