package flipboard.events

/** A finished sign-in: into an existing account, or with a new account. */
sealed class LoginEvent

class ExistingAccountLoginEvent : LoginEvent()

class NewAccountEvent : LoginEvent()
