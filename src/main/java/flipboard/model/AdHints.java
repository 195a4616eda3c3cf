package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Which ad units a section or item may show.
 */
public class AdHints {

    public List<AdUnit> units = new ArrayList<>();

    public List<AdUnit> getUnits() {
        return units;
    }
}
