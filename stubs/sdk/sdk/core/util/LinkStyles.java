package sdk.core.util;

import java.util.regex.Pattern;

/**
 * Stand-in for the support SDK's link styles (the SDK is not served): the pattern of the links
 * that Linkify's web pass leaves out, URLs of any scheme such as "myapp://open".
 */
public final class LinkStyles {
    private static final Pattern LINK_PATTERN = Pattern.compile("\\b[a-zA-Z][a-zA-Z0-9+.-]*://\\S+");

    private LinkStyles() {
    }

    public static Pattern getLinkPattern() {
        return LINK_PATTERN;
    }
}
