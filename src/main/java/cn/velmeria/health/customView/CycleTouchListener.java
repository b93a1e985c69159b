package cn.velmeria.health.customView;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the automatic switching while a finger is on the pager and restarts it on release.
 */
class CycleTouchListener implements View.OnTouchListener {
    private final FindImageCycleView cycleView;

    CycleTouchListener(FindImageCycleView cycleView) {
        this.cycleView = cycleView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cycleView.scheduleNext();
                break;
            default:
                cycleView.stopCycle();
                break;
        }
        return false;
    }
}
