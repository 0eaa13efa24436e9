/*
 * register hands out ids 1, 2, 3 and so on in order and stores each page under its id. get returns
 * that page, or null for an id never handed out.
 */
package mobi.jalvato.android.modules.base;

import android.util.SparseArray;

/**
 * Pages by id, so a recreated fragment finds its page again.
 */
public final class PageRegistry {

    private static final SparseArray<Page> pages = new SparseArray<Page>();

    private static int lastId = 0;

    static int register(final Page page) {
        pages.put(++lastId, page);
        return lastId;
    }

    public static Page get(final int id) {
        return pages.get(id);
    }
}
