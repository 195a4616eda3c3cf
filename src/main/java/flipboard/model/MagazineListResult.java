package flipboard.model;

import java.util.List;

/**
 * A list of magazines, as the server returns the user's or contributed magazines.
 */
public class MagazineListResult {

    public boolean success;
    public List<Magazine> magazines;
}
