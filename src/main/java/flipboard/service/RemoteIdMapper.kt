package flipboard.service

/**
 * A section's remote id, for the comma list of a feed request.
 */
internal object RemoteIdMapper : (Section) -> CharSequence {
    override fun invoke(section: Section): CharSequence = section.remoteId
}
