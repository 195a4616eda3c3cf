package flipboard.gui.comments

import android.content.Context
import flipboard.model.Commentary
import flipboard.model.SearchResultItem
import io.reactivex.functions.Function

/**
 * Turns a commenter into a mention suggestion for the typed [searchTerm]: their name, and their
 * avatar in the rendition that fits [size] pixels.
 */
internal class SearchLayout(private val size: Int, private val searchTerm: String, private val context: Context) : Function<Commentary, SearchResultItem> {
    override fun apply(commentary: Commentary): SearchResultItem = SearchResultItem().apply {
        remoteid = commentary.userid
        title = commentary.authorDisplayName
        service = commentary.service
        feedType = "profile"
        imageURL = commentary.authorImage?.getBestFitUrl(size, size)
    }
}
