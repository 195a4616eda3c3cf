package flipboard.service

import flipboard.model.FlintObject
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The ad server's API. Its base URL is the `adserver_baseurl` preference (see AdTracking).
 * Impressions, metrics and clicks go to the URLs the ads carry.
 */
@JvmSuppressWildcards
interface FlintNetwork {

    /** The ads to show in a section, reporting the impression of the ad shown last. */
    @GET("v1/ads/query")
    fun queryAds(@QueryMap params: Map<String, String>): Observable<FlintObject>

    /** Calls an ad's impression, metric or click URL with the event's details. */
    @GET
    fun report(@Url url: String, @QueryMap params: Map<String, String>): Observable<ResponseBody>
}
