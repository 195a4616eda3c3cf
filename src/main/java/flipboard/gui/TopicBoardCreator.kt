/*
 * Maps a created section to the observable that favorites it. It first submits a category exit
 * usage event with the section id and a success value of 1. It then adds the section as a favorite
 * with the "board_creation" source and attaches a BoardCreatedConsumer for each emission.
 */
package flipboard.gui

import flipboard.io.FavoriteSections
import flipboard.model.TopicInfo
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FirstLaunchUsageHelper
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class TopicBoardCreator(
    internal val owner: HomeCarouselController,
    internal val topicInfo: TopicInfo
) : Function<Section, Observable<List<Section>>> {

    override fun apply(section: Section): Observable<List<Section>> =
            FirstLaunchUsageHelper.createCategoryEvent(UsageEvent.EventAction.exit)
                .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                .set(UsageEvent.CommonEventData.success, 1)
                .submit()
                .run {
                    // Inside run, this refers to the result of submit(), so the labelled this
                    // passes the creator to the consumer.
                    FavoriteSections.addFavorite2(section, "board_creation")
                            .doOnNext(BoardCreatedConsumer(this@TopicBoardCreator, section))
                }
}
