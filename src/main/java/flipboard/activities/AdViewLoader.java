/*
 * Result listener for an ad download on a detail page. On success it records the ad at its page
 * position and installs an inflated, bound ad view there. On failure it logs the error and tells
 * the ad manager to discard the ad for that position.
 */
package flipboard.activities;

import android.util.Pair;
import android.view.View;

import flipboard.app.R;
import app.util.events.Event;
import app.util.events.ResultListener;

import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.section.item.AdItemView;
import flipboard.service.AdManager2;

class AdViewLoader extends ResultListener<Event<Pair<byte[], String>>> {
    final DetailActivity activity;
    final AdManager2.AdHolder holder;
    final int position;
    final FlipmagDetailView view;

    AdViewLoader(DetailActivity activity, int position, AdManager2.AdHolder holder, FlipmagDetailView view) {
        this.activity = activity;
        this.position = position;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onSuccess() {
        // Keyed by page position, so the activity can look up which ad occupies this page.
        this.activity.adsByPosition.put(this.position, this.holder.ad);
        // Inflated with no parent; setPageView then places the view at the same position the ad
        // was recorded under.
        AdItemView adItemView = (AdItemView) View.inflate(this.activity, R.layout.item_ad, null);
        adItemView.bind(this.activity.section, this.holder);
        adItemView.setVideoInfo(this.holder.ad);
        adItemView.setItem(this.activity.section, this.activity.item);
        this.view.setPageView(this.position, adItemView);
    }

    @Override
    public void onError(Throwable e) {
        AdManager2.log.errorThrowable(e);
        // No view was placed for this position, so the ad manager is told to discard its unplaced
        // ad there.
        this.activity.adManager.discardUnplaced(this.position, true, null);
    }
}
