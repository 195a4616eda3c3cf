package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the content guide (contentGuide.json): a titled group of sections, shown as one tab
 * of the explore page.
 */
public class ConfigFolder implements ContentDrawerListItem {

    public String title;
    public String groupid;
    public List<ConfigSection> sections = new ArrayList<>();

    /** Whether this is the folder of the given group id (e.g. "new", "exploreSpotlight"). */
    public boolean isGroup(String groupId) {
        return groupId.equals(groupid);
    }

    @Override
    public int getItemType() {
        return TYPE_FOLDER;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return sections != null ? new ArrayList<ContentDrawerListItem>(sections) : null;
    }
}
