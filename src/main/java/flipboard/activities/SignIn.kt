package flipboard.activities

/**
 * Login asked for before composing a flip; the title is that of the section, if known.
 */
class SignIn(sectionTitle: String?) : SectionMessage(2, sectionTitle)
