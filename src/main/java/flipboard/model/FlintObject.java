package flipboard.model;

import java.util.List;

/**
 * The ad server's answer: the ads to place.
 */
public class FlintObject {

    public boolean success;
    public List<Ad> ads;
}
