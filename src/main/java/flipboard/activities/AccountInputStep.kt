/*
 * Enumerates the steps of an email-and-password account form, each step bundling three string
 * resource ids for the header, the subheader and the action button, so the screen can relabel
 * itself from the current step alone.
 */
package flipboard.activities

import flipboard.app.R

enum class AccountInputStep (val headerTextResId: Int,
                             val subheaderTextResId: Int,
                             val buttonTextResId: Int) {
    INPUT_EMAIL(R.string.first_launch_cover_title,
            R.string.fl_account_login_or_signup,
            R.string.next_button),
    /**
     * Keeps the same button as INPUT_EMAIL but uses sign-in header and login-only subheader text.
     */
    INPUT_EMAIL_LOGIN_ONLY(R.string.first_launch_cover_page_sign_in,
            R.string.fl_account_login_subheader,
            R.string.next_button),
    /**
     * Each password step reuses one string for both header and button: sign-in for login,
     * create-account for signup.
     */
    INPUT_PASSWORD_LOGIN(R.string.first_launch_cover_page_sign_in,
            R.string.fl_account_login_subheader,
            R.string.first_launch_cover_page_sign_in),
    INPUT_PASSWORD_SIGNUP(R.string.fl_account_create_button_title,
            R.string.fl_account_signup_subheader,
            R.string.fl_account_create_button_title)
}
