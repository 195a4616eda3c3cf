/*
 * Used as the flatMap step after magazine creation. It adds the magazine to the current user,
 * then, when the activity's addToHome is set, favorites a Section built from it and maps the
 * result back to the magazine. Otherwise the magazine is re-emitted unchanged.
 */
package flipboard.createMagazine

import flipboard.io.FavoriteSections
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class MagazineCreatedMapper(
    private val activity: CreateCustomMagazineActivity
) : Function<Magazine, Observable<Magazine>> {
    override fun apply(magazine: Magazine): Observable<Magazine> {
        FlipboardManager.instance.user.addMagazine(magazine)
        return if (activity.addToHome) {
            // The section is typed "magazine" with "flipboard" as its service, and its last flag
            // is true only for private magazines.
            val section = Section(
                magazine.remoteid,
                "magazine",
                magazine.title,
                "flipboard",
                null,
                magazine.magazineVisibility == MagazineVisibility.privateMagazine
            )
            FavoriteSections.addFavorite2(section, "magazine_creation").map(MagazineSectionMapper(magazine))
        } else {
            Observable.just(magazine)
        }
    }
}
