/*
 * An Rx function that turns a customize-board response into an Observable emitting each of its
 * topic groups, one item per group, in list order.
 */
package flipboard.gui.board

import flipboard.model.flapresponse.CustomizeBoardResponse
import flipboard.model.flapresponse.TopicGroup
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object TopicGroupsMapper : Function<CustomizeBoardResponse, Observable<TopicGroup>> {
    override fun apply(customizeBoardResponse: CustomizeBoardResponse) = Observable.fromIterable(customizeBoardResponse.groups)
}
