package flipboard.service

import app.json.GsonHelper
import app.json.toListAndClose
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.functions.Function
import okhttp3.ResponseBody

/**
 * Reads a search-by-type answer: one response a line.
 */
internal object SectionSearchTransform : Function<ResponseBody, List<SectionSearchResponse>> {
    override fun apply(body: ResponseBody): List<SectionSearchResponse> =
            GsonHelper.readLinesAs(body.byteStream(), SectionSearchResponse::class.java).toListAndClose()
}
