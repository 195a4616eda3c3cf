package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The community groups of a user.
 */
public class CommunityListResult {

    public boolean success;
    public List<Magazine> communities = new ArrayList<>();
}
