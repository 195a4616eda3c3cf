/*
 * Rx consumer that checks an ad download event and throws a RuntimeException when the event's
 * value is null, so a failed download becomes a stream error.
 */
package flipboard.activities;

import android.util.Pair;

import app.util.events.Event;

import io.reactivex.functions.Consumer;

class AdDownloadChecker implements Consumer<Event<Pair<byte[], String>>> {
    final DetailActivity activity;

    AdDownloadChecker(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Event<Pair<byte[], String>> adDownloadEvent) {
        if (adDownloadEvent.getValue() == null) {
            throw new RuntimeException("unsuccessful download of ad");
        }
    }
}
