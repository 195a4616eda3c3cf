package app.usage

import flipboard.service.Section

/** The section type that usage events report. */
internal object SectionTypes {
    @JvmStatic
    fun usageTypeOf(section: Section): String? = section.usageType
}
