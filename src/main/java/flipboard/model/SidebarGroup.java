package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of sidebar items of a section (a pagebox, its contributors or metrics), sent as a
 * sidebar item of the section's stream.
 */
public class SidebarGroup {

    public String groupId;
    public String title;
    /** What the group is for, e.g. "magazines". */
    public String usageType;
    public List<FeedItem> items = new ArrayList<>();
    public List<Metric> metrics;
    public RenderHints pageboxHints;
    public List<RenderHints> renderHints = new ArrayList<>();

    public SidebarGroup() {
    }

    /** How the group asks to be laid out. */
    public static class RenderHints {
        public String type;
        public String style;
    }

    public RenderHints getPageboxHints() {
        return pageboxHints;
    }
}
