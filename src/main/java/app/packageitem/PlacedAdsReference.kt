package app.packageitem

import java.util.TreeMap
import flipboard.service.AdManager2

// Supplies the owner's placed ads on demand
internal class PlacedAdsReference(private val owner: PackageSectionView) : Function0<TreeMap<Int, AdManager2.AdHolder>> {

    /**
     * Asks the owner on every call, so no map is held here.
     */
    override operator fun invoke(): TreeMap<Int, AdManager2.AdHolder> {
        return owner.buildAdHolderMap()
    }
}
