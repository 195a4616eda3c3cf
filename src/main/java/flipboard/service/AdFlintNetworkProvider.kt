/*
 * Builds a FlintNetwork client from a copy of the shared OkHttp client, adding AdTracking's
 * config, adFlag and timestampSource interceptors to that copy's builder, so the shared client's
 * own interceptor list is left as it was.
 */
package flipboard.service

internal object AdFlintNetworkProvider: () -> FlintNetwork {
    override fun invoke(): FlintNetwork {
        val okHttpClient = FlipboardManager.instance.networkManager2.getHttpClient()
        val clientBuilder = okHttpClient.newBuilder()
        with (clientBuilder.interceptors()) {
            add(AdTracking.config)
            add(AdTracking.adFlag)
            add(AdTracking.timestampSource)
        }

        return AdTracking
                .create(clientBuilder.build())
                .network()
                .create(FlintNetwork::class.java)
    }

}
