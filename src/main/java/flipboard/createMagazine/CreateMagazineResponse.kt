package flipboard.createMagazine

import flipboard.model.Magazine

/**
 * The server's answer to a create-magazine request; [magazine] is the magazine it created.
 */
class CreateMagazineResponse {
    var magazine: Magazine? = null
}
