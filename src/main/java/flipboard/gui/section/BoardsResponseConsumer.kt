/*
 * Handles a boards response: hides the loading indicator, then looks for the result whose remoteid
 * matches the link, skipping results with an empty boardId or remoteid. On a match it stores that
 * board's version and boardId into the caller's shared refs and adds one row per subsection link
 * to the action sheet. If nothing matches, only the loading indicator changes.
 */
package flipboard.gui.section

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.model.BoardsResponse
import flipboard.model.FeedSectionLink
import flipboard.util.ActionSheet
import flipboard.util.decorateHashtag
import flipboard.service.Section
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class BoardsResponseConsumer(private val loader: ActionSheet,
                                         private val link: FeedSectionLink,
                                         private val version: Ref.IntRef,
                                         private val boardId: Ref.ObjectRef<String?>,
                                         private val links: List<FeedSectionLink>,
                                         private val activity: FlipboardActivity,
                                         val removedLinks: MutableSet<FeedSectionLink>,
                                         private val pendingLinks: MutableSet<Section>) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        loader.setLoadingVisible(false)
        response.results
                .filter { !it.boardId.isNullOrEmpty() && it.remoteid.isNotEmpty() }
                .find { it.remoteid == link.remoteid }
                ?.let { existingSection ->
                    run {
                        // The refs carry version and boardId back to the code that created this
                        // consumer, which holds the same Ref objects.
                        version.element = existingSection.version
                        boardId.element = existingSection.boardId
                        links.forEach { subSectionLink ->
                            run {
                                if (existingSection.subsections.any { it.remoteid == subSectionLink.remoteid }) { // Does the set of section's subsections already contain the subsection link?
                                    // Subsections already on the board get a toggle row whose
                                    // checked state SectionLinkToggleAction mirrors into
                                    // removedLinks.
                                    val rowView = FeedItemMenus.buildTopicRow(activity, loader,
                                            decorateHashtag(subSectionLink.title), R.string.remove_button, R.string.undo_button,
                                            SectionLinkToggleAction(subSectionLink, this@BoardsResponseConsumer, existingSection))
                                    loader.addView(rowView)
                                } else {
                                    // Other subsections go through addUnfollowRow, which receives
                                    // the shared pendingLinks set.
                                    FeedItemMenus.addUnfollowRow(activity, loader, pendingLinks, subSectionLink)
                                }
                            }
                        }
                    }
                }
    }
}
