package flipboard.service

/**
 * Builds the Retrofit client of the API service on first use.
 */
internal class FlapClientInitializer(private val service: FlapApiService) : () -> FlapNetwork {
    override fun invoke(): FlapNetwork = FlapNetworkFactory(service).invoke()
}
