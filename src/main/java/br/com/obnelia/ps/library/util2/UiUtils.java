/*
 * Static UI helpers for pixel conversion, showing and hiding the keyboard, card-brand image names,
 * and loading images and fonts packaged on the classpath rather than as Android resources. Image
 * loading shares one path: decodeOptions picks a source density, imagePath turns it into an
 * img/hdpi or img/xxhdpi path, and the decoder scales from that density to the screen's. Fonts are
 * copied to the cache directory before loading and kept in a static cache by file name.
 */
package br.com.obnelia.ps.library.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class UiUtils {

    /**
     * Holds only fonts that loaded, so a failing name is retried on every call.
     */
    private static HashMap fontCache = new HashMap();
    public static final BigDecimal ONE = new BigDecimal(1);
    public static final BigDecimal FIVE = new BigDecimal(5);
    public static final BigDecimal TEN = new BigDecimal(10);
    private static final SimpleDateFormat HOUR_DATE_FORMAT = new SimpleDateFormat("HH'h'mm dd/MM/yyyy");
    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    /**
     * applyDimension multiplies by the display density and the cast truncates; at density 1.5, 15
     * dp gives 22.5, returned as 22.
     */
    public static int dpToPx(Context context, int dp) {
        // Convert the dps to pixels, based on density scale
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * @param context
     * @return opções de decodificação ajustadas à densidade da tela
     */
    private static BitmapFactory.Options decodeOptions(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = dpi;
        options.inTargetDensity = dpi;
        // as imagens existem apenas em hdpi e xxhdpi
        switch (dpi) {
            // Low, medium, high and TV densities all read the hdpi set, scaled from 240 dpi.
            case DisplayMetrics.DENSITY_HIGH:
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_TV:
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_LOW:
                options.inDensity = DisplayMetrics.DENSITY_HIGH;
                break;
            // Every other density, including xhdpi and higher, uses the xxhdpi set; on a 320 dpi
            // screen a 96-pixel xxhdpi image decodes at 64 pixels.
            default:
                options.inDensity = DisplayMetrics.DENSITY_XXHIGH;
                break;
        }

        return options;
    }

    /**
     * The folder follows options.inDensity, so this needs the options from decodeOptions;
     * flag_visa at 480 dpi resolves to img/xxhdpi/flag_visa.png.
     */
    private static String imagePath(String fileName, BitmapFactory.Options options) {
        String imageDirectory = "hdpi";
        if (options.inDensity == DisplayMetrics.DENSITY_XXHIGH) {
            imageDirectory = "xxhdpi";
        }
        return "img/" + imageDirectory + "/" + fileName + ".png";
    }

    /**
     * Uses the same lookup and scaling as loadBitmap, but gives the image bounds equal to its
     * intrinsic size so it can be drawn without further sizing. The stream is closed after
     * decoding.
     */
    public static Drawable loadDrawable(Context context, String fileName) {
        BitmapFactory.Options options = decodeOptions(context);
        String imagePath = imagePath(fileName, options);

        Log.d("LIBRARY", "path: " + imagePath);
        InputStream is = UiUtils.class.getClassLoader().getResourceAsStream(imagePath);
        Log.d("LIBRARY", "is: " + is);
        Drawable image = BitmapDrawable.createFromResourceStream(null, null, is, fileName, options);
        close(is);
        if (image != null) {
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        }
        return image;
    }

    /**
     * Returns the image name for a known brand: visa gives flag_visa, and an unknown or
     * differently cased name gives flag_na. A null brand makes the TreeSet throw
     * NullPointerException.
     */
    public static String cardFlag(String brand) {
        Set brands = new TreeSet();
        brands.add("visa");
        brands.add("mastercard");
        brands.add("amex");
        brands.add("diners");
        brands.add("hipercard");
        brands.add("aura");
        brands.add("banricompras");
        brands.add("elo");
        brands.add("brasilcad");
        brands.add("cabal");
        brands.add("fortbr");
        brands.add("maestro");
        brands.add("personal");


        return brands.contains(brand) ? "flag_" + brand : "flag_na";
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; flag 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @return o bitmap carregado a partir de um recurso que é adequado para o atual dpi do device
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = decodeOptions(context);
        String imagePath = imagePath(fileName, options);

        Log.d("LIBRARY", "path: " + imagePath);
        InputStream is = UiUtils.class.getClassLoader().getResourceAsStream(imagePath);
        Log.d("LIBRARY", "is: " + is);
        // A missing file leaves the stream null and the method returns null; otherwise the stream
        // is closed right after decoding.
        if (is != null) {
            bitmap = BitmapFactory.decodeStream(is, null, options);
            close(is);
            Log.d("LIBRARY", "bitmap: " + bitmap);
        }

        return bitmap;
    }

    /**
     * Ignores a null stream and swallows IOException, so closing never throws to the caller.
     */
    private static void close(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * @return a tipografia definida em um arquivo em font/ no classpath, ou a padrão se não puder ser carregada
     */
    public static Typeface loadTypeface(Context context, String fileName) {
        Typeface tf = (Typeface) fontCache.get(fileName);

        if (tf == null) {
            try {
                // copia a fonte para um arquivo temporário, pois é carregada a partir de um arquivo
                String fontPath = "font/" + fileName;
                InputStream is = UiUtils.class.getClassLoader().getResourceAsStream(fontPath);
                // Each cache miss writes a new temporary file in the cache directory, with prefix
                // font and the font name as suffix.
                File outFile = File.createTempFile("font", fileName, context.getCacheDir());
                OutputStream outstream = new FileOutputStream(outFile);

                int read = 0;
                byte[] bytes = new byte[1024];

                // A missing font file leaves is null, so this read throws, the catch below leaves
                // tf null, and the default typeface is returned.
                while ((read = is.read(bytes)) > 0) {
                    outstream.write(bytes, 0, read);
                }
                outstream.close();
                is.close();

                tf = Typeface.createFromFile(outFile);
                if (tf != null) {
                    fontCache.put(fileName, tf);
                }

            } catch (Exception e) {
            }
        }
        if (tf == null) {
            tf = Typeface.defaultFromStyle(Typeface.NORMAL);
        }
        return tf;
    }

}
