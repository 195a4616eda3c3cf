/*
 * Callback run when a new favorite section is emitted. It logs a "firstlaunch" activation if the
 * owning carousel is scroll-locked, then records the section as newly added on that owner.
 */
package flipboard.gui

import flipboard.gui.HomeCarouselController.NewlyAddedSection
import flipboard.service.Section
import flipboard.util.LoginManager
import io.reactivex.functions.Consumer

internal class BoardCreatedConsumer(
    private val creator: TopicBoardCreator,
    private val section: Section
) : Consumer<List<Section>> {
    override fun accept(sections: List<Section>) {
        if (creator.owner.scrollLocked) {
            LoginManager.trackActivation("firstlaunch")
        }
        // The flag is true only for a topic whose customization type is not "none". The emitted
        // section list itself is ignored.
        creator.owner.newlyAddedSection = NewlyAddedSection(section.remoteId,
            creator.topicInfo.isTopic && creator.topicInfo.customizationType != "none")
    }
}
