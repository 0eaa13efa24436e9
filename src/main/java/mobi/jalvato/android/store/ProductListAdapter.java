/*
 * Feeds the product list from ProductListFragment's items and shows only its first shownCount
 * entries. Each row is a UCell picked by the item's cell type and row parity, then bound with a
 * cached thumbnail. When the cache misses and the item has an image url, the fragment queues the
 * image load.
 */
package mobi.jalvato.android.store;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.net.ImageLoader;

class ProductListAdapter extends BaseAdapter {

	final ProductListFragment fragment;

	ProductListAdapter(final ProductListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	//////
	////// Adapter overrides: only meta data
	//////

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getCount() {
		// Only the first shownCount items are listed, even when more are held.
		return fragment.shownCount;
	}

	@Override
	public Object getItem(final int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public int getItemViewType(final int position) {
        Item item=(Item)fragment.items.get(position);
		// Two view types per cell type, one for even and one for odd rows: cell type 3 gives 6 at
		// position 6 and 7 at position 7.
		return item.getCellType()*2+(position&1);
	}

	@Override
	public int getViewTypeCount() {
        // Fourteen types cover cell types 0 to 6 under the formula above, since the largest value
        // is 6 * 2 + 1 = 13.
        return 14;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEnabled(final int position) {
        Item item=(Item)fragment.items.get(position);
        // Whether a row can be clicked depends only on its cell type.
        return UCell.isSelectable(item.getCellType());
	}

	//////
	////// Adapter override: create view
	//////

	@Override
	public View getView(final int position, final View view, final ViewGroup root) {
        final Item item=(Item)fragment.items.get(position);
        final Bitmap bitmap=ImageLoader.getCachedBitmap(item.getImageUrl(), fragment.imageWidth, fragment.imageHeight, 2);
        // A recycled view is reused as it is, because the view type already matches this item's
        // cell type and parity.
        final UCell cell = view != null ? (UCell)view : UCell.create(fragment.getActivity(), root, item.getCellType(), position & 1);
        cell.bind(item, position, bitmap, fragment.imageHeight);

        // Schedule image load only if we didn't get immediate response
        if (bitmap == null && item.getImageUrl().length() > 0) {
            fragment.queueImage(item);
        }
        return cell;
	}
}
