/*
 * Passes the tracker's answer on only when the issue was created; otherwise the stream fails with
 * the error messages.
 */
package flipboard.service

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Fails the report when the tracker did not create the issue.
 */
internal class IssueResponseMapper : Function<JiraClient.IssueResponse, Observable<JiraClient.IssueResponse>> {
    override fun apply(response: JiraClient.IssueResponse): Observable<JiraClient.IssueResponse> {
        val errors = response.errorMessages
        if (response.key == null || !errors.isNullOrEmpty()) {
            // The message joins the error messages, or says "no key" when the list is null.
            return Observable.error(RuntimeException("Issue not created: " + (errors?.joinToString() ?: "no key")))
        }
        return Observable.just(response)
    }
}
