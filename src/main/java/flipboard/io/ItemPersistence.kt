package flipboard.io

import flipboard.json.GsonSerializer

/**
 * How the user data cache stores its values: as JSON.
 */
typealias ItemPersistence = GsonSerializer
