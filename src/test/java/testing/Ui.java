/*
 * Helpers for Robolectric UI tests. idle runs the main looper's queued tasks, and await repeats it
 * with short sleeps until a condition holds, so work done on other threads can post its results
 * back. all and text walk the view tree to find views.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the paused main looper while background requests to the stand-ins run. */
public final class Ui {

    /**
     * Only static helpers, so there are no instances.
     */
    private Ui() {
    }

    public static void idle() {
        // Runs every task already posted to the main looper; tasks posted after this returns need
        // another call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, or fails after ten seconds. */
    public static void await(final Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that is already true
        // returns after one idle. fail throws, which ends the loop.
        final long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The pause lets other threads post their results before the next idle.
            Thread.sleep(20);
        }
    }

    /** Every view of the given type under root, in layout order. */
    public static <T extends View> List<T> all(final View root, final Class<T> type) {
        final List<T> found = new ArrayList<T>();
        // Root comes before its children, and children go in index order, depth first. For
        // example, a layout holding one TextView gives [layout, textView] for View.class.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The shown text view under root whose text is the given one, or null. */
    public static TextView text(final View root, final String text) {
        for (final TextView view : all(root, TextView.class)) {
            // isShown needs the view and all its ancestors visible, and contentEquals compares the
            // text as a CharSequence. The first match in that depth-first order wins.
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }
}
