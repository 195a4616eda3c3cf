/*
 * When run, loads the ad view's imageUrl into its imageView with the image loader's default
 * settings.
 */
package flipboard.gui.item;

import flipboard.util.ImageManager;

class ImageLoadRunnable implements Runnable {
    final AdView adView;

    ImageLoadRunnable(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void run() {
        ImageManager.createLoader(adView.getContext()).load(adView.imageUrl).applyDefaults().into(adView.imageView);
    }
}
