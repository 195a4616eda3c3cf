package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of services.json: the services content can come from, and the read-later
 * services.
 */
public class ConfigServices {

    public List<ConfigService> services = new ArrayList<>();
    public List<ConfigService> readLaterServices;
}
