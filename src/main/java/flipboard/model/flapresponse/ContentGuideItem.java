package flipboard.model.flapresponse;

import flipboard.model.Image;

/**
 * One section of a content guide group.
 */
public class ContentGuideItem {

    public String remoteid;
    public String title;
    public String description;
    public String feedType;
    public String service;
    public Image image;
}
