/*
 * Supplies the shared RequestParamsInterceptor object; every call returns that same instance.
 */
package flipboard.service

import okhttp3.Interceptor

internal object CoreInterceptorProvider : ()->Interceptor {

    override fun invoke(): Interceptor {
        return RequestParamsInterceptor
    }
}
