package flipboard.service

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Response

/**
 * Passes on a remote file answer that is new (200) or unchanged (304); any other answer fails
 * the fetch, 418 as the server's maintenance.
 */
internal object ContentGuideMapper : Function<Response<ResponseBody>, Response<ResponseBody>> {
    override fun apply(response: Response<ResponseBody>): Response<ResponseBody> {
        if (response.code() == 418) {
            throw object : FlapService.ServiceDownForMaintenanceException() {
                override val message: String get() = "down for maintenance"
            }
        }
        if (!response.isSuccessful && response.code() != 304) {
            throw HttpException(response)
        }
        return response
    }
}
