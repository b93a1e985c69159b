package cn.velmeria.health.manager.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import cn.velmeria.health.customView.ViewfinderView;

import com.google.zxing.Result;

/**
 * The scan screen that CaptureActivityHandler and the decode thread work for: both SweepUI copies
 * (ui.SweepUI and ui.common.sweep.SweepUI) implement it. The last three are the screen's own
 * Activity methods.
 */
public interface DecodeScreen {

    ViewfinderView getViewfinderView();

    void handleDecode(Result rawResult, Bitmap barcode);

    /** The capture handler that decode results go to, or null once scanning stopped. */
    Handler getMyHandler();

    void drawViewfinder();

    void setResult(int resultCode, Intent data);

    void finish();

    void startActivity(Intent intent);
}
