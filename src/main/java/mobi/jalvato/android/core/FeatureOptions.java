/*
 * Holds the feed url a page loads and the flags its fragments are shown with, both fixed at
 * construction; Page builds each feed request by appending "?page=N" to the url.
 */
package mobi.jalvato.android.core;

/**
 * What a page shows: the feed it loads and the flags its fragments are shown with.
 */
public class FeatureOptions {

    private final String feedUrl;

    private final int flags;

    public FeatureOptions(final String feedUrl, final int flags) {
        this.feedUrl = feedUrl;
        this.flags = flags;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public int getFlags() {
        return flags;
    }
}
