package flipboard.model;

import java.util.List;

/**
 * firstLaunchSections.json: the sections offered and followed on first launch.
 */
public class ConfigFirstLaunch {

    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> TopicPickerDefaultSections;
}
