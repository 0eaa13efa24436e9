/*
 * Prints the first text of every product cell on the launcher's first screen, but only once at
 * least one cell has appeared. The servers are stopped in finally, so a failed wait or a crash
 * still shuts them down.
 */
package mobi.jalvato.android;

import android.view.View;
import android.widget.TextView;

import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.UCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Stubs;
import testing.Ui;

/**
 * The start command (mvn -q test -Dtest=StoreLauncher): starts both stand-ins, opens the launcher
 * activity under Robolectric, waits for the feed and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLauncher {

    @Test
    public void start() throws Exception {
        final Stubs stubs = Stubs.startAll();
        try {
            final UMainActivity activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
            final View screen = activity.findViewById(R.id.container);
            // The condition is that at least one UCell exists under the container, so the loop
            // never runs over a screen the feed has not filled yet.
            Ui.await(() -> !Ui.all(screen, UCell.class).isEmpty());
            System.out.println("Produtos na tela inicial:");
            for (final UCell cell : Ui.all(screen, UCell.class)) {
                System.out.println("  " + Ui.all(cell, TextView.class).get(0).getText());
            }
        } finally {
            stubs.stopAll();
        }
    }
}
