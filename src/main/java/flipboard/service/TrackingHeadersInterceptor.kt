/*
 * Adds tracking identifiers to each request it intercepts: userid only when absent, plus jobid,
 * udid and tuuid, and a substitution for the first {uid} path segment. It adds an optional tracing
 * header before proceeding.
 */
package flipboard.service

import okhttp3.Interceptor
import okhttp3.Response

object TrackingHeadersInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val uri = chain.request().url()
    val uid = uri.queryParameter("userid")
    val jobId = FlipboardManager.instance.networkManager2.jobId
    val currentUserId = FlipboardManager.instance.user.id

    val newUriBuilder = uri.newBuilder()
    // Only override the uid if there's no uid already set.
    if (uid == null) {
      newUriBuilder.setQueryParameter("userid", currentUserId)
    }

    // setQueryParameter replaces any existing value, so unlike userid these always come from the
    // manager's current state.
    newUriBuilder.setQueryParameter("jobid", jobId)
    newUriBuilder.setQueryParameter("udid", FlipboardManager.instance.udid)
    newUriBuilder.setQueryParameter("tuuid", FlipboardManager.instance.tuuid)
    val uidSegment = uri.pathSegments().indexOf("{uid}")
    if (uidSegment >= 0) {
      // A userid already in the query also wins for the path segment.
      val userId = uid ?: currentUserId
      newUriBuilder.setPathSegment(uidSegment, userId)
    }

    val newUri = newUriBuilder.build()
    val request = chain.request()
    val newRequest = request.newBuilder()
    newRequest.url(newUri)
    
    val udid = FlipboardManager.instance.udid
    // The header joins udid and jobId with a hyphen and is sent only when a udid exists and the
    // global force_enable_server_tracing preference is on.
    if (udid != null &&
            SharedPrefsProvider.getGlobalSharedPrefs2()
                    .getBoolean("force_enable_server_tracing", false)) {
      newRequest.header("jaeger-debug-id", "${udid}-${jobId}")
    }

    return chain.proceed(newRequest.build())
  }
}
