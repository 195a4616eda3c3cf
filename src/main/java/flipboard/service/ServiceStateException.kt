/*
 * A message-less IllegalStateException subtype that callers can catch by type.
 */
package flipboard.service

class ServiceStateException : IllegalStateException()
