package flipboard.model;

/**
 * The header row of the content guide's "new" page, which names the edition of the guide shown.
 */
public class ContentDrawerListItemHeaderWithGuideSwitcher extends ContentDrawerListItemHeader {

    public final GuideSwitch guideSwitch;

    public ContentDrawerListItemHeaderWithGuideSwitcher(GuideSwitch guideSwitch) {
        super(guideSwitch.getEditionName(), null);
        this.guideSwitch = guideSwitch;
    }
}
