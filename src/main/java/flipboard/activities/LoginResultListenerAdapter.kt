package flipboard.activities

/** The login screen's result listener under the name its starters use: [LoginResultListener]. */
internal typealias LoginResultListenerAdapter = LoginResultListener
