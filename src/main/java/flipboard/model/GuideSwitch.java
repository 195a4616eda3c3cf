package flipboard.model;

import flipboard.service.FlipboardManager;

/**
 * The content guide's edition (language and region) that the guide shows.
 */
public class GuideSwitch {

    /** The display name of the edition in use; null when none is chosen. */
    public String getEditionName() {
        ConfigEdition edition = FlipboardManager.getInstance().getConfigEdition();
        return edition != null ? edition.displayName : null;
    }
}
