package br.com.obnelia.ps.library.checkout;

import android.os.AsyncTask;

import br.com.obnelia.ps.library.api.vo.CardBrandResponseVO;

/**
 * Looks up the brand for the field's text as it was when the task was made and retries once when
 * no bin comes back.
 */
class BrandLookupTask extends AsyncTask<Void, Integer, CardBrandResponseVO> {

    final CardBrandField owner;
    private boolean firstRun = true;
    private final String number;

    /**
     * Made on the main thread, so the field's text is read there and not in doInBackground.
     */
    BrandLookupTask(CardBrandField owner) {
        this.owner = owner;
        this.number = owner.getEditText().getText().toString();
    }

    @Override
    protected CardBrandResponseVO doInBackground(Void... voids) {
        // fetchBin sends only the first six digits.
        return owner.detector.api.fetchBin(number);
    }

    @Override
    protected void onPostExecute(CardBrandResponseVO brandVO) {
        // A response without a bin is still shown below, which clears the icon before the retry.
        if (brandVO != null && brandVO.getBin() == null && firstRun) {
            firstRun = false;
            owner.lookupTask.cancel(true);
            // An AsyncTask runs only once, so the single retry needs a new task
            BrandLookupTask retry = new BrandLookupTask(owner);
            retry.firstRun = false;
            owner.lookupTask = retry;
            retry.execute();
        }

        // A null response leaves the current icon in place.
        if (brandVO != null) {
            owner.showBrand(brandVO);
        }
    }
}
