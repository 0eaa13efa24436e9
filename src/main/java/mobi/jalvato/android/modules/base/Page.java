/*
 * Loads a paged product feed into the items list and passes the results to whichever
 * ItemListFragment is attached. attachFragment starts the first load. loadMore builds the page url
 * and sends it through Core. onResponse appends Items, moves the page number on, updates the more
 * flag and warms the image cache, and only then tells the fragment. Each page registers itself
 * when constructed and gets an id that outlives a recreated fragment. Subclasses decide how the
 * page is shown and which image urls and sizes to prefetch, through collectImageUrls and
 * addIconUrls.
 */
package mobi.jalvato.android.modules.base;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.Core;
import mobi.jalvato.android.core.FeatureOptions;
import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.net.ImageLoader;
import mobi.jalvato.android.net.JsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A screen fed by a paged product feed. The feed is loaded when a list attaches; its images are
 * then fetched to warm the cache.
 */
public abstract class Page implements JsonCallback {

    protected final FeatureOptions options;

    /** The Items loaded so far, in feed order. */
    protected final ArrayList items;

    private final int id;

    private ItemListFragment fragment = null;

    /**
     * loading blocks a second request while one is out; onResponse clears it whatever the reply
     * held.
     */
    private boolean loaded = false, more = false, loading = false;

    /**
     * The feed page number that the next loadMore asks for; it moves on only after a reply whose
     * products were read.
     */
    private int nextPage = 1;

    /** Sizes the item images are cached at, by url: width, height pairs from addIconUrls. */
    private final HashMap<Object, int[]> imageSizes = new HashMap<Object, int[]>();

    /** Urls already fetched to warm the cache. */
    private final HashSet fetchedUrls = new HashSet();

    public Page(final FeatureOptions options, final ArrayList items) {
        this.options = options;
        this.items = items;
        // The registry gives this page a new id and keeps a reference to it, so a recreated
        // fragment can find it again.
        id = PageRegistry.register(this);
    }

    public int getId() {
        return id;
    }

    public abstract void show(UMainActivity activity);

    public abstract boolean reload(UMainActivity activity);

    /** Adds query parameters to the feed url. */
    public void appendUrlParams(final StringBuilder url) {
    }

    /** Adds the urls of the images to fetch once the feed is in. */
    protected void collectImageUrls(final HashSet urls) {
    }

    /**
     * Adds each item's image url, to be cached at w x h and at w2 x h2.
     */
    protected void addIconUrls(final HashSet urls, final int w, final int h, final int mode,
            final int w2, final int h2, final int mode2) {
        // Items with no image url are skipped; if a url appears twice, the sizes from the last
        // call win.
        for (final Object item : items) {
            final String url = ((Item) item).getImageUrl();
            if (url.length() > 0) {
                urls.add(url);
                // Stored as two width, height pairs, the layout that ImageLoader.load expects for
                // its sizes.
                imageSizes.put(url, new int[] { w, h, w2, h2 });
            }
        }
    }

    /** Replaces the fragment in the activity's container; flags are not used. */
    protected void showFragment(final UMainActivity activity, final Fragment fragment, final int flags) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /** The list that shows this page; the first attach loads the feed. */
    public void attachFragment(final ItemListFragment fragment) {
        this.fragment = fragment;
        // Later attaches, such as a recreated fragment, reuse the items already loaded and send no
        // request.
        if (!loaded) {
            loadMore();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasMore() {
        return more;
    }

    /** Loads the image; when in, the attached list gets it for index. */
    public void requestImage(final int index, final String url, final int w, final int h, final int mode) {
        ImageLoader.load(url, new int[] { w, h }, this, index);
    }

    public void onImage(final int index, final Bitmap bitmap) {
        if (fragment != null) {
            fragment.showImage(index, bitmap);
        }
    }

    /** Fetches the next page of the feed, unless one is on its way. */
    void loadMore() {
        if (loading) {
            return;
        }
        loading = true;
        // With a feed url F and nextPage 3, this asks for F?page=3 followed by whatever
        // appendUrlParams adds.
        final StringBuilder url = new StringBuilder(options.getFeedUrl()).append("?page=").append(nextPage);
        appendUrlParams(url);
        Core.getInstance().fetch(url.toString(), null, this);
    }

    /** The feed page's reply: its products are added to items and the list refreshed. */
    @Override
    public void onResponse(final int responseCode, final JSONObject json) {
        loading = false;
        // A reply that throws before the end of this block leaves loaded, more and nextPage
        // unchanged, so the next loadMore asks for the same page again. Products already added
        // before the throw stay in items.
        try {
            final JSONArray products = json.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                // Each new item's index is the list size before it is added, so indexes run 0, 1,
                // 2 and on across feed pages: with 20 items held, the next product gets index 20.
                items.add(new Item(products.getJSONObject(i), items.size()));
            }
            // A missing has_more reads as false, which drops the footer at the next itemsChanged.
            more = json.optBoolean("has_more");
            loaded = true;
            nextPage++;
            fetchImages();
        } catch (final Exception e) {
            // No feed in the reply: nothing is added
        }
        // The fragment is told even after a failed reply, and itemsChanged turns its loading
        // indicator off.
        if (fragment != null) {
            fragment.itemsChanged();
        }
    }

    private void fetchImages() {
        final HashSet urls = new HashSet();
        collectImageUrls(urls);
        // Urls fetched before are dropped, so each url is downloaded once for this page even when
        // collectImageUrls adds all items again after every feed page.
        urls.removeAll(fetchedUrls);
        fetchedUrls.addAll(urls);
        for (final Object url : urls) {
            final int[] sizes = imageSizes.get(url);
            // A url without sizes from addIconUrls is cached at its own size under a width and
            // height of 0. No page is passed, so the download only fills the cache.
            ImageLoader.load((String) url, sizes != null ? sizes : new int[] { 0, 0 }, null, -1);
        }
    }
}
