package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.Commentary;

/**
 * The contributors of a magazine.
 */
public class ContributorsResponse extends FlipboardBaseResponse {

    public List<Commentary> contributors;
}
