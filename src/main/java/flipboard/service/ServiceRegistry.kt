/*
 * Holds the service configuration read from the remote services.json file, indexed by id and by
 * content domain, along with the read-later services. It loads the cached copy when first touched
 * and subscribes to updates of that file. Until a load succeeds, the getters return empty
 * collections.
 */
package flipboard.service

import app.json.GsonHelper
import flipboard.model.ConfigService
import flipboard.model.ConfigServices

object ServiceRegistry {

    @JvmStatic
    var readLaterServices: List<ConfigService>? = null
        get() = field ?: emptyList()
        private set

    @JvmStatic
    var servicesById: Map<String, ConfigService>? = null
        @JvmName("servicesByIdProperty") get() = field ?: emptyMap()
        private set

    @JvmStatic
    fun getServicesById(): Map<String, ConfigService> = servicesById!!
    @JvmStatic
    var servicesByDomain: Map<String, ConfigService>? = null
        get() = field ?: emptyMap()
        private set

    init {
        FlipboardManager.instance.getRemoteFile("services.json").let {
            loadServices(it)
            it.observeUpdates().doOnNext(ResultForwarder).subscribe()
        }
    }

    internal fun loadServices(file: CachedFile) {
        // Missing bytes or an unparsable file return early and keep the previous maps.
        val services = GsonHelper.fromJsonBytes(file.loadBytes() ?: return, ConfigServices::class.java) ?: return
        val idMap = mutableMapOf<String, ConfigService>()
        val domainMap = mutableMapOf<String, ConfigService>()
        services.services.forEach {
            if (it.id != "googleplus") {
                val service = it
                service.fromServer = true
                idMap[service.id] = service
                // A domain listed by two services maps to the later one.
                service.contentDomainURLs?.forEach { domainUrl -> domainMap[domainUrl] = service }
            }
        }
        services.readLaterServices?.forEach {
            // Added after the regular services, so a read-later service replaces a regular one
            // with the same id.
            idMap[it.id] = it
        }
        readLaterServices = services.readLaterServices
        servicesById = idMap
        servicesByDomain = domainMap
    }
}
