package flipboard.activities

/**
 * Tab entry built with 0 and two nulls; TitledSectionActivity passes 2 and a title.
 */
class DefaultSectionActivity : TabItem(0, null, null)
