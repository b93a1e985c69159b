/*
 * Lets a dialog button, a dialog cancel or any Runnable caller end the same Activity: onClick and
 * onCancel both pass to run, which calls finish on the Activity given to the constructor.
 */
package cn.velmeria.health.manager;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Convenience listener that finishes the current Activity.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
                                             DialogInterface.OnCancelListener, Runnable {

  private final Activity activityToFinish;

  public FinishListener(Activity activityToFinish) {
    this.activityToFinish = activityToFinish;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }

  @Override
  public void run() {
    activityToFinish.finish();
  }

}
