/*
 * Maps a user lookup result to the first user's name. Along the way it records that user's e-mail
 * address as the newest entry in the list of previously used report addresses, both on the user
 * object and in shared preferences.
 */
package flipboard.service;

import flipboard.util.FlipLogger;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

final class ReportIssueUserMapper implements Function<List<JiraClient.User>, String> {
    @Override
    public String apply(List<JiraClient.User> value) {
        // An empty result throws, and in an RxJava chain that reaches the subscriber as an error.
        if (value.isEmpty()) {
            throw new RuntimeException("No user results");
        }
        JiraClient.User user = value.get(0);
        String txtFrom = user.emailAddress;
        FlipLogger.defaultLogger.debug("found user %s", txtFrom);

        List<String> previousEmails = FlipboardManager.getInstance().getUser().getPreviousEmails();
        if (previousEmails == null) {
            previousEmails = new ArrayList<>(FlipboardManager.getInstance().getSharedPreferences().getStringSet("report_issue_previously_used_email_addresses", new TreeSet<String>()));
        }
        // Example: the list [b, a] with address a becomes [a, b]; an empty address leaves the list
        // as it was.
        if (txtFrom.length() != 0) {
            // Move the newly used email address to the front of the list
            int emailIndexInList = previousEmails.indexOf(txtFrom);
            if (emailIndexInList != -1) {
                previousEmails.remove(txtFrom);
            }
            previousEmails.add(0, txtFrom);
        }

        // The preference stores a sorted set, so only the user object keeps the newest-first
        // order.
        FlipboardManager.getInstance().getSharedPreferences().edit().putStringSet("report_issue_previously_used_email_addresses", new TreeSet<String>(previousEmails)).apply();
        FlipboardManager.getInstance().getUser().setPreviousEmails(previousEmails);

        return user.name;
    }
}
