package flipboard.activities

/**
 * Pages of the login screen. [index] is the page's child position in the view flipper, and
 * [usageName] names the page in usage events.
 */
enum class ViewTypesEmail(val index: Int, val usageName: String) {
    BUTTONS(0, "login_buttons"),
    EMAIL_INPUT(1, "email_input"),
    DETAILS_INPUT(2, "details_input")
}
