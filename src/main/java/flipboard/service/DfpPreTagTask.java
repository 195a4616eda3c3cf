package flipboard.service;

import java.util.List;

import flipboard.model.AdUnit;
import flipboard.model.DfpAdSize;
import flipboard.util.NativeAdHelper;

/**
 * Pre-tags a DFP ad unit (with its key values) for the sizes the pages can show.
 */
final class DfpPreTagTask implements Runnable {
    private final AdUnit unit;
    private final List<DfpAdSize> adSizes;
    private final List<String> categoryExclusionValues;

    DfpPreTagTask(AdUnit unit, List<DfpAdSize> adSizes, List<String> categoryExclusionValues) {
        this.unit = unit;
        this.adSizes = adSizes;
        this.categoryExclusionValues = categoryExclusionValues;
    }

    @Override
    public void run() {
        NativeAdHelper.pretagDfpAd(unit.getUnit_id(), (java.util.Map) unit.kvs, adSizes, categoryExclusionValues);
    }
}
