package flipboard.model;

import android.graphics.drawable.Drawable;

/**
 * An image in the renditions the server offers (small to extra large, plus the original), with
 * its original size, dominant colours and focus point.
 */
public class Image {

    public String smallURL;
    public String mediumURL;
    public String largeURL;
    public String xlargeURL;
    public String url;
    public int original_width;
    public int original_height;
    public int[] dominantColors = new int[0];
    public Focus focus;
    public boolean noCrop;
    public boolean isGraphic;
    public boolean isStill = true;
    public String attribution;
    /** For the poster of a video: the video it stands for. */
    public String videoURL;
    /** Set on images an ad SDK already loaded; never parsed. */
    public transient Drawable drawable;

    public Image() {
    }

    public Image(String smallURL) {
        this.smallURL = smallURL;
    }

    public Image(String smallURL, String mediumURL, String largeURL, String xlargeURL, String url) {
        this.smallURL = smallURL;
        this.mediumURL = mediumURL;
        this.largeURL = largeURL;
        this.xlargeURL = xlargeURL;
        this.url = url;
    }

    public Image(String smallURL, String mediumURL, String largeURL, String xlargeURL, String url, int originalWidth,
                 int originalHeight, int[] dominantColors, Focus focus, String attribution, boolean isStill) {
        this(smallURL, mediumURL, largeURL, xlargeURL, url);
        this.original_width = originalWidth;
        this.original_height = originalHeight;
        if (dominantColors != null) {
            this.dominantColors = dominantColors;
        }
        this.focus = focus;
        this.attribution = attribution;
        this.isStill = isStill;
    }

    /** The point of the image that cropping keeps in view. */
    public static class Focus {
        public int x;
        public int y;
    }

    public String getSmallestAvailableUrl() {
        return first(smallURL, mediumURL, largeURL, xlargeURL, url);
    }

    public String getSmallestUrl() {
        return getSmallestAvailableUrl();
    }

    /** True when the image must be shown whole, never cropped. */
    public boolean noCrop() {
        return noCrop;
    }

    public String getLargestAvailableUrl() {
        return first(url, xlargeURL, largeURL, mediumURL, smallURL);
    }

    /** The URL of the image, the largest rendition there is. */
    public String getImage() {
        return getLargestAvailableUrl();
    }

    /** The smallest rendition that still covers maxWidth x maxHeight, else the largest one. */
    public String getBestFitUrl(int maxWidth, int maxHeight) {
        int longest = Math.max(maxWidth, maxHeight);
        if (longest <= 240 && smallURL != null) {
            return smallURL;
        }
        if (longest <= 500 && mediumURL != null) {
            return mediumURL;
        }
        if (longest <= 1024 && largeURL != null) {
            return largeURL;
        }
        return getLargestAvailableUrl();
    }

    public boolean hasValidUrl() {
        return getLargestAvailableUrl() != null;
    }

    public boolean hasValidDimensions() {
        return original_width > 0 && original_height > 0;
    }

    /** Width over height, or 0 when the size is not known. */
    public float aspectRatio() {
        return hasValidDimensions() ? (float) original_width / original_height : 0f;
    }

    private static String first(String... urls) {
        for (String candidate : urls) {
            if (candidate != null && !candidate.isEmpty()) {
                return candidate;
            }
        }
        return null;
    }
}
