/*
 * Builds one horizontal list row: a thumbnail of fixed size, shown only for image cells, next to a
 * title that takes the rest of the width. create makes a cell for a cell type and a row parity.
 * bind then fills it for an item and a position, and setImage later puts in a bitmap once it has
 * loaded. getPosition lets a list check which item a reused cell now shows. The static helpers
 * colour text, inputs and layouts from a Style, and they give the image sizes that pages cache and
 * look up.
 */
package mobi.jalvato.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list cell: the item's image and title. Also styles views with the app's colours.
 */
public class UCell extends LinearLayout {

    /** Cell types: a heading that cannot be picked, a product without image, one with image. */
    public static final int TYPE_LABEL = 0, TYPE_TEXT = 1, TYPE_IMAGE = 2;

    /** Text kinds for styleText. */
    public static final int TEXT_PLAIN = 1, TEXT_BUTTON = 6;

    /**
     * Thumbnail size in pixels. ProductFragment also looks for this size in the cache when the
     * large image has not been cached.
     */
    private static final int THUMBNAIL_WIDTH = 120, THUMBNAIL_HEIGHT = 120;

    /**
     * ProductFragment looks up the large image as a square of LARGE_IMAGE_WIDTH on each side.
     */
    private static final int LARGE_IMAGE_WIDTH = 640, SMALL_IMAGE_WIDTH = 320;

    private final ImageView image;

    private final TextView title;

    /**
     * The item position bound last, so a reused cell can be matched against an item index when an
     * image arrives.
     */
    private int position;

    private UCell(final Context context, final int cellType, final int parity) {
        super(context);
        final Style style = Core.getInstance().getStyle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(12, 12, 12, 12);
        // Odd rows get the alternate background
        setBackgroundColor(parity == 0 ? style.backgroundColor : style.alternateBackgroundColor);

        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // GONE takes no space, unlike INVISIBLE, so in a text cell the title gets the thumbnail's
        // width as well.
        image.setVisibility(cellType == TYPE_IMAGE ? VISIBLE : GONE);
        addView(image, new LayoutParams(THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT));

        title = new TextView(context);
        title.setPadding(12, 0, 0, 0);
        title.setTextSize(16);
        styleText(title, style, TEXT_PLAIN, null);
        // A width of 0 with weight 1 makes the title fill whatever width the thumbnail leaves.
        addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * @param root
     *            = the view group the cell goes into; it gives the cell its layout params when the cell
     *            is added
     * @param parity
     *            = 0 for even rows, 1 for odd rows
     */
    public static UCell create(final Context context, final ViewGroup root, final int cellType,
            final int parity) {
        return new UCell(context, cellType, parity);
    }

    /**
     * Shows the item; a null bitmap leaves the image blank until setImage.
     */
    public void bind(final Item item, final int position, final Bitmap bitmap, final int imageHeight) {
        this.position = position;
        title.setText(item.getTitle());
        // Changes the height field of the existing layout params; the width stays THUMBNAIL_WIDTH.
        image.getLayoutParams().height = imageHeight;
        image.setImageBitmap(bitmap);
    }

    public int getPosition() {
        return position;
    }

    public void setImage(final Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public static boolean isSelectable(final int cellType) {
        return cellType != TYPE_LABEL;
    }

    public static int getThumbnailWidth() {
        return THUMBNAIL_WIDTH;
    }

    public static int getThumbnailHeight() {
        return THUMBNAIL_HEIGHT;
    }

    public static int getLargeImageWidth() {
        return LARGE_IMAGE_WIDTH;
    }

    public static int getSmallImageWidth() {
        return SMALL_IMAGE_WIDTH;
    }

    /**
     * Colours a text view as plain text or, for TEXT_BUTTON, as a button; a null text keeps the
     * view's own.
     */
    public static void styleText(final TextView view, final Style style, final int kind,
            final CharSequence text) {
        if (text != null) {
            view.setText(text);
        }
        // Any kind other than TEXT_BUTTON, not only TEXT_PLAIN, gets the plain text colour and
        // keeps its background.
        if (kind == TEXT_BUTTON) {
            view.setTextColor(style.buttonTextColor);
            view.setBackgroundColor(style.buttonColor);
        } else {
            view.setTextColor(style.textColor);
        }
    }

    public static void styleInput(final EditText input, final Style style, final int kind) {
        input.setTextColor(style.textColor);
    }

    public static void styleLayout(final LinearLayout layout, final Style style, final int kind,
            final int parity) {
        layout.setBackgroundColor(style.backgroundColor);
    }
}
