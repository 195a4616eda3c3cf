package flipboard.gui

/**
 * The rows of the avatar chooser's option list are its menu options.
 */
typealias OptionRowItem = MenuOption
