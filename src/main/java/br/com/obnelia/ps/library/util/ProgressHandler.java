/*
 * Adapts one progress target to a common reset, setMax, advance and complete sequence: a
 * ProgressBar, ProgressDialog, Activity window progress or plain View. run hides or dismisses that
 * target. The constructor keeps only the first matching type, and any other object leaves every
 * target null so calls do nothing. Determinate progress uses a range of 10000, and a non-positive
 * max switches to indeterminate counting.
 */
package br.com.obnelia.ps.library.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ProgressBar;

import br.com.obnelia.ps.library.ajax.Requester;

public class ProgressHandler implements Runnable {

  private String message;
  private boolean indeterminate;
  
  private int max;
  private int count;
  
  private ProgressBar progressBar;
  private View view;
  private ProgressDialog progressDialog;
  private Activity activity;

  public ProgressHandler(Object o) {
    if (o instanceof ProgressBar)
      progressBar = (ProgressBar) o;
    else if (o instanceof ProgressDialog)
      progressDialog = (ProgressDialog) o;
    else if (o instanceof Activity)
      activity = (Activity) o;
    else if (o instanceof View)
      view = (View) o;
  }

  private void finish(String message) {
    if (progressDialog != null)
      new Requester(progressDialog.getContext())
          .dismiss(progressDialog);
    if (activity != null) {
      activity.setProgressBarIndeterminateVisibility(false);
      activity.setProgressBarVisibility(false);
    }
    View v = (progressBar != null ? progressBar : view);
    if (v != null) {
      // A view is hidden only if its tag under key 1090453505 is unset or still equals the
      // message; reset sets that tag on a ProgressBar.
      Object tag = v.getTag(1090453505);
      if (tag == null || tag.equals(message)) {
        v.setTag(1090453505, null);
        v.setVisibility(View.GONE);
      }
    }
  }

  public void reset() {
    if (progressBar != null) {
      progressBar.setTag(1090453505, message);
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress(0);
      progressBar.setMax(10000);
    }
    if (progressDialog != null) {
      progressDialog.setProgress(0);
      progressDialog.setMax(10000);
    }
    if (activity != null)
      activity.setProgress(0);

    indeterminate = false;
    count = 0;
    max = 10000;
  }

  public void setMax(int max) {
    // A non-positive max, e.g. 0 or -1, sets indeterminate mode with a range of 10000. In that
    // mode advance adds 1 per call whatever value it gets, until reset clears the mode.
    if (max <= 0) {
      indeterminate = true;
      max = 10000;
    }
    this.max = max;

    if (progressBar != null) {
      progressBar.setProgress(0);
      progressBar.setMax(max);
    }
    if (progressDialog != null) {
      progressDialog.setProgress(0);
      progressDialog.setMax(max);
    }
  }

  public void complete() {
    if (progressBar != null)
      progressBar.setProgress(progressBar.getMax());
    if (progressDialog != null)
      progressDialog.setProgress(progressDialog.getMax());
    // Activity progress tops out at 9999, the same cap advance applies.
    if (activity != null)
      activity.setProgress(9999);
  }

  public void advance(int value) {
    if (progressBar != null)
      progressBar.incrementProgressBy(indeterminate ? 1 : value);
    if (progressDialog != null)
      progressDialog.incrementProgressBy(indeterminate ? 1 : value);
    if (activity != null) {
      int progress;
      // Indeterminate mode reports the running call count. Otherwise progress is scaled: with max
      // 200 and count 50, 50*10000/200 gives 2500. Anything above 9999 is clamped.
      if (indeterminate)
        progress = this.count++;
      else {
        this.count += value;
        progress = this.count * 10000 / this.max;
      }
      if (progress > 9999)
        progress = 9999;
      activity.setProgress(progress);
    }
  }

  @Override
  public void run() {
    finish(message);
  }

}
