/*
 * Reads the cached apiClients JSON and takes the udid stored under clientKey inside its device
 * map. It stores that udid on the app context, then reports success or failure to the optional
 * result observer. Maintenance and load failures are logged and passed on as errors.
 */
package flipboard.service

import app.json.GsonHelper
import app.ui.MapUtils
import java.io.IOException

class ApiClientsObserver(
        private val appContext: FlipboardManager,
        private val clientKey: String,
        private val resultObserver: FlapService.TypedResultObserver<Map<String, Any>>?
): CachedFile.Observer {
    @Throws(IOException::class)
    override fun onLoaded(name: String, data: ByteArray, isLatest: Boolean) {
        // Data that cannot be parsed throws an IOException instead of reaching the observer.
        val apiClientsData = GsonHelper.fromJsonBytesType<Map<String, Any>>(data, MapTypeReference().type)
                ?: throw IOException("Bad data in apiClients.json")
        var udid: String? = null
        // A missing device map or key leaves udid null, and that null still overwrites
        // appContext.udid below.
        if (apiClientsData.containsKey("device")) {
            val deviceData = MapUtils.getMap(apiClientsData, "device")
            if (deviceData.containsKey(clientKey)) {
                udid = MapUtils.getString(deviceData, clientKey, null)
            }
        }

        appContext.udid = udid
        // Without a udid the observer gets an error.
        if (appContext.udid != null) {
            resultObserver?.onSuccess(apiClientsData)
        } else {
            resultObserver?.onError("No udid for client key in apiClients.json")
        }
    }

    override fun onMaintenance(msg: String) {
        appContext.logger.d("fail loading apiClients, maintenance: %s", msg)
        resultObserver?.onError(msg)
    }

    override fun onFailure(msg: String) {
        appContext.logger.d("fail loading apiClients: %s", msg)
        resultObserver?.onError(msg)
    }
}
