/*
 * Reads one feed product into fixed strings, using optString so a missing key gives an empty
 * string and never null. The index is the item's position among its page's items. Lists and image
 * callbacks use it as the item's key, and ProductFragment passes it as the product position for
 * checkout.
 */
package mobi.jalvato.android.core;

import org.json.JSONObject;

/**
 * A product from the feed.
 */
public class Item {

    private final String key, productId, title, price, imageUrl, html, audioUrl;

    private final int index;

    /**
     * @param json
     *            = one entry of the feed's "products"
     * @param index
     *            = its position in the page's items
     */
    public Item(final JSONObject json, final int index) {
        this.index = index;
        key = json.optString("key");
        productId = json.optString("product_id");
        title = json.optString("title");
        price = json.optString("price");
        imageUrl = json.optString("image_url");
        html = json.optString("html");
        audioUrl = json.optString("audio_url");
    }

    public String getKey() {
        return key;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHtml() {
        return html;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /**
     * @return UCell.TYPE_IMAGE when the product has an image, else UCell.TYPE_TEXT
     */
    public int getCellType() {
        // An empty image url, which is what optString gives when image_url is missing, makes a
        // text cell.
        return imageUrl.length() > 0 ? UCell.TYPE_IMAGE : UCell.TYPE_TEXT;
    }

    public int getIndex() {
        return index;
    }
}
