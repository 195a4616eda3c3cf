/*
 * Builds a FlintNetwork client from a copy of the shared OkHttp client, adding AdTracking's
 * config, file and timestampSource interceptors in that order, so the shared client keeps its own
 * interceptor list.
 */
package flipboard.service

internal object DefaultFlintNetworkProvider : () -> FlintNetwork {

    override fun invoke(): FlintNetwork {
        val okHttpClient = FlipboardManager.instance.networkManager2.getHttpClient()
        val clientBuilder = okHttpClient.newBuilder()
        val interceptors = clientBuilder.interceptors()
        interceptors.add(AdTracking.config)
        interceptors.add(AdTracking.file)
        interceptors.add(AdTracking.timestampSource)
        return AdTracking.create(clientBuilder.build()).network().create(FlintNetwork::class.java)
    }
}
