package flipboard.service

import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Files the issue under the reporter the tracker knows by this name.
 */
internal class CreateIssueMapper(private val issue: JiraClient.Issue) : Function<String, Observable<JiraClient.IssueResponse>> {
    override fun apply(reporterName: String): Observable<JiraClient.IssueResponse> {
        issue.fields.setReporter(JiraClient.Issue.Fields.Reporter.of(reporterName))
        return JiraClient.getClient().createIssue(issue)
    }
}
