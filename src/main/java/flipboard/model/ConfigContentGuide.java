package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * contentGuide.json: the editions of the content guide.
 */
public class ConfigContentGuide {

    public List<ConfigEdition> editions = new ArrayList<>();
}
