package flipboard.model;

import java.util.Map;

/**
 * One ad unit of a section's ad hints: its network type, id and targeting key-values.
 */
public class AdUnit {

    public String type;
    public String unit_id;
    public Map<String, String> kvs;

    public String getType() {
        return type;
    }

    public String getUnit_id() {
        return unit_id;
    }
}
