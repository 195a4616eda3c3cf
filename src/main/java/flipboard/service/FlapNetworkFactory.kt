/*
 * Builds a new FlapNetwork for the given module on each call. It starts from a builder copy of the
 * shared OkHttp client and adds the module's network and passthrough interceptors in that order.
 */
package flipboard.service

class FlapNetworkFactory(private val module: FlapApiService) : () -> FlapNetwork {

    override fun invoke(): FlapNetwork = with(FlipboardManager.instance.networkManager2.okHttp.newBuilder()) {
        interceptors().apply {
            add(FlapApiService.getNetworkInterceptor(module))
            add(FlapApiService.getPassthroughInterceptor(module))
        }

        return@with FlapApiService.buildClientBuilder(this@FlapNetworkFactory.module, this.build())
                .build().create(FlapNetwork::class.java)
    }
}
