/*
 * Uploads a user state to the server as a gzipped form post and returns the server's reply as an
 * observable, subscribed on the IO scheduler.
 */
package flipboard.service

import app.json.GsonHelper
import app.ui.UrlEncoder
import flipboard.model.UserState
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

internal class UserStateSaver(private val userStateService: FlapApiService): Function<UserState, Observable<UserState>> {
    override fun apply(userState: UserState): Observable<UserState> {
        val contentType = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8")
        // The state's data is serialized to JSON, URL-encoded and sent as the single form field
        // named data.
        val reqBody = RequestBody.create(contentType, ("data=" + UrlEncoder.encode(GsonHelper.toJson(userState.state.data))).toByteArray())
        val gzipReq = GzipRequestBody(reqBody)
        // The user id and the revision are passed along with the body, and subscribeOn moves the
        // request off the calling thread.
        return userStateService.client2.putUserState(userState.userid, userState.revision, gzipReq).subscribeOn(Schedulers.io())
    }
}
