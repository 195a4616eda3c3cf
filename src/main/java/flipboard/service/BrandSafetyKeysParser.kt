package flipboard.service

import flipboard.model.BrandSafetyKeys
import app.json.GsonHelper
import io.reactivex.functions.Function
import okhttp3.Call
import java.io.IOException

/**
 * A local response parser that just reads [BrandSafetyKeys] from a `Call`.
 */
internal object BrandSafetyKeysParser : Function<Call, BrandSafetyKeys> {
    /**
     * Parses the HTTP response into a [BrandSafetyKeys] object.
     */
    @Throws(IOException::class)
    override fun apply(call: Call): BrandSafetyKeys {
        // The call executes synchronously, so keep it off the main thread. use closes the response
        // even if parsing throws. A missing body reaches the parser as null.
        call.execute().use { response ->
            return GsonHelper.fromJsonStream(response.body()?.byteStream(), BrandSafetyKeys::class.java)
        }
    }
}
