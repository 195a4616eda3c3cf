package flipboard.service

/**
 * The server refused a favorite because the user has the most favorites allowed: the state that
 * the callers tell apart as a ServiceStateException.
 */
typealias MaxFavoritesReachedException = ServiceStateException
