/*
 * Turns a content guide response into one flat sidebar list, in response order: each group adds a
 * header entry followed by one sidebar item per section. Every item carries an open action that
 * keeps a reference to this mapper, through which the action reaches the switcher's activity when
 * tapped.
 */
package flipboard.gui.section

import flipboard.app.R.drawable as Drawables
import flipboard.model.flapresponse.ContentGuideResponse
import io.reactivex.functions.Function

internal class ContentGuideMapper<T, R>(val source: FastSectionSwitcher) : Function<ContentGuideResponse, List<SidebarEntry>> {
    override fun apply(contentGuideResponse: ContentGuideResponse): List<SidebarEntry> {
        val list = ArrayList<SidebarEntry>()

        contentGuideResponse.groups.forEach { group ->
            list.add(HeaderItem(group.title))

            group.sections.map {
                // Only the feed type "profile" counts as a profile; it gets the default avatar
                // placeholder and the profile flag, and every other type gets the light gray box.
                val isProfile = it.feedType == "profile"
                SidebarItem(it.title, it.description, it.service, it.image, if (isProfile) Drawables.avatar_default else Drawables.light_gray_box, isProfile, ContentGuideOpenAction(it, this))
            }.also {
                list.addAll(it)
            }
        }

        return list
    }

}
