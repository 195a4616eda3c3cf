package flipboard.service;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import flipboard.model.Ad;

/**
 * Records the impression of a DFP custom template ad with DFP.
 */
final class DfpImpressionTask implements Runnable {
    private final Ad ad;

    DfpImpressionTask(Ad ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        NativeCustomTemplateAd templateAd = ad.item != null ? ad.item.getDfpNativeCustomTemplateAd() : null;
        if (templateAd != null) {
            templateAd.recordImpression();
        }
    }
}
