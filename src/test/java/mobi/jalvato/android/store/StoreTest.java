package mobi.jalvato.android.store;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import mobi.jalvato.android.app.UMainActivity;
import mobi.jalvato.android.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Stubs;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private Stubs stubs;
    private UMainActivity activity;

    @Before
    public void setUp() throws Exception {
        stubs = Stubs.startAll();
    }

    @After
    public void tearDown() {
        stubs.stopAll();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View screen() {
        return activity.findViewById(R.id.container);
    }

    /** Opens the launcher and waits until the list shows the feed's first product. */
    private void launch() throws Exception {
        activity = Robolectric.buildActivity(UMainActivity.class).setup().get();
        Ui.await(() -> Ui.text(screen(), "Samba de Roda ao Vivo") != null);
    }

    @Test
    public void launcherShowsTheProductList() throws Exception {
        launch();
        assertTrue(shown() instanceof ProductListFragment);
        assertNotNull(Ui.text(screen(), "Forró Pé de Serra"));
    }
}
