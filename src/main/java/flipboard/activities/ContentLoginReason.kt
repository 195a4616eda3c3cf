package flipboard.activities

/**
 * Login asked for before liking or flipping content; the title is that of the section, if known.
 */
class ContentLoginReason(sectionTitle: String?) : SectionMessage(2, sectionTitle)
