/*
 * Maps one search response to a stream of topic rows for the board picker. It fetches the user's
 * favorites and filters the response against them with TopicResultMapper. It then switches to the
 * main thread and hands each list to the owner before emitting it downstream.
 */
package flipboard.gui.board

import app.ui.observeOnMainThread
import flipboard.io.FavoriteSections
import flipboard.model.TopicInfo
import flipboard.model.flapresponse.SectionSearchResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class TopicSearchMapper(internal val parent: TopicSearchFunction, internal val query: String) :
        Function<SectionSearchResponse, Observable<java.util.ArrayList<@JvmSuppressWildcards TopicInfo>>> {

    override fun apply(response: SectionSearchResponse): Observable<java.util.ArrayList<TopicInfo>> {
        return FavoriteSections.fetchFavorites()
                .map(TopicResultMapper(this, response))
                .observeOnMainThread()
                .doOnNext(TopicListConsumer(this))
    }
}
