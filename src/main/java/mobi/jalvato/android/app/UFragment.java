/*
 * Gives fragments direct access to the loading indicator of their hosting main activity.
 */
package mobi.jalvato.android.app;

import android.support.v4.app.Fragment;

/**
 * A fragment shown in UMainActivity.
 */
public class UFragment extends Fragment {

    public UMainActivity getMainActivity() {
        // Throws ClassCastException if the fragment is hosted elsewhere, and returns null when it
        // is not attached.
        return (UMainActivity) getActivity();
    }

    /** Shows or hides the activity's loading indicator. */
    public void setLoading(final boolean loading) {
        getMainActivity().setLoading(loading);
    }
}
