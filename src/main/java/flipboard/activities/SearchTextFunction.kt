/*
 * Maps each search-box text value to an observable of search results. Non-blank text starts a
 * "vertical" section search, observed on the main thread, that feeds each response to a
 * SearchResponseConsumer. Blank text resets the adapter and yields an empty observable. Errors are
 * replaced by an empty observable so a failed query completes quietly instead of signalling an
 * error downstream.
 */
package flipboard.activities

import android.support.v7.widget.RecyclerView
import app.ui.observeOnMainThread
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.service.FlipboardManager
import io.reactivex.Observable
import io.reactivex.functions.Function

class SearchTextFunction(private val topicPickerActivity: TopicPickerActivity,
                         val recyclerView: RecyclerView, val adapter: TopicPickerActivity.TopicPickerAdapter): Function<CharSequence, Observable<SectionSearchResponse>> {
    override fun apply(sequence: CharSequence): Observable<SectionSearchResponse> {
        val observable: Observable<SectionSearchResponse>
        // Trimming makes input like "   " count as blank, so it never reaches the search call.
        val trimmedStr = sequence.toString().trim()
        if (trimmedStr.isNotEmpty()) {
            observable = FlipboardManager.instance.flapClient.searchSectionsByType(trimmedStr, "vertical")
                    .observeOnMainThread()
                    .doOnNext(SearchResponseConsumer(this))
                    .onErrorResumeNext(Observable.empty<SectionSearchResponse>())
        } else {
            // Blank but focused shows the empty state; blank and unfocused restores the main topic
            // list.
            if (topicPickerActivity.searchBar.isFocused()) {
                adapter.showEmpty()
            } else {
                adapter.showMainList()
            }
            observable = Observable.empty<SectionSearchResponse>()
        }
        return observable
    }
}
