package flipboard.activities

/**
 * Why the login screen is opened. [actionType] picks the screen's header and subheader texts
 * (0 more topics, 1 read more from a topic, 2 collect and share, 3 less like a domain), and
 * [topicName] is the name shown in them, if any.
 */
sealed class SectionMessage(val actionType: Int, val topicName: String?)
