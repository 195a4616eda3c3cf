/*
 * Lazy initializer for SectionTemplateAdapter that converts the activity content view's size from
 * pixels to density-independent units and returns the templates that fit.
 */
package flipboard.activities

import flipboard.gui.section.SectionTemplates
import flipboard.model.SectionPageTemplate

class TemplateListProvider(private val adapter: SectionTemplateAdapter) : Function0<List<SectionPageTemplate>> {
    override fun invoke(): List<SectionPageTemplate> {
        val res = adapter.activity.getResources()
        val density = res.getDisplayMetrics().density
        // For example, 1080 pixels at density 3.0 gives 360; toInt drops any fraction.
        val width = (adapter.activity.contentView.width / density).toInt()
        val height = (adapter.activity.contentView.height / density).toInt()
        return SectionTemplates.templatesFor(width, height)
    }
}
