package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: a media file at a URI, read with the data source factory's settings.
 */
public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final String userAgent;

    private ExtractorMediaSource(Uri uri, String userAgent) {
        this.uri = uri;
        this.userAgent = userAgent;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            String userAgent = dataSourceFactory instanceof DefaultHttpDataSourceFactory
                    ? ((DefaultHttpDataSourceFactory) dataSourceFactory).getUserAgent()
                    : dataSourceFactory instanceof DefaultDataSourceFactory
                    ? ((DefaultDataSourceFactory) dataSourceFactory).getUserAgent()
                    : null;
            return new ExtractorMediaSource(uri, userAgent);
        }
    }
}
