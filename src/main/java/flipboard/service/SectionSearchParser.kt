/*
 * Parses a response body line by line into section search responses and returns them as a list,
 * closing the reader when done.
 */
package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.functions.Function
import okhttp3.ResponseBody

object SectionSearchParser : Function<ResponseBody, List<SectionSearchResponse>> {
    override fun apply(it: ResponseBody): List<SectionSearchResponse> {
        return GsonHelper.readLinesAs(it.byteStream(), SectionSearchResponse::class.java).toListAndClose()
    }
}
