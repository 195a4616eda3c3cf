package flipboard.model;

/**
 * A named count on a profile or section (followers, magazines, articles), with the text the
 * server formats for it.
 */
public class Metric {

    public String type;
    public String value;
    public String displayName;
    public int raw;

    public Metric() {
    }

    public Metric(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
