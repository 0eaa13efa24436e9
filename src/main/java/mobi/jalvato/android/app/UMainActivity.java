/*
 * Sets up the launcher layout, keeps the loading view for fragments to toggle, and on first
 * creation shows the product page.
 */
package mobi.jalvato.android.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.FeatureOptions;
import mobi.jalvato.android.store.ProductPage;

/**
 * The launcher: fragments go in R.id.container, over which the loading indicator shows.
 */
public class UMainActivity extends FragmentActivity {

    private View loading;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umain);
        // Looked up once here; a call to setLoading before this line runs would throw
        // NullPointerException.
        loading = findViewById(R.id.loading);
        // On recreation the fragment manager brings the shown fragment back itself.
        if (savedInstanceState == null) {
            new ProductPage(new FeatureOptions("https://commerce.api.example/products/", 0)).show(this);
        }
    }

    public void setLoading(final boolean on) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        loading.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
