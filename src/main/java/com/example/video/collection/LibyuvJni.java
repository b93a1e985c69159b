/*
 * Loads the yuv native library on construction and declares native frame-conversion calls. One
 * converts I420 to ARGB into an int array, and another into a byte array. Four more convert NV21
 * to I420 with a crop rectangle and a fixed rotation of 0, 90, 180 or 270 degrees. Each returns a
 * boolean, and callers supply the destination arrays.
 */
package com.example.video.collection;

import android.content.Context;
import android.util.Log;

public class LibyuvJni {

    private static final String TAG = "VideoTransfer";

    public LibyuvJni(Context context) {
        Log.d(TAG, "Loading yuv...");
        System.loadLibrary("yuv");
    }

    public native boolean I420ToARGB(byte[] src_i420,
                                     int width, int height,
                                     int[] dst_argb);

    public native boolean I420ToARGBBytes(byte[] src_i420,
                                          int width, int height,
                                          byte[] dst_argb);

    /**
     * The rotation is fixed by the method name, so callers pick a variant instead of passing an
     * angle; width and height describe the NV21 source, and the crop fields select a rectangle
     * from it.
     */
    public native boolean NV21ToI420CropRotate0(byte[] src_nv21_data, int width, int height,
                                                byte[] dst_i420_data,
                                                int crop_x, int crop_y, int crop_width, int crop_height);

    public native boolean NV21ToI420CropRotate90(byte[] src_nv21_data, int width, int height,
                                                 byte[] dst_i420_data,
                                                 int crop_x, int crop_y, int crop_width, int crop_height);

    public native boolean NV21ToI420CropRotate180(byte[] src_nv21_data, int width, int height,
                                                  byte[] dst_i420_data,
                                                  int crop_x, int crop_y, int crop_width, int crop_height);

    public native boolean NV21ToI420CropRotate270(byte[] src_nv21_data, int width, int height,
                                                  byte[] dst_i420_data,
                                                  int crop_x, int crop_y, int crop_width, int crop_height);

}
