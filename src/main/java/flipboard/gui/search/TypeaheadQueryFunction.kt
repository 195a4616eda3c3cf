/*
 * Turns each input text change into a typeahead request, skipping changes flagged to be ignored
 * and text equal to the last query. A new non-empty query shows the spinner and returns the
 * section search stream, whose response consumer and complete action share one flag that tells
 * whether any result arrived. An empty query switches back to the suggestions page.
 */
package flipboard.gui.search

import android.view.View

import app.ui.observeOnMainThread
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.service.FlipboardManager
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

internal class TypeaheadQueryFunction(val fragment: SearchView) : Function<CharSequence, Observable<SectionSearchResponse>> {
  override fun apply(text: CharSequence): Observable<SectionSearchResponse> {
    val query = text.toString().trim()
    // The flag is reset here, so it suppresses only one change, and currentQuery is not updated
    // for that change.
    if (fragment.ignoreTextChange) {
      fragment.ignoreTextChange = false
      return Observable.empty()
    } else if (query != fragment.currentQuery) {
      fragment.currentQuery = query
      if (query.isNotEmpty()) {
        // stays true until a response arrives, so a finish without results still clears the typeahead list
        val loadingFlag = Ref.BooleanRef().apply { element = true }
        fragment.spinner.visibility = View.VISIBLE
        return FlipboardManager.instance.flapClient.sectionSearch(query, "autosuggest")
            .observeOnMainThread()
            .doOnNext(TypeaheadResponseConsumer(this, query, loadingFlag))
            .doOnTerminate(TypeaheadCompleteAction(this, loadingFlag, query))
      } else {
        fragment.showContentPage(SearchView.ViewFlipperContentPage.SUGGESTIONS)
        return Observable.empty()
      }
    } else {
      return Observable.empty()
    }
  }
}
