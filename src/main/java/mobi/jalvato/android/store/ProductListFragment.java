/*
 * Lists the items of a ProductPage. withProductPage binds the page and also records its id, so
 * restorePage can look the page up again after the fragment is recreated. Thumbnail sizes are read
 * from UCell once the activity exists, and images the adapter misses are loaded through the page.
 * A tap on a shown product opens its detail. A list with exactly one product, fully loaded and
 * with nothing more to fetch, opens that product directly.
 */
package mobi.jalvato.android.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.modules.base.ItemListFragment;
import mobi.jalvato.android.modules.base.Page;

public class ProductListFragment extends ItemListFragment {

    private ProductPage productPage = null;

    /**
     * Zero until onActivityCreated fills them; the adapter's cache lookups and loadImage use these
     * sizes.
     */
    int imageWidth=0, imageHeight=0;

    @Override
	protected void restorePage() {
        withProductPage(ProductPage.getById(pageId));
	}

	@Override
	protected Page getPage() {
		return productPage;
	}

	@Override
	protected int countItems() {
		return items==null?0:items.size();
	}

	@Override
	protected BaseAdapter createAdapter() {
		return new ProductListAdapter(this);
	}

	@Override
	protected boolean openSingleItem() {
		// Skips the list only when the single shown item is all there is, meaning the page is
		// loaded and hasMore reports nothing further.
		if (shownCount==1&&productPage.isLoaded()&&!productPage.hasMore()) {
			productPage.showFirstProduct(getMainActivity());
			return true;
		}
		return false;
	}

	ProductListFragment withProductPage(final ProductPage productPage) {
        pageId = productPage.getId();
	    this.productPage = productPage;
        // The page keeps a link to this fragment so it can reach the list.
        productPage.attachFragment(this);
		return this;
	}

	//////
	////// List view and adapter overrides
	//////
    @Override
    protected boolean isCellAt(final View view, final int pos) {
        // True only for a UCell currently bound to position pos.
        return view instanceof UCell && ((UCell)view).getPosition() == pos;
    }


	@Override
	protected void setCellImage(final View cell, final int pos, final Bitmap icon) {
        ((UCell)cell).setImage(icon);
	}

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sizes are read once; later calls keep the stored values.
        if (imageHeight < 1) {
            imageHeight = UCell.getThumbnailHeight();
            imageWidth = UCell.getThumbnailWidth();
        }
    }

    @Override
    protected void loadImage(final Item item) {
        productPage.requestImage(item.getIndex(), item.getImageUrl(), imageWidth, imageHeight, 2);
    }

    @Override
    public void onItemClick(final AdapterView parent, final View clicked, final int position, final long id) {
        // Only positions below shownCount open a product; any other row is left to the base class.
        if (position < shownCount) productPage.showProduct(getMainActivity(), position, 0);
        else super.onItemClick(parent, clicked, position, id);
    }

}
