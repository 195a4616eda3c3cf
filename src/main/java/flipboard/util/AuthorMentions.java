/*
 * Builds a string of "@name " mentions for a feed item: the author's username first, then each
 * section link's username, in order, skipping nulls and repeats. The signed-in user's own id for
 * the account keyed "twitter" is seeded as already added, so it is never included.
 */
package flipboard.util;

import app.ui.StringFormatter;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

public class AuthorMentions {
    public static String buildMentionText(FeedItem item) {
        // Seeding the set means add() returns false for the user's own id, so it is dropped the
        // same way a repeated name is.
        Set<String> usernamesAlreadyAdded = new HashSet();
        Account twitterAccount = FlipboardManager.getInstance().getUser().getAccountForService("twitter");
        if (twitterAccount != null) {
            usernamesAlreadyAdded.add(twitterAccount.getUserId());
        }
        StringBuilder sb = new StringBuilder();
        if (item.getAuthorUsername() != null) {
            String authorUsername = item.getAuthorUsername();
            // add() returns false for names already present. For example, author "a" with links
            // "a" and "b" gives "@a @b " with a trailing space.
            if (usernamesAlreadyAdded.add(authorUsername)) {
                sb.append(StringFormatter.format("@%s ", authorUsername));
            }
        }
        if (item.getSectionLinks() != null) {
            for (FeedSectionLink sectionLink : item.getSectionLinks()) {
                String username = sectionLink.username;
                if (username != null && usernamesAlreadyAdded.add(username)) {
                    sb.append(StringFormatter.format("@%s ", username));
                }
            }
        }
        return sb.toString();
    }
}
