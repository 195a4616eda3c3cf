package flipboard.util;

import java.io.IOException;

import http.HttpInterceptor;
import http.HttpResponse;

public class CacheControlInterceptor implements HttpInterceptor {
    @Override
    public HttpResponse intercept(HttpInterceptor.Chain chain) throws IOException {
        // The request is rebuilt unchanged and sent on. Only the response headers are altered.
        HttpResponse.Builder builder = chain.proceed(chain.request().newBuilder().build()).newBuilder();
        // Marks the response as publicly cacheable with a long fixed max-age.
        builder.header("Cache-Control", "public,max-age=30758400");
        return builder.build();
    }
}
