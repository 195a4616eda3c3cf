package flipboard.gui

/**
 * A row of the avatar chooser: a photo source (camera, gallery, remove) or another account whose
 * profile image can be used. Tapping the row runs [action].
 */
sealed class MenuOption(val action: (() -> Unit)?) {

    class PhotoOption(val titleRes: Int, val iconRes: Int, action: () -> Unit) : MenuOption(action)

    class AccountOption(val optionName: String, val accountAvatarUrl: String?, action: () -> Unit) : MenuOption(action)
}
