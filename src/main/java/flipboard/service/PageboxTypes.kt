package flipboard.service

/**
 * The pagebox types the section pages can show (see SectionPagerAdapter).
 */
object PageboxTypes {
    @JvmField
    val supportedTypes: Set<String> = setOf("pageboxList", "pageboxGrid", "pageboxCarousel",
            "pageboxCreateAccount", "pageboxAddService", "pageboxFindFriends", "pageboxCompleteProfile")
}
