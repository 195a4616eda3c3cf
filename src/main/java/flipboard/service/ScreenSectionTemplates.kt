/*
 * Picks section page templates for the screen by converting its pixel size to 160-dpi units and
 * always passing the side that is shorter in pixels first.
 */
package flipboard.service

import flipboard.gui.section.SectionTemplates
import flipboard.model.SectionPageTemplate

class ScreenSectionTemplates(private val manager: FlipboardManager) : () -> List<SectionPageTemplate> {

    override fun invoke(): List<SectionPageTemplate> = manager.resources.displayMetrics.let { dm ->
        val width = (dm.widthPixels / dm.xdpi * 160f).toInt()
        val height = (dm.heightPixels / dm.ydpi * 160f).toInt()

        if (dm.widthPixels > dm.heightPixels) {
            return@let SectionTemplates.getTemplates(height, width)
        } else {
            return@let SectionTemplates.getTemplates(width, height)
        }
    }
}
