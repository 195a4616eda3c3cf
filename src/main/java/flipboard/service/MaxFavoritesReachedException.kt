package flipboard.service

/**
 * The server refused a favorite because the user has the most favorites allowed.
 */
class MaxFavoritesReachedException : IllegalStateException("The maximum number of favorites is reached")
