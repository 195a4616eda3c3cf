package flipboard.service

/**
 * What a fetch learned from the user metadata item of the stream: a newer user state revision,
 * or that the server gave the user a new id.
 */
class SectionFetchOptions {
    var stateRevision: Int = 0
    var newUserId: Boolean = false
}
