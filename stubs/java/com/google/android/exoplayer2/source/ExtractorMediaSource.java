// Stand-in for ExoPlayer's ExtractorMediaSource, which the code names and ExoPlayer 2.14.2 no
// longer has: its Factory makes 2.14.2's ProgressiveMediaSource (the same job, renamed).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final ProgressiveMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public MediaSource createMediaSource(Uri uri) {
            return factory.createMediaSource(uri);
        }
    }
}
