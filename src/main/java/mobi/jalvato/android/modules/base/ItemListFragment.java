/*
 * Shows a Page's items in a ListView and keeps the list in step with the page. The page calls
 * itemsChanged when a feed reply arrives and showImage when an image loads; both return early once
 * the view is gone. The subclass supplies the page, the adapter and the cells. onActivityCreated
 * must follow onCreateView, because it sets the adapter on the list built there. A footer row,
 * present only while the page reports more items, asks the page for the next feed page when
 * tapped.
 */
package mobi.jalvato.android.modules.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import mobi.jalvato.android.app.UFragment;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.Item;

/**
 * A list of a page's items. When the page has more, a last row loads the next feed page.
 */
public abstract class ItemListFragment extends UFragment implements AdapterView.OnItemClickListener {

    protected int pageId;

    /** The page's items, read by the adapter. */
    public ArrayList items;

    /** How many item rows the adapter shows. */
    public int shownCount = 0;

    /** Item indexes whose image was asked for. */
    private final HashSet<Integer> queued = new HashSet<Integer>();

    private ListView list;

    private TextView moreRow;

    private BaseAdapter adapter;

    /** Finds the page again from pageId after the fragment was recreated. */
    protected abstract void restorePage();

    protected abstract Page getPage();

    protected abstract int countItems();

    protected abstract BaseAdapter createAdapter();

    /** Opens the item itself instead of the list when it suits; true when it did. */
    protected abstract boolean openSingleItem();

    protected abstract boolean isCellAt(View view, int pos);

    protected abstract void setCellImage(View cell, int pos, Bitmap icon);

    protected abstract void loadImage(Item item);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
            final Bundle savedInstanceState) {
        // A recreated fragment has no page yet. The id written by onSaveInstanceState is read back
        // so that restorePage can find the page.
        if (getPage() == null) {
            pageId = savedInstanceState.getInt("pageId");
            restorePage();
        }
        list = new ListView(getActivity());
        list.setOnItemClickListener(this);
        moreRow = new TextView(getActivity());
        moreRow.setText(R.string.load_more);
        moreRow.setPadding(24, 24, 24, 24);
        return list;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = createAdapter();
        list.setAdapter(adapter);
        // itemsChanged turns loading off, so the setLoading after it must come second: loading
        // stays on only while the page has not yet loaded its first feed page.
        itemsChanged();
        setLoading(!getPage().isLoaded());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId", pageId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that itemsChanged and showImage, which the page may call later, return early
        // instead of touching a view that is gone.
        list = null;
    }

    /** Asks for the item's image once. */
    public void queueImage(final Item item) {
        // HashSet.add returns false for an index already present, so this fragment asks for each
        // item's image at most once.
        if (queued.add(item.getIndex())) {
            loadImage(item);
        }
    }

    /** The page's items changed: shows them, or opens the single item. */
    void itemsChanged() {
        if (list == null) {
            return;
        }
        setLoading(false);
        final Page page = getPage();
        items = page.items;
        shownCount = countItems();
        // When the subclass opens the single item, the footer and the adapter are left as they
        // are.
        if (openSingleItem()) {
            return;
        }
        // The footer is removed first so it is never added twice; it comes back only while the
        // page has more.
        list.removeFooterView(moreRow);
        if (page.hasMore()) {
            list.addFooterView(moreRow);
        }
        adapter.notifyDataSetChanged();
    }

    /** An image came in for the item at index: the visible cell showing it gets it. */
    void showImage(final int index, final Bitmap bitmap) {
        if (list == null) {
            return;
        }
        // Only the child views attached now are checked, so an item that is not on screen gets
        // nothing here.
        for (int i = 0; i < list.getChildCount(); i++) {
            final View child = list.getChildAt(i);
            if (isCellAt(child, index)) {
                setCellImage(child, index, bitmap);
            }
        }
    }

    /** Rows past the items are the load-more row. */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Any position at or past shownCount is the footer: with 20 items shown, positions 0 to 19
        // are items and 20 is the load-more row. A tap on an item row does nothing here.
        if (position >= shownCount) {
            setLoading(true);
            getPage().loadMore();
        }
    }
}
