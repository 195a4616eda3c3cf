/*
 * Maps each recommended-boards response to an Observable built from UserDataCache.loadBoards(),
 * chained through c with a UserBoardsConsumer given this mapper and through d with a
 * RecommendedBoardsFilter given the response.
 */
package flipboard.gui.board

import flipboard.io.UserDataCache
import flipboard.model.flapresponse.RecommendedBoards
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class RecommendedBoardsMapper(internal val result: Ref.ObjectRef<List<RecommendedBoards>>) : Function<RecommendedBoards, Observable<RecommendedBoards>> {
    @Throws(Exception::class)
    override fun apply(bodyResponse: RecommendedBoards): Observable<RecommendedBoards> {
        return UserDataCache.loadBoards().c(UserBoardsConsumer(this)).d(RecommendedBoardsFilter(bodyResponse))
    }
}
