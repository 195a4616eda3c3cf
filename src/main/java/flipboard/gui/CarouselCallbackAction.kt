/*
 * Calls createBoard on the callback's homeController with the callback's topicInfo whenever it is
 * invoked.
 */
package flipboard.gui

internal class CarouselCallbackAction(private val controller: CreateBoardCallback) : () -> Unit {
    override fun invoke() {
        this.controller.homeController.createBoard(this.controller.topicInfo)
    }
}
