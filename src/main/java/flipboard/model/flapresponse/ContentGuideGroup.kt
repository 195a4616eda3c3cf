/*
 * A titled group of ContentGuideItem entries, usable as a SearchPlaceholderItem, whose sections
 * default to empty.
 */
package flipboard.model.flapresponse

import app.json.SearchPlaceholderItem

class ContentGuideGroup(
    val title: String?,
    val sections: List<ContentGuideItem> = arrayListOf(),
    val groupid: String?
) : SearchPlaceholderItem()
