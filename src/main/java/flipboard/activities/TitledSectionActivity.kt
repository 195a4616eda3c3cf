package flipboard.activities

/**
 * Same as DefaultSectionActivity but passes 2 and the given title, which may be null.
 */
class TitledSectionActivity(title: String?) : TabItem(2, title, null)
