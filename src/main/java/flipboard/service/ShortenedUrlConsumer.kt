package flipboard.service

import android.os.Bundle
import flipboard.model.flapresponse.ShortenURLResponse
import io.reactivex.functions.Consumer

/**
 * Keeps the short URL in the share's extras, under "shortened_url".
 */
internal class ShortenedUrlConsumer(private val bundle: Bundle?) : Consumer<ShortenURLResponse> {
    override fun accept(response: ShortenURLResponse) {
        if (response.success) {
            bundle?.putString("shortened_url", response.result)
        }
    }
}
