package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.Magazine;

/**
 * The answer to accepting an invitation to contribute: the magazine joined.
 */
public class AcceptInviteResponse extends FlipboardBaseResponse {

    public boolean created;
    public List<Magazine> results;
}
