/*
 * OkHttp interceptor that passes each request on unchanged and replaces the Cache-Control header
 * of every response with public and a fixed max-age.
 */
package flipboard.util;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response.Builder builder = chain.proceed(chain.request().newBuilder().build()).newBuilder();
        builder.header("Cache-Control", "public,max-age=30758400");
        return builder.build();
    }
}
