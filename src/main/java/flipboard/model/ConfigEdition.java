package flipboard.model;

/**
 * One edition of the content guide (a language and region).
 */
public class ConfigEdition {

    public String displayName;
    public String language;
    public String locale;
    public boolean currentEdition;

    public ConfigEdition() {
    }
}
