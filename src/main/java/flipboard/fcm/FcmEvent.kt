package flipboard.fcm

import android.content.Context
import flipboard.service.Account2

/** What FcmRegistrar hands to the relay of the anonymous Briefing user instead of handling it itself. */
sealed class FcmEvent

class TokenChanged(val token: String?) : FcmEvent()

class UserSwitched(val current: Account2, val previous: Account2?, val token: String?) : FcmEvent()

class NotificationReceived(val context: Context, val data: Map<String, String>) : FcmEvent()
