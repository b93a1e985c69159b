/*
 * Runs a single capture. onCreate picks a new file path under the external cache directory, or
 * under the internal cache when there is none, and starts the camera intent with that file as its
 * output. onActivityResult hands the path back only when the camera reported success and the file
 * now exists. The path is saved in the instance state so it survives the activity being recreated
 * while the camera is open.
 */
package cn.velmeria.health.ui.common.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.velmeria.health.app.BaseActivity;

import java.io.File;

/**
 * Takes one picture with the device's camera app and hands its file path back to the caller as
 * "extra_path" (RESULT_OK), or RESULT_CANCELED when no picture was taken.
 */
public class CameraUI extends BaseActivity {
    public static final String EXTRA_PATH = "extra_path";
    private static final String EXTRA_MODE = "extra_mode";
    private static final String STATE_PATH = "state_path";
    private static final int REQUEST_CAPTURE = 1;

    /**
     * The file the camera is told to write to. It is null only if a restored state lacked it, and
     * then the result is canceled.
     */
    private String picturePath;

    /**
     * @param mode        how the picture is taken (1: one picture)
     * @param requestCode the code the caller's onActivityResult gets the path with
     */
    public static void startActivity(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, CameraUI.class);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            picturePath = savedInstanceState.getString(STATE_PATH);
            // After recreation the capture request is already running, so starting another one
            // here would open the camera a second time.
            return;
        }
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File picture = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        picturePath = picture.getAbsolutePath();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, picturePath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            // Checking that the file exists covers a camera app that returns OK without writing
            // the file.
            if (resultCode == RESULT_OK && picturePath != null && new File(picturePath).exists()) {
                Intent result = new Intent();
                result.putExtra(EXTRA_PATH, picturePath);
                setResult(RESULT_OK, result);
            } else {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }
}
