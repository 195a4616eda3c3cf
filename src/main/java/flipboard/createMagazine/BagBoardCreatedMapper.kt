/*
 * Used as the flatMap step after bag-board creation. It announces the new board through a cache
 * event. It then either adds the board to favorites or re-emits the response unchanged, depending
 * on the activity's addToHome flag.
 */
package flipboard.createMagazine

import flipboard.io.FavoriteSections
import flipboard.model.BoardsResponse
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class BagBoardCreatedMapper(
    private val activity: CreateCustomMagazineActivity
) : Function<BoardsResponse, Observable<BoardsResponse>> {
    override fun apply(boardResponse: BoardsResponse): Observable<BoardsResponse> {
        // Only the first result is read; an empty results list makes first() throw, which reaches
        // subscribers as a stream error.
        FavoriteSections.userDataEvents.post(
            FavoriteSections.UserDataCacheEvent.BoardAddedEvent(boardResponse.results.first().remoteid)
        )
        return if (activity.addToHome) {
            FavoriteSections.addFavorite2(Section(boardResponse.results.first()), "board_creation")
                .map(BagBoardSectionMapper(boardResponse))
        } else {
            Observable.just(boardResponse)
        }
    }
}
