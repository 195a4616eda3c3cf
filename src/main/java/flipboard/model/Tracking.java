package flipboard.model;

import java.util.List;

/**
 * The tracking URLs of a video ad's player events (from its VAST creative).
 */
public class Tracking {

    public List<String> start;
    public List<String> firstQuartile;
    public List<String> midpoint;
    public List<String> thirdQuartile;
    public List<String> complete;
    public List<String> pause;
    public List<String> fullscreen;
}
