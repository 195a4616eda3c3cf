package flipboard.util

import android.content.Context

/**
 * Opens the contributors of a magazine (the magazine edit menu's "Edit contributors"); the same as
 * [IntentFactory.openMagazine].
 */
object SectionLauncher {
    @JvmStatic
    fun open(context: Context, sectionId: String, navFrom: String) = IntentFactory.openMagazine(context, sectionId, navFrom)
}
