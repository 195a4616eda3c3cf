package flipboard.model

/**
 * Which links of some publisher domains open through the shopping button SDK, and the query
 * parameter that carries the publisher's referral.
 */
class ButtonDomainConfig {
    var domains: List<String> = emptyList()
    var pubRefParam: String? = null
    /** Query parameters of which one must be on the link; empty means any link. */
    var requiredParams: List<String> = emptyList()

    /** True when a link to host (of top private domain hostDomain) with params opens through the SDK. */
    fun shouldOpenWithButton(hostDomain: String?, host: String, params: Set<String>): Boolean {
        val domainMatches = domains.any { it == hostDomain || it == host }
        return domainMatches && (requiredParams.isEmpty() || requiredParams.any { it in params })
    }
}
