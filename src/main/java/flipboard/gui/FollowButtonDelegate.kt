/*
 * Declares an interface with no members, so implementing types need provide nothing.
 */
package flipboard.gui

interface FollowButtonDelegate {
}
