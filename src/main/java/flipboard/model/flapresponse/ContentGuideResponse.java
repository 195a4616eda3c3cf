package flipboard.model.flapresponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The content guide of a section: groups of sections to explore.
 */
public class ContentGuideResponse extends FlipboardBaseResponse {

    public List<ContentGuideGroup> groups = new ArrayList<>();

    public List<ContentGuideGroup> getGroups() {
        return groups;
    }
}
