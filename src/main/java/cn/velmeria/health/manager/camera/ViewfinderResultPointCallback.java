package cn.velmeria.health.manager.camera;

import cn.velmeria.health.customView.ViewfinderView;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Callback which the ViewfinderView supplies to the decoding thread, to allow it to return possible result points.
 * 
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderResultPointCallback(final ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(final ResultPoint point) {
        // Runs on the decoding thread, passing each candidate point to the view.
        viewfinder.addPossibleResultPoint(point);
    }
}
