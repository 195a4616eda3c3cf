package flipboard.io

/**
 * A change of the network state, as NetworkManager reports it.
 */
sealed class NetworkEvent

/** The network can be used; [isWifi] when it is wifi. */
class NetworkAvailableEvent(val isWifi: Boolean) : NetworkEvent()

/** The network can't be used. */
class NetworkUnavailableEvent : NetworkEvent()

typealias NetworkAvailable = NetworkAvailableEvent
