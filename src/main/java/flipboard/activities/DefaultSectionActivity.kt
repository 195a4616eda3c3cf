package flipboard.activities

/**
 * Login reason 0 with no topic; TitledSectionActivity passes 2 and a title.
 */
class DefaultSectionActivity : SectionMessage(0, null)
