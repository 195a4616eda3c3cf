package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * contentGuide.json: the editions of the content guide, and its folders of sections.
 */
public class ConfigContentGuide {

    public List<ConfigEdition> editions = new ArrayList<>();
    /** The folders of sections that the explore page shows, one tab each. */
    public List<ConfigFolder> sections = new ArrayList<>();
}
