package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * The user's boards (or the one board asked about) as the server returns them.
 */
public class BoardsResponse extends FlipboardBaseResponse {

    public List<TocSection> results = new ArrayList<>();

    public List<TocSection> getResults() {
        return results;
    }
}
