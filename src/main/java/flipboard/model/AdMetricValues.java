/*
 * Holds one tracking URL per ad event, each null when the ad has none, and picks a video progress
 * URL from a position number.
 */
package flipboard.model;

import java.io.Serializable;

/**
 * The tracking URLs an ad reports its metrics to, one per event.
 */
public class AdMetricValues implements Serializable {

    /**
     * A fixed version keeps serialized instances readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    public String viewed;
    public String like;
    public String share;
    public String comment;
    public String start;
    public String firstQuartile;
    public String midpoint;
    public String thirdQuartile;
    public String complete;
    public String pause;
    public String rewind;
    public String fullscreen;
    public String tap_to_expand;
    public String follow;
    public String unfollow;
    public String collapse;
    public String loops;
    public String playback_duration;
    public String resume;

    public String getViewed() {
        return viewed;
    }

    public String getShare() {
        return share;
    }

    public String getComment() {
        return comment;
    }

    public String getResume() {
        return resume;
    }

    /**
     * The metric of a playback position: 0 the start, 1 to 3 the quartiles, 4 the end;
     * null for any other position.
     */
    public String getImpressionForPosition(int position) {
        // Positions map to fields in the order start, firstQuartile, midpoint, thirdQuartile,
        // complete. A field the server left null also comes back null, so a null result does not
        // prove the position was out of range.
        switch (position) {
            case 0:
                return start;
            case 1:
                return firstQuartile;
            case 2:
                return midpoint;
            case 3:
                return thirdQuartile;
            case 4:
                return complete;
            default:
                return null;
        }
    }

    public String getPlayback_duration() {
        return playback_duration;
    }

    public String getFollow() {
        return follow;
    }

    public String getTapToExpand() {
        return tap_to_expand;
    }
}
