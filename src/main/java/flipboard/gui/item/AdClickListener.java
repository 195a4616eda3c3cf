/*
 * Handles a tap on an ad view. When the view holds an ad and a section, the ad manager handles the
 * click and logs it with the ad's click value and tracking URLs; otherwise the URL goes to the
 * in-app URL handler, tagged as an advertisement, and a generic view intent opens it only if that
 * handler declines.
 */
package flipboard.gui.item;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.model.Ad;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.AdManager2;

class AdClickListener implements View.OnClickListener {
    final AdView adView;
    final String clickUrl;

    AdClickListener(AdView adView, String clickUrl) {
        this.adView = adView;
        this.clickUrl = clickUrl;
    }

    @Override
    public void onClick(View view) {
        Ad ad = adView.adHolder.getFlintAd();
        if (ad != null && adView.section != null) {
            // The view's context must be a FlipboardActivity, or this cast fails.
            AdManager2.handleClick((FlipboardActivity) adView.getContext(), adView.section, ad, clickUrl);
            AdManager2.logClick(ad.click_value, ad.click_tracking_urls, ad, false);
        } else if (!FlipboardUrlHandler.handleUrl(adView.getContext(), Uri.parse(clickUrl), "advertisement", null)) {
            adView.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(clickUrl)));
        }
    }
}
