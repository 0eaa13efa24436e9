package mobi.jalvato.android.store;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashSet;

import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.core.Core;
import mobi.jalvato.android.core.FeatureOptions;
import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.modules.base.Page;
import mobi.jalvato.android.modules.base.PageRegistry;

public class ProductPage extends Page implements Html.ImageGetter {
	
	private CheckoutFragment checkout;
	
	/**
	 * Non-null only while collectImageUrls runs; getDrawable adds to it.
	 */
	private HashSet imageUrls=null;
	
    public ProductPage(final FeatureOptions foptions) {
    	super(foptions, new ArrayList());
	}

    public static ProductPage getById(final int id) {
		return (ProductPage) PageRegistry.get(id);
	}

    
    // Only records the image url while parsing descriptions; nothing is drawn
    @Override
	public Drawable getDrawable(final String source) {
		// Reached through Html.fromHtml in collectImageUrls only; at any other time imageUrls is
		// null.
		imageUrls.add(source);
		return null;
	}

	//////
	////// Display style overloads.
	//////

	/** Requests HTML descriptions and the image width for the current screen.
	 */
	@Override
	public void appendUrlParams(final StringBuilder url) {
		url.append("&html=true");
        // Large screens ask for the large cell width, others for the small one, so server images
        // match the cell size.
        url.append("&img_width=").append(Core.getInstance().isLargeScreen() ? UCell.getLargeImageWidth() : UCell.getSmallImageWidth());
	}
    /** Adds the icon urls and the images found in each item's HTML description
     * to the url set
     */
    @Override
    protected void collectImageUrls(final HashSet urls) {
        final int val = UCell.getLargeImageWidth();
        addIconUrls(urls, UCell.getThumbnailWidth(), UCell.getThumbnailHeight(), 2, val, val, 1);
    	// Points getDrawable at the caller's set for the loop below; it is set back to null
    	// afterwards.
    	imageUrls = urls;
        for (final Item item : (ArrayList<Item>)items) {
            if (item.getHtml().length() > 0) {
                // The parsed text is thrown away; the call runs only for its getDrawable callback
                // on each image.
                Html.fromHtml(item.getHtml(), this, null);
            }
        }
        imageUrls = null;
    }


    @Override
    public void show(final UMainActivity activity) {
    	showFragment(activity, new ProductListFragment().withProductPage(this), options.getFlags());
    }

	@Override
	public boolean reload(final UMainActivity umain) {
        // Builds a fresh page with the same options instead of refreshing this one; always returns
        // true.
        new ProductPage(options).show(umain);
        return true;
	}
	
    /** The item with the given key, or null
     */
    Item findItem(final String key) {
        for (final Item item : (ArrayList<Item>)items) {
            if (item.getKey().equals(key)) return item;
        }
        return null;
    }

   void showProduct(final UMainActivity umain, final int position, final int flags) {
    	showFragment(umain, new ProductFragment().withProduct(this, ((Item)items.get(position)).getKey()), flags);
    }
    
    void showCheckout(final UMainActivity umain, final int position, final int flags, final Order order, final int step) {
    	// A new checkout fragment on every call; the order passed in is used only when step is not
    	// 1.
    	checkout = new CheckoutFragment(this, (Item)items.get(position), position, order, step);
    	showFragment(umain, checkout, flags);
    }

    /** Shows the first product, used when the list holds a single item
     */
    void showFirstProduct(final UMainActivity umain) {
    	// The page flags are kept and 4 is ORed on top, for this call only.
    	showProduct(umain, 0, options.getFlags() | 4);
    }
}
