/*
 * Supplies the shared UserParamsInterceptor object; every call returns that same instance.
 */
package flipboard.service

import okhttp3.Interceptor

internal object UserParamsInterceptorProvider : ()->Interceptor {

    override fun invoke(): Interceptor {
        return UserParamsInterceptor
    }
}
