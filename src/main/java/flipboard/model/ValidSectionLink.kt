package flipboard.model

/**
 * A link to a section that is known to have a remote id: what a valid item links to.
 */
data class ValidSectionLink(
    val remoteid: String,
    val type: String = "unknown",
    val feedType: String? = null,
    val title: String? = null,
    val _private: Boolean = false,
    val description: String? = null,
    val image: ValidImage? = null,
    val service: String? = null,
    val referringText: String? = null,
    val referringTextLoc: IntArray? = null
)
