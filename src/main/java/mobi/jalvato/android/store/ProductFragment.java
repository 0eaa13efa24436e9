/*
 * withProduct must be called before the view is created, because onCreateView looks the item up on
 * the page straight away. The view is filled from the Item and from images already cached; nothing
 * is downloaded here. The play button switches an AudioPlayer on and off: the first tap creates
 * one and shows loading, onPrepared hides the loading, a second tap stops the player, and
 * onCompletion resets the button so a later tap starts afresh.
 */
package mobi.jalvato.android.store;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.jalvato.android.app.UFragment;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.Core;
import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.net.ImageLoader;

/**
 * One product: image, title, price and description, a button that plays the audio sample and
 * one that opens checkout step 1.
 */
public class ProductFragment extends UFragment implements View.OnClickListener {

    private ProductPage productPage;

    private String key;

    private Item product;

    private AudioPlayer player;

    private Button playButton;

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    ProductFragment withProduct(final ProductPage productPage, final String key) {
        this.productPage = productPage;
        this.key = key;
        return this;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
            final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.product, root, false);
        product = productPage.findItem(key);

        final TextView title = (TextView) view.findViewById(R.id.product_title);
        UCell.styleText(title, Core.getInstance().getStyle(), UCell.TEXT_PLAIN, product.getTitle());
        ((TextView) view.findViewById(R.id.product_price)).setText(Order.getPriceText(product.getPrice()));
        ((TextView) view.findViewById(R.id.product_description)).setText(Html.fromHtml(product.getHtml()));

        // The large image was fetched with the feed; until it is in, the thumbnail stands in.
        final int size = UCell.getLargeImageWidth();
        Bitmap image = ImageLoader.getCachedBitmap(product.getImageUrl(), size, size, 1);
        if (image == null) {
            // Falls back to the thumbnail-sized copy; when neither size is cached, the image view
            // is left empty.
            image = ImageLoader.getCachedBitmap(product.getImageUrl(), UCell.getThumbnailWidth(), UCell.getThumbnailHeight(), 2);
        }
        ((ImageView) view.findViewById(R.id.product_image)).setImageBitmap(image);

        playButton = (Button) view.findViewById(R.id.product_play);
        playButton.setOnClickListener(this);
        view.findViewById(R.id.product_buy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(final View view) {
        // Three cases: buy opens checkout, a tap while a player exists stops it, and any other tap
        // starts a new player.
        if (view.getId() == R.id.product_buy) {
            // Passes the item's index as the product position and a null order, so checkout starts
            // with no order yet.
            productPage.showCheckout(getMainActivity(), product.getIndex(), 0, null, 1);
        } else if (player != null) {
            player.stop();
        } else {
            // If create returns null, the button text and loading state stay as they were, and the
            // next tap tries again.
            player = AudioPlayer.create(product.getIndex(), product.getAudioUrl(), this);
            if (player != null) {
                // Loading shows until the sample is prepared and starts playing.
                setLoading(true);
                playButton.setText(R.string.button_stop);
            }
        }
    }

    void onPrepared(final MediaPlayer mediaPlayer) {
        setLoading(false);
    }

    void onCompletion(final MediaPlayer mediaPlayer) {
        setLoading(false);
        // Clearing player makes the next tap create a new player instead of stopping this one.
        player = null;
        playButton.setText(R.string.button_play);
    }

    boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // Not handled here, so the player goes on to its completion.
        return false;
    }
}
