/*
 * Turns any user-search error into an empty list after printing a message, so subscribers receive
 * no error.
 */
package flipboard.gui

import flipboard.service.JiraClient
import io.reactivex.functions.Function

internal object UserSearchErrorHandler : Function<Throwable, List<JiraClient.User>> {
    override fun apply(it: Throwable): List<JiraClient.User> {
        println("Got error searching Jira")
        return emptyList()
    }

}
